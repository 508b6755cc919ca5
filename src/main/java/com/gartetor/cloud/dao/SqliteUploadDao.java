/*
 * Stores upload records in a SQLite table named "upload", keyed by its "uid" column, through one
 * shared instance that gets its database from CloudDbAdapter. Reads turn each result row into an
 * UploadFileInfo through getUpFileInfoFromCursor. Writes turn an UploadFileInfo into ContentValues
 * through initValues. insertOrUpdate chooses between insert and update by calling exist first, and
 * two narrower updates change only the completion flag or the upload time. When the database is
 * not open, the methods return false or null instead of touching the table, and several of them
 * print caught exceptions rather than throwing them.
 */
package com.gartetor.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteUploadDao {

    /**
     * Fetched once in the constructor and used for every readable and writable database handle
     * this class opens.
     */
    private CloudDbAdapter mDbAdapter;

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static SqliteUploadDao mInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private SqliteUploadDao(Context context) {
        mDbAdapter = CloudDbAdapter.getInstance(context);
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance. The
     * application context is passed on, so the shared instance is built from it rather than from
     * whatever caller context was given.
     */
    public static synchronized SqliteUploadDao getInstance(Context context) {
        if (mInstance == null){
            mInstance = new SqliteUploadDao(context.getApplicationContext());
        }
        return mInstance;
    }
    /**
     * Returns null if the database is not open. It returns an empty list if the query throws or
     * matches nothing, and otherwise one entry per matching row. Because uid is typed as String,
     * String.valueOf turns a null uid into the text "null", which is then matched literally.
     */
    public List<UploadFileInfo> getById(String uid){
        SQLiteDatabase database = mDbAdapter.getReadableDatabase();
        List<UploadFileInfo> infoList =null;
        if (database.isOpen()){
            infoList = new ArrayList<UploadFileInfo>();
            Cursor cursor = null;
            String where = "uid = ?";
            try {
                cursor = database.query("upload", null, where, new String[] { String.valueOf(uid) }, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                // An empty result is closed here and falls through to return the still-empty list,
                // not null.
                if (cursor.getCount() == 0)  {
                    cursor.close();
                }else {
                    while (cursor.moveToNext()) {
                        UploadFileInfo info = getUpFileInfoFromCursor(cursor);
                        infoList.add(info);
                    }
                    cursor.close();
                    return infoList;
                }
            }

        }
        return infoList;
    }
    /**
     * Returns null only when the database is not open. Query exceptions are not caught here. The
     * int is passed as text, so type 2 becomes the selection argument "2".
     */
    public List<UploadFileInfo> getUploadByType(int type){
        List<UploadFileInfo> infoList = new ArrayList<UploadFileInfo>();
        SQLiteDatabase database = mDbAdapter.getReadableDatabase();
        if (database.isOpen()){
            String where = "type = ?";
            Cursor cursor = database.query("upload", null, where, new String[] { String.valueOf(type) }, null, null, null);
            while (cursor.moveToNext()){
                infoList.add(getUpFileInfoFromCursor(cursor));
            }
            cursor.close();
            return infoList;
        }
        return null;
    }
    
    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Columns are looked up by name, with "uid" going to Upid, "type" to fileType and
     * "complete" to completed. A null cursor yields null.
     */
    public UploadFileInfo getUpFileInfoFromCursor(Cursor cursor){
        
        UploadFileInfo info = null;
        if(cursor != null){
            info = new UploadFileInfo();
            info.setUpid(cursor.getString(cursor.getColumnIndex("uid")));
            info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            info.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
            info.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
            info.setFileType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setCompleted(cursor.getInt(cursor.getColumnIndex("complete")));
            info.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
            info.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
        }
        return info;
    }

    /**
     * True only when the query succeeds and at least one row has this uid. A query that throws
     * counts as not existing.
     */
    public synchronized boolean exist(String uid) {
        boolean isExist = false;
        SQLiteDatabase database = mDbAdapter.getReadableDatabase();
        if (database.isOpen()) {
            String where = "uid = ?";
            Cursor cursor = null;
            try {
                cursor = database.query("upload", null, where, new String[] { String.valueOf(uid) }, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                int total = cursor.getCount();
                isExist = total > 0;
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id counts
     * as success. A thrown exception also gives false.
     */
    public synchronized boolean insert(UploadFileInfo uploadFileInfo) {

        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        boolean result = false;
        if (database.isOpen()) {
            ContentValues contentValues = initValues(uploadFileInfo);

            try {
                long id = database.insert("upload", null, contentValues);
                if (id > 0) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Each string field is added only when it is non-null, so a null field is left out instead of
     * being written as NULL. During update this leaves that column's stored value unchanged.
     * complete and uploadTime are always written.
     */
    public ContentValues initValues(UploadFileInfo uploadFileInfo) {
        ContentValues contentValues = new ContentValues();
        if (uploadFileInfo.getUpid() != null) {
            contentValues.put("uid", uploadFileInfo.getUpid());
        }
        if (uploadFileInfo.getTitle() != null) {
            contentValues.put("title", uploadFileInfo.getTitle());
        }
        if (uploadFileInfo.getLocalPath() != null) {
            contentValues.put("localpath", uploadFileInfo.getLocalPath());
        }
        if (uploadFileInfo.getLocalPath() != null) {
            contentValues.put("type", uploadFileInfo.getFileType());
        }
        if (uploadFileInfo.getOwner() != null) {
            contentValues.put("owner", uploadFileInfo.getOwner());
        }
        if (uploadFileInfo.getAutor() != null) {
            contentValues.put("autor", uploadFileInfo.getAutor());
        }
        contentValues.put("complete", uploadFileInfo.getCompleted());
        contentValues.put("uploadTime", uploadFileInfo.getUploadTime());
        return contentValues;
    }

    /**
     * Returns the first row matching the id, or null when none matches or the database is not
     * open. Query errors propagate to the caller.
     */
    public synchronized UploadFileInfo get(String id) {
        UploadFileInfo info = null;
        SQLiteDatabase database = mDbAdapter.getReadableDatabase();
        if (database.isOpen()) {
            String where = "uid = ?";
            Cursor cursor = database.query("upload", null, where, new String []{id}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()){
                    info = getUpFileInfoFromCursor(cursor);
                }
                cursor.close();
            }
        }
        return info;
    }

    /**
     * The boolean returned is whatever insert or update reports for this record's uid.
     */
    public boolean insertOrUpdate(UploadFileInfo uploadFile) {
        if (!exist(uploadFile.getUpid())) {
            return insert(uploadFile);
        } else {
            return update(uploadFile);
        }
    }

    /**
     * Overwrites the columns present in initValues on every row with this uid. It returns true
     * when at least one row changed. When no row matches, it returns false and nothing is
     * inserted.
     */
    public boolean update(UploadFileInfo uploadFileInfo) {
        boolean result = false;
        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        if (database.isOpen()) {
            ContentValues contentValues = initValues(uploadFileInfo);
            try {
                String where = "uid = ?";
                long i = database.update("upload", contentValues, where, new String[] { uploadFileInfo.getUpid() });
                if (i > 0) {
                    result = true;
                } else {
                    result = false;
                }

            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Changes only the "complete" column of the rows with this uid, leaving the other columns
     * untouched. It returns true if any row was updated.
     */
    public boolean updateComplete(String id, int complete) {
        boolean result = false;
        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        if(database.isOpen()){

            ContentValues contentValues =new ContentValues();
            contentValues.put("complete", complete);
            try{
            String where = "uid = ?";
            
                long i = database.update("upload", contentValues, where, new String[]{id});
                if(i > 0 ){
                    result = true;
                }else {
                    result=false;
                }
            }catch (Exception e){
                result= false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Changes only the "uploadTime" column of the rows with this uid. It returns true if any row
     * was updated.
     */
    public boolean updateUploadTime(String id, long uploadTime) {
        boolean result = false;
        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        if(database.isOpen()){

            ContentValues contentValues =new ContentValues();
            contentValues.put("uploadTime", uploadTime);
            try{
                String where = "uid = ?";

                long i = database.update("upload", contentValues, where, new String[]{id});
                if(i > 0 ){
                    result = true;
                }else {
                    result=false;
                }
            }catch (Exception e){
                result= false;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes every row. It returns false both when the database is not open and when the table
     * was already empty, because the delete count is then 0.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        if (database.isOpen()) {
            int result = database.delete("upload", null, null);
            if (result > 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true when at least one row with this uid was removed.
     */
    public synchronized boolean delete(String id) {
        SQLiteDatabase database = mDbAdapter.getWritableDatabase();
        boolean result = false;
        if (database.isOpen()){
            String where = "uid = ?";
            int i = database.delete("upload", where,new String[]{id});
            if (i>0){
                result = true;
            }
        }
        return result;
    }
    /**
     * Reads only the "complete" value of the first row with this key. Any value other than 1, such
     * as 0, means uploading. A missing row or a failed query means not uploading.
     */
    public boolean isUploading(String key) {


        SQLiteDatabase database = mDbAdapter.getReadableDatabase();
        boolean uploading = false;
        if (database.isOpen()) {
            String where = "uid = ?";
            Cursor cursor = null;
            try {
                cursor = database.query("upload", new String[]{"complete"}, where, new String[] { key }, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                // Defaults to 1 so that a key with no row reads as finished.
                int complete =1;
                if(cursor.moveToFirst()){
                    complete = cursor.getInt(0);
                }
                uploading  = (complete!=1);
                cursor.close();
            }
        }
        return uploading;
    }

}
