/*
 * Constants that describe the statistics database: its file name, its schema version and one table
 * given as parallel arrays of column names and SQL types. DbAdapter builds its CREATE and ALTER
 * statements from these arrays. Raising CURRENT_VERSION makes DbAdapter add any newly listed
 * columns to an existing table.
 */
package com.gartetor.statistics.dao;

import android.provider.BaseColumns;

public final class DbDescription {
    public static final int CURRENT_VERSION = 1;
    public static final String DBName = "statistics.sqlite";

    private DbDescription() {
    }

    public abstract static class T_Base implements BaseColumns {
        /**
         * The private constructor means only classes nested in DbDescription can extend T_Base.
         */
        private T_Base() {
        }

        public abstract String getTableName();

        public abstract String[] getColumns();

        public abstract String[] getTypes();
    }

    public static class T_Statistics extends T_Base {

        public static final String TABLE_NAME = "t_statistics";
        public static final String SCHOOL_ID = "schoolId";
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String METHOD = "method";
        public static final String PARAMS = "params";
        public static final String USERNAME = "username";

        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * Position i here pairs with position i in types, so both arrays must be edited together
         * and kept in the same order.
         */
        private String[] columns = new String[]{ID, URL, METHOD, PARAMS, USERNAME,
                SCHOOL_ID};

        private String[] types = new String[]{" integer primary key autoincrement",
                " text", " text", " text", " text", " integer"};

        public String[] getColumns() {
            return columns;
        }

        public String[] getTypes() {
            return types;
        }
    }
}
