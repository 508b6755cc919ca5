/*
 * Names the database file and schema version, and describes each table as parallel column-name and
 * column-type arrays. DownloadDbAdapter turns these arrays into CREATE TABLE and ALTER TABLE ADD
 * statements.
 */
package com.elnoren.download.dao;

import android.provider.BaseColumns;

/**
 * 下载管理器的数据库描述类
 */
public class DownloadDbDescription {

    /**
     * Raising this value makes the helper run onUpgrade, which adds any column newly appended to
     * COLUMNS and TYPES.
     */
    public static final int CURRENT_VERSION = 1;
    public static final String DBName = "chaoxingdownload.sqlite3";

    private DownloadDbDescription() {
    }

    public abstract static class T_Base implements BaseColumns {
        /**
         * A private constructor means only classes nested in DownloadDbDescription can extend
         * T_Base.
         */
        private T_Base() {
        }

        public abstract String getTableName();

        public abstract String[] getColumns();

        public abstract String[] getTypes();
    }

    public final static class T_downloading extends T_Base {

        public final static String TABLE_NAME = "downloading";
        public final static String ID = "id";
       	public final static String URL = "url";
        public final static String EXIST_LEN = "existLen";
        public final static String TOTAL_LEN = "totalLen";

        public final static String[] COLUMNS = new String[] { ID, URL, EXIST_LEN,TOTAL_LEN };
        /**
         * TYPES[i] belongs to COLUMNS[i], and each entry starts with a space because it is
         * appended directly after the column name.
         */
        public final static String[] TYPES = new String[] { " text", " text", " integer", " integer"};

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

}
