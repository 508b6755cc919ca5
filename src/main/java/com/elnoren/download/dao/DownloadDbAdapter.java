/*
 * Keeps one shared SQLiteOpenHelper for the download database, created lazily by whichever
 * accessor runs first and then reused by open, getWritableDatabase and getReadableDatabase. On
 * first creation the helper builds the downloading table from the column and type arrays in
 * DownloadDbDescription. On a version change in either direction, it compares those arrays with
 * the live table and adds only the missing columns. Rows and extra columns are kept. Because the
 * constructor opens a writable database at once, any create or upgrade work runs inside the first
 * getInstance call.
 */
package com.elnoren.download.dao;

import static com.elnoren.download.dao.DownloadDbDescription.CURRENT_VERSION;
import static com.elnoren.download.dao.DownloadDbDescription.DBName;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.download.dao.DownloadDbDescription.T_Base;
import com.elnoren.download.dao.DownloadDbDescription.T_downloading;

import java.sql.SQLException;

/**
 * 下载管理器的数据库操作类
 */
public class DownloadDbAdapter {

    /**
     * Always the application context, because getInstance converts it before calling the
     * constructor.
     */
    private Context mContext = null;
    private DatabaseHelper mDBHelper = null;
    private static DownloadDbAdapter mInstance = null;

    private DownloadDbAdapter(Context context) {
        mContext = context;
        // Opening here makes schema creation or upgrade happen now, so a database error surfaces
        // from getInstance rather than from a later query.
        getWritableDatabase();
    }

    /**
     * 获取singleton实例
     */
    public synchronized static DownloadDbAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DownloadDbAdapter(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Produces, for example, "CREATE TABLE IF NOT EXISTS downloading(id text,url text,existLen
     * integer,totalLen integer)".
     */
    public void createDownloadingTable(SQLiteDatabase db) {
        T_downloading downloading = new T_downloading();
        StringBuffer sbCreate = new StringBuffer();
        sbCreate.append("CREATE TABLE IF NOT EXISTS " + downloading.getTableName() + "("
                + getCreateSql(downloading) + ")");

        db.execSQL(sbCreate.toString());
    }

    /**
     * Pairs cols[i] with types[i] and writes them with no separator, so each type string must
     * carry its own leading space. The types array must be at least as long as cols. Empty or null
     * arrays yield an empty string.
     */
    private String getCreateSql(T_Base table) {
        // 创建表
        StringBuffer sbCreate = new StringBuffer();
        String[] cols = table.getColumns();
        String[] types = table.getTypes();
        if (cols != null && types != null && cols.length > 0 && types.length > 0) {
            sbCreate.append(cols[0]).append(types[0]);
            for (int i = 1; i < cols.length; i++) {
                sbCreate.append(",").append(cols[i]).append(types[i]);
            }
        }

        return sbCreate.toString();
    }

    private boolean isContainsTable(SQLiteDatabase db, String tableName) {
        // The table name is concatenated into the SQL text rather than passed as a bind argument.
        String querySql = "select name from sqlite_master where type='table' and name = '"
                + tableName + "'";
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

    private boolean alterTable(SQLiteDatabase db, T_Base mTable, String TableName) {
        boolean altered = false;
        if (TableName == null) {
            TableName = mTable.getTableName();
        }
        
        Cursor cursor = null;
        try {            
            String sql = "pragma table_info (" + TableName + ")";
            cursor = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            // 调整表
            final StringBuffer sbAdd = new StringBuffer(" ADD ");
            String[] oldCols = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                oldCols[i++] = cursor
                        .getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
            String[] cols = mTable.getColumns();
            String[] types = mTable.getTypes();
            for (i = 0; i < cols.length; i++) {
                String col = cols[i];
                // Cuts the buffer back to its 5-character " ADD " prefix, so each statement
                // carries one column, e.g. " ADD totalLen integer".
                sbAdd.setLength(5);
                boolean exist = false;
                for (int j = 0; j < oldCols.length; j++) {
                    String oldcol = oldCols[j];
                    if (oldcol.equals(col)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    sbAdd.append(col).append(types[i]);
                    // Each missing column gets its own statement, because SQLite's ALTER TABLE ADD
                    // accepts only one column per statement.
                    db.execSQL("ALTER TABLE " + TableName + sbAdd.toString());
                    if (!altered) {
                        altered = true;
                    }
                }
            }
        }
        return altered;
    }

    public SQLiteDatabase open() throws SQLException {
        if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DBName, CURRENT_VERSION);
        }
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db;
    }

    public void close() {
    }

    public SQLiteDatabase getWritableDatabase() {
        if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DBName, CURRENT_VERSION);
        }
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DBName, CURRENT_VERSION);
        }
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
        return db;
    }

    /**
     * Always opened with DBName and CURRENT_VERSION, so changing CURRENT_VERSION is what triggers
     * onUpgrade or onDowngrade.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public DatabaseHelper(Context context, String name) {
            this(context, name, CURRENT_VERSION);
        }

        public DatabaseHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 创建表
            createDownloadingTable(db);
        }

        /**
         * Never drops or recreates the table; existing rows survive and only columns newly listed
         * in T_downloading are added.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 调整表
            if (isContainsTable(db, T_downloading.TABLE_NAME)) {
                alterTable(db, new T_downloading(), null);
            }
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing a downgrade through the add-missing-columns path lets a database with a
            // higher stored version still open. The default SQLiteOpenHelper.onDowngrade would
            // throw instead.
            onUpgrade(db,  oldVersion,  newVersion);
        }
    }
}
