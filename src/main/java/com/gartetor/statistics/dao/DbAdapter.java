/*
 * Opens the statistics SQLite database through an inner SQLiteOpenHelper that is created on the
 * first open, getWritableDatabase or getReadableDatabase call. On first creation, the helper
 * builds the statistics table from DbDescription's column and type arrays. On any version change,
 * up or down, it adds whichever described columns the existing table lacks. getCreateSql and
 * alterTable both read the table's schema through T_Base, so editing DbDescription is how the
 * schema changes. One shared instance keeps the first Context it is given.
 */
package com.gartetor.statistics.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class DbAdapter {
    private static final String TAG = "System.out";
    private Context mContext = null;
    private DatabaseHelper mDBHelper = null;
    private static DbAdapter instance;

    private DbAdapter(Context context) {
        mContext = context;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context, String name) {
            this(context, name, DbDescription.CURRENT_VERSION);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table name argument is not used for the SQL; getCreateSql is passed null and
            // falls back to the table's own getTableName().
            createTable(db, new DbDescription.T_Statistics(), DbDescription.T_Statistics.TABLE_NAME);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Set<String> tables = getAllTables(db);
            if (!tables.contains(DbDescription.T_Statistics.TABLE_NAME)) {
            }
            // Existing columns are never dropped or retyped; only columns that are listed and
            // absent get added.
            alterTable(db, new DbDescription.T_Statistics(), null);
        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws, so a downgrade is routed through the
         * additive upgrade path.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Returns null only if rawQuery gives no cursor. sqlite_master also lists indexes and
     * triggers, so the set can hold more than table names.
     */
    private Set<String> getAllTables(SQLiteDatabase db) {
        String querySql = "select name from sqlite_master;";
        Cursor cursor = db.rawQuery(querySql, null);
        Set<String> tables = null;
        if (null != cursor) {
            tables = new HashSet<String>();
            while (cursor.moveToNext()) {
                String table = cursor.getString(cursor.getColumnIndex("name"));
                tables.add(table);
            }
            cursor.close();
        }
        return tables;
    }

    /**
     * construction table
     */
    private void createTable(SQLiteDatabase db, DbDescription.T_Base table,
                             String tableName) {
        db.execSQL(getCreateSql(table, null));
    }

    /**
     * construction sql string to create table
     */
    private String getCreateSql(DbDescription.T_Base table, String tableName) {
        tableName = tableName == null ? table.getTableName() : tableName;

        StringBuffer sbCreate = new StringBuffer();
        sbCreate.append("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\"").append("(");
        String[] columns = table.getColumns();
        String[] types = table.getTypes();

        // With empty or null arrays the result is a table with an empty column list "()".
        if (columns != null && types != null && columns.length > 0
                && types.length > 0) {
            sbCreate.append(columns[0]).append(types[0]);
            for (int i = 1; i < columns.length; i++) {
                sbCreate.append(",").append(columns[i]).append(types[i]);
            }
        }
        sbCreate.append(")");
        return sbCreate.toString();
    }

    /**
     * alter table
     */
    private void alterTable(SQLiteDatabase db, DbDescription.T_Base table,
                            String tableName) {
        if (null == tableName) {
            tableName = table.getTableName();
        }

        Cursor cursor = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            StringBuffer sbAdd = new StringBuffer(" ADD ");
            String[] oldColumns = new String[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                oldColumns[i] = cursor
                        .getString(cursor.getColumnIndex("name"));
            }
            cursor.close();

            String[] newColumns = table.getColumns();
            String[] newTypes = table.getTypes();

            for (int i = 0; i < newColumns.length; i++) {
                String newCol = newColumns[i];
                // Cuts the buffer back to the five characters of " ADD " so that each missing
                // column gets its own statement, e.g. "ALTER TABLE t_statistics ADD schoolId
                // integer".
                sbAdd.setLength(5);
                boolean has = false;

                for (int j = 0; j < oldColumns.length; j++) {
                    String oldCol = oldColumns[j];
                    // Matching is case-sensitive string equality, so a column that differs from an
                    // existing one only by case counts as missing.
                    if (oldCol.equals(newCol)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    sbAdd.append(newCol).append(newTypes[i]);
                    db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
                }
            }
        }
    }

    public synchronized static DbAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new DbAdapter(context);
        }
        return instance;
    }

    /**
     * Open database
     *
     * @return SQLiteDatabase instance
     */
    public SQLiteDatabase open() throws SQLException {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext,
                    DbDescription.DBName);
        }
        // open and getWritableDatabase both return the helper's writable database; creation or
        // upgrade happens on this first call.
        return mDBHelper.getWritableDatabase();
    }

    /**
     * get SQLite database
     *
     * @return SQLiteDatabase instance
     */
    public SQLiteDatabase getWritableDatabase() {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext,
                    DbDescription.DBName);
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext,
                    DbDescription.DBName);
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        return db;
    }

    public void close() {
    }
}
