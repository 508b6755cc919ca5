/*
 * Keeps one process-wide handle to the app's SQLite database and builds its search history table.
 * The first getInstance call creates the adapter, whose constructor opens the database at once, so
 * the helper's onCreate or onUpgrade runs inside that call. The table's SQL is built from a
 * ScholarshipDbDescription descriptor's parallel column and type arrays. onCreate creates the
 * table; onUpgrade and onDowngrade compare the live columns with the descriptor and add any that
 * are missing.
 */
package com.gartetor.scholarship.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class ScholarshipDbAdapter {
    private DatabaseHelper mDBHelper = null;
    private Context mContext = null;
    private static ScholarshipDbAdapter mInstance;

    private ScholarshipDbAdapter(Context context) {
        mContext = context;
        getWritableDatabase();
    }

    public static synchronized ScholarshipDbAdapter getInstance(Context context) {
        if (mInstance == null) {
            // Only the application context is kept, so the singleton does not pin the Activity or
            // Service that first asked for it. The synchronized method stops two threads from each
            // building an instance.
            mInstance = new ScholarshipDbAdapter(context.getApplicationContext());
        }
        return mInstance;
    }

    public void createSearchHistoryTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
        // With the current descriptor this yields CREATE TABLE IF NOT EXISTS
        // search_history(keyword text,channel integer,count integer,searchTime integer).
        sql.append(ScholarshipDbDescription.T_SearchHistory.TABLE_NAME).append("(").append(getCreateSql(new ScholarshipDbDescription.T_SearchHistory())).append(")");
        db.execSQL(sql.toString());
    }

    private String getCreateSql(ScholarshipDbDescription.T_Base table) {
        StringBuffer sbCreate = new StringBuffer();
        String[] columns = table.getColumns();
        String[] types = table.getTypes();
        // Returns an empty string when either array is null or empty. Types are paired with
        // columns by index and need at least as many entries, or the loop throws
        // ArrayIndexOutOfBoundsException.
        if (columns != null && types != null && columns.length > 0 && types.length > 0) {
            sbCreate.append(columns[0]).append(types[0]);
            for (int i = 1;i < columns.length;i ++) {
                sbCreate.append(",").append(columns[i]).append(types[i]);
            }
        }
        return sbCreate.toString();
    }

    private boolean isContainsTable(SQLiteDatabase db, String tableName) {
        // True when sqlite_master lists a table with exactly this name; a null cursor counts as
        // absent.
        String querySql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
        Cursor cursor = db.rawQuery(querySql, null);
        boolean contain = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                contain = true;
            } else {
                contain = false;
            }
            cursor.close();
        }
        return contain;
    }

    private void alterTable(SQLiteDatabase db, ScholarshipDbDescription.T_Base table, String tableName) {
        if (tableName == null) {
            tableName = table.getTableName();
        }
        Cursor cursor = null;
        try {
            String sql = "pragma table_info (" + tableName + ")";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            // On failure the error is only printed and cursor stays null, so nothing is altered.
            e.printStackTrace();
        }
        if (cursor != null) {
            StringBuffer sbAdd = new StringBuffer(" ADD ");
            String[] oldColumns = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                oldColumns[i] = cursor.getString(cursor.getColumnIndex("name"));
                i ++;
            }
            cursor.close();
            String[] newColumns = table.getColumns();
            String[] newTypes = table.getTypes();
            for (i = 0;i < newColumns.length;i ++) {
                String newCol = newColumns[i];
                // Cuts the buffer back to the five characters of " ADD " so each statement names
                // only one column.
                sbAdd.setLength(5);
                boolean has = false;
                for (int j = 0;j < oldColumns.length;j ++) {
                    String oldCol = oldColumns[j];
                    if (oldCol.equals(newCol)) {
                        has = true;
                        break;
                    }
                }
                // Each absent column gets its own ALTER statement; existing columns are never
                // dropped or retyped. Example: if the table has keyword and channel, this runs
                // ALTER TABLE search_history ADD count integer, then ADD searchTime integer.
                if (!has) {
                    sbAdd.append(newCol).append(newTypes[i]);
                    db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
                }
            }
        }
    }

    /**
     * Creates the helper lazily. open and getWritableDatabase do the same work.
     */
    public SQLiteDatabase open() throws SQLException {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext, ScholarshipDbDescription.DBName);
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase getWritableDatabase() {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext, ScholarshipDbDescription.DBName);
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        if (mDBHelper == null) {
            mDBHelper = new DatabaseHelper(mContext, ScholarshipDbDescription.DBName);
        }
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        return db;
    }

    public void close() {
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context, String name) {
            // Always passes version 1. SQLiteOpenHelper compares it with the version stored in the
            // file to choose onCreate, onUpgrade or onDowngrade.
            this(context, name, 1);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSearchHistoryTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (isContainsTable(db, ScholarshipDbDescription.T_SearchHistory.TABLE_NAME)) {
                alterTable(db, new ScholarshipDbDescription.T_SearchHistory(), null);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade takes the same add-missing-columns path, so extra columns from a newer
            // schema stay in place.
            onUpgrade(db, oldVersion, newVersion);
        }

    }

}
