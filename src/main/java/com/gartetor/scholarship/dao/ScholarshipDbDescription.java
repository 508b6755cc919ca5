/*
 * Describes the database schema: the file name, a version constant, and one descriptor per table.
 * Each descriptor gives its table name plus parallel column and type arrays, which the adapter
 * joins into CREATE and ALTER statements.
 */
package com.gartetor.scholarship.dao;

import android.provider.BaseColumns;

public class ScholarshipDbDescription {
    public static final int CURRENT_VERSION = 1;
    public static final String DBName = "scholarship.sqlite3";

    private ScholarshipDbDescription(){}

    /**
     * The private constructor means only classes nested here can extend it. The BaseColumns
     * constants are not in any columns array, so no _id column is created.
     */
    public static abstract class T_Base implements BaseColumns {
        private T_Base(){}

        public abstract String getTableName();
        public abstract String[] getColumns();
        public abstract String[] getTypes();
    }



    /**
     * 搜索历史表
     *
     */
    public static final class T_SearchHistory extends T_Base {
        public static final String TABLE_NAME = "search_history";

        public static final String KEY_WORD = "keyword";
        public static final String CHANNEL = "channel";
        public static final String COUNT = "count";
        public static final String SEARCH_TIME = "searchTime";

        public static final String[] COLUMNS = {
                KEY_WORD,
                CHANNEL,
                COUNT,
                SEARCH_TIME
        };
        /**
         * Each type starts with a space because the adapter appends it directly after the column
         * name. It must keep the same order and length as COLUMNS.
         */
        public static final String[] TYPES = {
                " text",
                " integer",
                " integer",
                " integer"
        };

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            // Returns the shared static array itself, so a caller that edits it changes the schema
            // seen by every later caller.
            return COLUMNS;
        }

        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

}
