/*
 * Stores and reads upload records in one SQLite table keyed by an upload id column, using a single
 * shared instance that gets its databases from UploadDbAdapter. Each read method walks its cursor
 * and turns rows into UploadFileInfo objects through getUpFileInfoFromCursor. When the database is
 * not open, the list and single-record reads return null and the boolean methods return false.
 * insert, exist, get, delete and deleteAll are synchronized on the instance, while getById and
 * getAllUploading are not. insertOrUpdate only inserts ids that are missing and never changes an
 * existing row.
 */
package com.elnoren.upload.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.dao.UploadDbDescription.T_upload;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteUploadingDao{

	/**
	 * Created once by getInstance and reused by every later call.
	 */
	private static SqliteUploadingDao mInstance;
	
	private UploadDbAdapter mDbAdapter;

	private SqliteUploadingDao(Context context) {
		mDbAdapter = UploadDbAdapter.getInstance(context);
	}

	public static synchronized SqliteUploadingDao getInstance(Context context) {
		if (mInstance == null) {
			// Keeping the application context stops the singleton from holding on to an Activity.
			mInstance = new SqliteUploadingDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * 根据id获取上传文件信息
	 * @param id
	 * @return
	 */
	public List<UploadFileInfo> getById(String id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();

		// A closed database gives null here but an empty list when the query fails or matches
		// nothing, so callers must handle both.
		if (!db.isOpen()) {
			return null;
		} else {
			List<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
			String where = T_upload.UID + " = ?";
			Cursor cursor = null;
			try {
				// String.valueOf turns a null id into the text "null", so the query then matches
				// only rows whose id column holds that literal text.
				cursor = db.query(T_upload.TABLE_NAME, null, where,new String[] { String.valueOf(id) }, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor == null) {
				return fileList;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				return fileList;
			}
			while (cursor.moveToNext()) {
				UploadFileInfo fileInfo = getUpFileInfoFromCursor(cursor);
				fileList.add(fileInfo);
			}
			cursor.close();
			return fileList;
		}
	}
	
	/**
	 * 获取正在上传列表
	 * @param type = 1 正在上传
	 * @return
	 */
	public List<UploadFileInfo> getAllUploading(int type){
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();

		if (db.isOpen()) {
			List<UploadFileInfo> fileList = new ArrayList<UploadFileInfo>();
			String where = T_upload.TYPE + " = ?";
			// Unlike getById, an exception thrown by the query is not caught here and reaches the
			// caller.
			Cursor cursor = db.query(T_upload.TABLE_NAME, null, where,new String[] { String.valueOf(type) }, null, null, null);
			while (cursor.moveToNext()) {
				UploadFileInfo fileInfo = getUpFileInfoFromCursor(cursor);
				fileList.add(fileInfo);
			}
			cursor.close();
			return fileList;
		}else{
			return null;
		}
		
	}

	/**
	 * Reads the row the cursor currently points at and finds each column by name, so the table's
	 * column order does not matter. It returns null only for a null cursor.
	 */
	public UploadFileInfo getUpFileInfoFromCursor(Cursor cursor) {
		UploadFileInfo uploadFileInfo = null;
		if (cursor != null) {
			uploadFileInfo = new UploadFileInfo();
			uploadFileInfo.setUpid(cursor.getString(cursor.getColumnIndex(T_upload.UID)));
			uploadFileInfo.setTitle(cursor.getString(cursor.getColumnIndex(T_upload.TITLE)));
			uploadFileInfo.setLocalPath(cursor.getString(cursor.getColumnIndex(T_upload.LOCALPATH)));
			uploadFileInfo.setAutor(cursor.getString(cursor.getColumnIndex(T_upload.AUTOR)));
			uploadFileInfo.setFileType(cursor.getInt(cursor.getColumnIndex(T_upload.TYPE)));
		}
		return uploadFileInfo;
	}

	public synchronized boolean exist(String id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();

		boolean flag = false;
		if (!db.isOpen()) {
			return flag;
		} else {
			String where = T_upload.UID + " = ?";
			Cursor cursor = null;
			try {
				cursor = db.query(T_upload.TABLE_NAME, null, where,
						new String[] { String.valueOf(id) }, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor == null) {
				return flag;
			}
			// Any number of matching rows above zero gives true, so duplicate ids still count as
			// existing.
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				flag = true;
			}
			return flag;
		}
	}

	public synchronized boolean insert(UploadFileInfo uploadFileInfo) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean success = false;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// Null fields are left out of the values, so those columns are not set by this insert.
			if (uploadFileInfo.getUpid() != null) {
				values.put(T_upload.UID, uploadFileInfo.getUpid());
			}
			if (uploadFileInfo.getTitle() != null) {
				values.put(T_upload.TITLE, uploadFileInfo.getTitle());
			}
			if (uploadFileInfo.getLocalPath() != null) {
				values.put(T_upload.LOCALPATH, uploadFileInfo.getLocalPath());
			}
			if (uploadFileInfo.getAutor() != null) {
				values.put(T_upload.AUTOR, uploadFileInfo.getAutor());
			}
			if (uploadFileInfo.getLocalPath() != null) {
				values.put(T_upload.TYPE, uploadFileInfo.getFileType());
			}

			try {
				// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
				// positive id counts as success.
				if (db.insert(T_upload.TABLE_NAME, null, values) > 0) {
					success = true;
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	public void close() {
	}
	
	public synchronized UploadFileInfo get(String id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();

		if (!db.isOpen()) {
			return null;
		} else {
			String where = T_upload.UID + " = ?";
			UploadFileInfo uploadFile = null;

			Cursor cursor = db.query(T_upload.TABLE_NAME, null, where,new String[] { id }, null, null, null);
			if (cursor != null) {
				// Only the first matching row is mapped, and any other rows with the same id are
				// ignored.
				if (cursor.moveToNext()) {
					uploadFile = getUpFileInfoFromCursor(cursor);
				}
				cursor.close();
			}

			return uploadFile;
		}
	}
	
	public void insertOrUpdate(UploadFileInfo uploadFile) {
		// An existing row is left untouched, and the result of insert is discarded.
		if (!exist(uploadFile.getUpid())) {
			insert(uploadFile);
		}
	}
	
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			// A null where clause removes every row. The returned count is zero for a table that
			// is already empty, so that case gives false.
			return db.delete(T_upload.TABLE_NAME, null, null) > 0;
		}else{
			return false;
		}
	}

	public synchronized boolean delete(String id) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();

		boolean flag = false;
		if (db.isOpen()) {
			String where = T_upload.UID + " = ?";
			// True only when at least one row with this id was removed.
			if (db.delete(T_upload.TABLE_NAME, where, new String[] { id }) > 0) {
				flag = true;
			}
		}
		return flag;
	}
}
