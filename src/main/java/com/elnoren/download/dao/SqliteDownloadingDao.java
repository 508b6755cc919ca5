/*
 * Reads and writes rows of the downloading table, keyed by the id column, using the database from
 * the shared DownloadDbAdapter. Most methods are synchronized on the single instance, and each one
 * fetches the database afresh. getDownloadFileFormCursor and initContentValues convert between
 * DownloadFileInfo and rows. insert and update build rows through initContentValues, while
 * updateProgress writes only the two length columns. insertOrUpdate is not itself synchronized: it
 * calls exist and then insert or update as separate locked calls.
 */
package com.elnoren.download.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.download.dao.DownloadDbDescription.T_downloading;
import com.elnoren.download.entity.DownloadFileInfo;

/**
 * 下载管理器的正在下载数据库操作类
 */
public class SqliteDownloadingDao {

    private DownloadDbAdapter mDbAdapter = null;
    private static SqliteDownloadingDao mInstance = null;

    private SqliteDownloadingDao(Context context) {
        mDbAdapter = DownloadDbAdapter.getInstance(context);
    }

    /**
     * 获取singleton实例
     */
    public synchronized static SqliteDownloadingDao getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new SqliteDownloadingDao(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null when the database is not open, when the query gives no cursor, or when no row
     * matches the id.
     */
    public synchronized DownloadFileInfo get(String id) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            String where = T_downloading.ID + " = ?";
            Cursor cursor = db.query(T_downloading.TABLE_NAME, null, where,
                    new String[] {
                            id
                    }, null, null, null);
            if (cursor != null) {
                DownloadFileInfo file = null;
                // The loop breaks after one pass, so only the first row is read even if several
                // rows share the id.
                while (cursor.moveToNext()) {
                    file = getDownloadFileFormCursor(cursor);
                    break;
                }
                cursor.close();
                cursor = null;
                return file;
            }
        }
        return null;
    }
    
    
    /**
     * 获得DownloadFile实例
     * 
     * @param cursor
     * @return
     */
    public DownloadFileInfo getDownloadFileFormCursor(Cursor cursor) {
        DownloadFileInfo downloadFile = new DownloadFileInfo();
        downloadFile.setId(cursor.getString(cursor.getColumnIndex(T_downloading.ID)));

        downloadFile.setUrl(cursor.getString(cursor.getColumnIndex(T_downloading.URL)));
        downloadFile.setExistLen(cursor.getLong(cursor.getColumnIndex(T_downloading.EXIST_LEN)));
        downloadFile.setTotalLen(cursor.getLong(cursor.getColumnIndex(T_downloading.TOTAL_LEN)));
        return downloadFile;

    }

    /**
     * Lengths of zero or less are left out. On insert, an existLen of 0 and a totalLen of 2048
     * give only id, url and totalLen, leaving existLen empty in the new row. On update, a zero
     * length leaves the stored value unchanged.
     */
    public ContentValues initContentValues(DownloadFileInfo downloadFile){
        ContentValues values = new ContentValues();
        values.put(T_downloading.ID, downloadFile.getId());
        values.put(T_downloading.URL, downloadFile.getUrl());
        if (downloadFile.getExistLen() > 0) {
            values.put(T_downloading.EXIST_LEN, downloadFile.getExistLen());
        }
        if (downloadFile.getTotalLen() > 0) {
            values.put(T_downloading.TOTAL_LEN, downloadFile.getTotalLen());
        }
        return values;
    }
    
    public synchronized boolean insert(DownloadFileInfo downloadFile) {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = initContentValues(downloadFile);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any positive
            // result counts as success.
            if (db.insert(T_downloading.TABLE_NAME, null, values) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates every row whose id matches and returns true if at least one changed. Because
     * initContentValues skips zero lengths, resetting progress to 0 has to go through
     * updateProgress.
     */
    public synchronized boolean update(DownloadFileInfo downloadFile) {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = T_downloading.ID + " = ?";

            ContentValues values = initContentValues(downloadFile);

            if (db.update(T_downloading.TABLE_NAME, values, where,
                    new String[] {
                        downloadFile.getId()
                    }) > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean insertOrUpdate(DownloadFileInfo downloadFile) {
        // The existence check and the following write take the lock separately, so the row can
        // change between them.
        if (exist(downloadFile.getId())) {
            return update(downloadFile);
        } else {
            return insert(downloadFile);
        }
    }

    /**
     * 更新下载进度
     * @param _id
     * @param existLen
     * @param totalLen
     * @return
     */
    public synchronized boolean updateProgress(String _id, long existLen, long totalLen) {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = T_downloading.ID + " = ?";
            ContentValues values = new ContentValues();

            values.put(T_downloading.EXIST_LEN, existLen);
            values.put(T_downloading.TOTAL_LEN, totalLen);
            
            if (db.update(T_downloading.TABLE_NAME, values, where,
                    new String[] {
                            _id
                    }) > 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean exist(String id) {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = T_downloading.ID + " = ? ";
            Cursor cursor = db.query(T_downloading.TABLE_NAME, null,
                    where, new String[] {
                        id
                    }, null, null, null);
            if (cursor != null) {
                // Counts matching rows, so a true result also covers duplicate ids.
                boolean exist = 0 < cursor.getCount();
                cursor.close();
                cursor = null;
                return exist;
            } else {
                return false;
            }
        }
        return false;
    }

    public synchronized boolean deleteAll() {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            // Returns false when the table was already empty, because zero rows deleted counts as
            // failure here.
            int result = db.delete(T_downloading.TABLE_NAME, null, null);
            if (result > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if at least one row with the given id was removed.
     */
    public synchronized boolean delete(String id) {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = T_downloading.ID + " = ?";
            if (db.delete(T_downloading.TABLE_NAME, where, new String[] {
                id
            }) > 0) {
                return true;
            }
        }
        return false;
    }

}
