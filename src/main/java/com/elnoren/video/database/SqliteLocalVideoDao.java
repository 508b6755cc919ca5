/*
 * Stores and reads rows describing local videos in one SQLite table through a single shared
 * instance. The constructor opens the database once through the adapter and keeps the handle in
 * mDb, which every query and update uses. Writes turn a bean into column values with
 * initContentValues, and reads turn each cursor row back into a bean with
 * getLocalVideoBeanFromCursor. Insert, delete and update methods are synchronized on the instance,
 * while the read methods are not. The download status column drives the download lists: 0 counts
 * as downloaded, any value above 0 as still downloading, and updateDownloadingToPause moves status
 * 1 to 2.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.SSVideoDbDescription.T_localVideo;

import java.sql.SQLException;
import java.util.LinkedList;

public class SqliteLocalVideoDao {

	private SSVideoDatabaseAdapter mDbAdapter;
	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static SqliteLocalVideoDao mInstance = null;
	private SQLiteDatabase mDb; 

	/**
	 * Wraps the application context rather than the caller's, so the instance holds no activity;
	 * after the first call the argument is ignored and the existing instance is returned.
	 */
	public static SqliteLocalVideoDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteLocalVideoDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * If opening throws SQLException, the exception is only printed and mDb is left unset.
	 */
	private SqliteLocalVideoDao(Context context) {
		mDbAdapter = new SSVideoDatabaseAdapter(context); 
		try {
			mDb= mDbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * VIDEO_ID is passed as the null-column hack so SQLite can still insert a row when the values
	 * map is empty; the result is the new row id, or -1 on failure.
	 */
	public synchronized long insert(SSVideoLocalVideoBean localVideoBean) {
		return mDb.insert(T_localVideo.TABLE_NAME, T_localVideo.VIDEO_ID, initContentValues(localVideoBean));
	}

	/**
	 * Null bean fields are left out rather than written as NULL, so an update built from this map
	 * keeps those columns as they were. For example, a bean with only videoId "v1" set gives a map
	 * with VIDEO_ID and MODULE_ID only.
	 */
	public ContentValues initContentValues(SSVideoLocalVideoBean localVideoBean) {
		ContentValues localVideo = new ContentValues();
		if(localVideoBean.getSeriesId()!=null){
			localVideo.put(T_localVideo.SERIES_ID, localVideoBean.getSeriesId());
		}
		if(localVideoBean.getVideoId()!=null){
			localVideo.put(T_localVideo.VIDEO_ID, localVideoBean.getVideoId());
		}
		if(localVideoBean.getVideoName()!=null){
			localVideo.put(T_localVideo.VIDEO_NAME, localVideoBean.getVideoName());
		}
		if(localVideoBean.getSpeaker()!=null){
			localVideo.put(T_localVideo.SPEAKER, localVideoBean.getSpeaker());
		}
		if(localVideoBean.getCateId()!=null){
			localVideo.put(T_localVideo.CATEGORY_ID, localVideoBean.getCateId());
		}
		if(localVideoBean.getCoverName()!=null){
			localVideo.put(T_localVideo.COVER_NAME, localVideoBean.getCoverName());
		}
		if(localVideoBean.getFileName()!=null){
			localVideo.put(T_localVideo.VIDEO_FILE_NAME, localVideoBean.getFileName());
		}
		if(localVideoBean.getLocalPath()!=null){
			localVideo.put(T_localVideo.VIDEO_LOCAL_PATH, localVideoBean.getLocalPath());
		}
		if(localVideoBean.getDownloadStatus()!=null){
			localVideo.put(T_localVideo.VIDEO_DOWNLOAD_STATUS, localVideoBean.getDownloadStatus());
		}
		if(localVideoBean.getDownloadProgress()!=null){
			localVideo.put(T_localVideo.VIDEO_DOWNLOAD_PROGRESS, localVideoBean.getDownloadProgress());
		}
		if(localVideoBean.getRemoteCoverUrl()!=null){
			localVideo.put(T_localVideo.VIDEO_DOWNLOAD_REMOTE_COVER_URL, localVideoBean.getRemoteCoverUrl());
		}
		if(localVideoBean.getFileLength()!=null){
			localVideo.put(T_localVideo.VIDEO_FILE_LENGTH, localVideoBean.getFileLength());
		}
		if(localVideoBean.getRemoteFileUrl()!=null){
			localVideo.put(T_localVideo.VIDEO_DOWNLOAD_REMOTE_FILE_URL, localVideoBean.getRemoteFileUrl());
		}
		if(localVideoBean.getAbstracts()!=null){
			localVideo.put(T_localVideo.VIDEO_ABSTRACT, localVideoBean.getAbstracts());
		}
		// Unlike the fields above, this one has no null check, so every insert or update built
		// here writes the module id.
		localVideo.put(T_localVideo.MODULE_ID, localVideoBean.getModuleId());
		return localVideo;
	}

	/**
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public synchronized boolean deleteAll() {
		return mDb.delete(T_localVideo.TABLE_NAME, null, null) > 0;
	}

	public synchronized boolean deleteById(String rowId) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		return mDb.delete(T_localVideo.TABLE_NAME, where, new String[] {rowId}) > 0;
	}

	/**
	 * Matches the argument against the file-name column, not the video id.
	 */
	public synchronized boolean deleteDByPath(String rowId) {
		String where = T_localVideo.VIDEO_FILE_NAME + " = ?";
		return mDb.delete(T_localVideo.TABLE_NAME, where, new String[] {rowId}) > 0;
	}

	/**
	 * Returns an empty list for an empty table; the result is null only when the query hands back
	 * no cursor.
	 */
	public LinkedList<SSVideoLocalVideoBean> fetchAll() {	
		Cursor cursor = mDb.query(T_localVideo.TABLE_NAME, null,null, null, null, null,null);
		LinkedList<SSVideoLocalVideoBean> localVideo = null;
		if (cursor != null) {
			localVideo = new LinkedList<SSVideoLocalVideoBean>();
			while (cursor.moveToNext()) {
				localVideo.add(getLocalVideoBeanFromCursor(cursor));
			}
			cursor.close();
		}
		return localVideo;
	}

	/**
	 * Reads the row the cursor currently points at and does not move it. Columns are looked up by
	 * name, so their order in the table does not matter. File length, status, progress and module
	 * id are read as ints, the rest as strings.
	 */
	public SSVideoLocalVideoBean getLocalVideoBeanFromCursor(Cursor cursor) {
		SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean();
		localVideoBean.setSeriesId(cursor.getString(cursor.getColumnIndex(T_localVideo.SERIES_ID)));
		localVideoBean.setVideoId(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_ID)));
		localVideoBean.setVideoName(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_NAME)));
		localVideoBean.setSpeaker(cursor.getString(cursor.getColumnIndex(T_localVideo.SPEAKER)));
		localVideoBean.setCateId(cursor.getString(cursor.getColumnIndex(T_localVideo.CATEGORY_ID)));
		localVideoBean.setCoverName(cursor.getString(cursor.getColumnIndex(T_localVideo.COVER_NAME)));
		localVideoBean.setFileName(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_FILE_NAME)));
		localVideoBean.setLocalPath(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_LOCAL_PATH)));
		localVideoBean.setFileLength(cursor.getInt(cursor.getColumnIndex(T_localVideo.VIDEO_FILE_LENGTH)));
		localVideoBean.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(T_localVideo.VIDEO_DOWNLOAD_STATUS)));
		localVideoBean.setDownloadProgress(cursor.getInt(cursor.getColumnIndex(T_localVideo.VIDEO_DOWNLOAD_PROGRESS)));
		localVideoBean.setRemoteCoverUrl(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_DOWNLOAD_REMOTE_COVER_URL)));
		localVideoBean.setRemoteFileUrl(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_DOWNLOAD_REMOTE_FILE_URL)));
		localVideoBean.setAbstracts(cursor.getString(cursor.getColumnIndex(T_localVideo.VIDEO_ABSTRACT)));
		localVideoBean.setModuleId(cursor.getInt(cursor.getColumnIndex(T_localVideo.MODULE_ID)));
		return localVideoBean;
	}

	/**
	 * Only the first row with this video id is returned; null when none matches.
	 */
	public SSVideoLocalVideoBean get(String rowId) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		Cursor cursor = mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {rowId}
				, null, null, null);
		SSVideoLocalVideoBean localVideoBean = null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				localVideoBean = getLocalVideoBeanFromCursor(cursor);
			cursor.close();
		}
		return localVideoBean;

	}
	
	/**
	 * Counts every row with the given video id and reports whether there is at least one.
	 */
	public boolean exist(String rowId) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		Cursor cursor = mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {rowId}
				, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		cursor.close();
		return count > 0;
	}

	/**
	 * Always returns a list, which is empty when no row has this category id.
	 */
	public LinkedList<SSVideoLocalVideoBean> fetchBySubject(String cateId) throws SQLException {
		String where = T_localVideo.CATEGORY_ID + " = ?";
		Cursor cursor =  mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {cateId}
				, null, null, null);
		LinkedList<SSVideoLocalVideoBean> localVideoList= new LinkedList<SSVideoLocalVideoBean>();
		while (cursor.moveToNext())
			localVideoList.add(getLocalVideoBeanFromCursor(cursor));	  
		cursor.close();
		return localVideoList;
	}

	/**
	 * Status above 0 covers both 1 and 2, so paused rows are listed too. For example, rows in
	 * module 3 with statuses 0, 1 and 2 give the two rows with 1 and 2.
	 */
	public LinkedList<SSVideoLocalVideoBean> getDownloading(int moduleId) {
		String where = T_localVideo.VIDEO_DOWNLOAD_STATUS + " > 0 and " + T_localVideo.MODULE_ID + " = ?";
		Cursor cursor =  mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {String.valueOf(moduleId)}
				, null, null, null);
		LinkedList<SSVideoLocalVideoBean> localVideoList= new LinkedList<SSVideoLocalVideoBean>();
		while (cursor.moveToNext())
			localVideoList.add(getLocalVideoBeanFromCursor(cursor));	  
		cursor.close();
		return localVideoList;
	}
	
	/**
	 * The complement of getDownloading within a module: only rows whose status is exactly 0.
	 */
	public LinkedList<SSVideoLocalVideoBean> getDownloaded(int moduleId) {
		String where = T_localVideo.VIDEO_DOWNLOAD_STATUS + " = 0 and " + T_localVideo.MODULE_ID + " = ?";
		Cursor cursor =  mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {String.valueOf(moduleId)}
				, null, null, null);
		LinkedList<SSVideoLocalVideoBean> localVideoList= new LinkedList<SSVideoLocalVideoBean>();
		while (cursor.moveToNext())
			localVideoList.add(getLocalVideoBeanFromCursor(cursor));	  
		cursor.close();
		return localVideoList;
	}
	
	/**
	 * Returns the first row with this exact video name, or null if there is none.
	 */
	public SSVideoLocalVideoBean fetchByVideoName(String videoName) throws SQLException {
		String where = T_localVideo.VIDEO_NAME + " = ?";
		Cursor cursor = mDb.query(T_localVideo.TABLE_NAME, null, where,
				new String[] {videoName}
				, null, null, null);
		SSVideoLocalVideoBean localVideoBean= null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				localVideoBean = getLocalVideoBeanFromCursor(cursor);
			cursor.close();
		}
		return localVideoBean;
	}

	/**
	 * Looks up by the file-name column, the same column deleteDByPath matches on.
	 */
	public SSVideoLocalVideoBean fetchByFullName(String videoFullName) {
		String where = T_localVideo.VIDEO_FILE_NAME + " = ?";
		
		Cursor cursor = mDb.query(T_localVideo.TABLE_NAME,null, where,
				new String[] {videoFullName}
				, null, null, null);
		SSVideoLocalVideoBean localVideoBean= null;
		if (cursor != null) {
			if (cursor.moveToFirst())
				localVideoBean = getLocalVideoBeanFromCursor(cursor);
			cursor.close();
		}
		return localVideoBean;
	}

	/**
	 * Appending " limit 1" to the table name caps the query at one row, so the count is 0 or 1.
	 * Gives true when the table has no rows, and false when the query returns no cursor.
	 */
	public boolean isLocalVideoEmpty() {
		Cursor cursor= mDb.query(T_localVideo.TABLE_NAME+" limit 1", new String[] {T_localVideo.VIDEO_ID}, null,null, null,null, null);
		boolean isEmpty = false;
		if (cursor != null){
			isEmpty = cursor.getCount() > 0 ? false : true; 
			cursor.close();
		}  
		return isEmpty;
	}
	
	/**
	 * True when no row has this video id, the inverse of exist; only three columns are fetched
	 * because just the row count is used.
	 */
	public boolean isPlayListEmpty(String videoid) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		Cursor cursor= mDb.query(T_localVideo.TABLE_NAME, new String[] {T_localVideo.VIDEO_ID, T_localVideo.VIDEO_NAME, T_localVideo.SPEAKER}, where, new String[] {videoid}, null, null, null);
		boolean isEmpty = false;
		if (cursor != null){
			isEmpty = cursor.getCount() > 0 ? false : true; 
			cursor.close();
		}  
		return isEmpty;
	}

	/**
	 * Uses the bean's own video id as the key, so the bean must carry the id of an existing row
	 * for anything to change.
	 */
	public synchronized boolean update(SSVideoLocalVideoBean localVideoBean) {
		return updateByVideoId(localVideoBean.getVideoId(),localVideoBean);
	}
	
	public synchronized boolean updateDownloadStatus(String videoId, int downloadStatus) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		ContentValues values = new ContentValues();      
		values.put(T_localVideo.VIDEO_DOWNLOAD_STATUS, downloadStatus); 
		return mDb.update(T_localVideo.TABLE_NAME, values, where, new String[] {videoId}) > 0;
	}
	
	public synchronized boolean updateFileLength(String videoId, int fileLength) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		ContentValues values = new ContentValues();      
		values.put(T_localVideo.VIDEO_FILE_LENGTH, fileLength); 
		return mDb.update(T_localVideo.TABLE_NAME, values, where, new String[] {videoId}) > 0;
	}
	
	/**
	 * Only the non-null bean fields and the module id are overwritten; returns false when no row
	 * has this video id.
	 */
	public synchronized boolean updateByVideoId(String videoId,SSVideoLocalVideoBean localVideoBean) {
		String where = T_localVideo.VIDEO_ID + " = ?";
		ContentValues values = initContentValues(localVideoBean);
		return mDb.update(T_localVideo.TABLE_NAME, values, where, new String[] {videoId}) > 0;
	}
	
	/**
	 * Same column rules as updateByVideoId, but rows are matched on the remote file URL, so every
	 * row sharing that URL is updated.
	 */
	public synchronized boolean updateByRemoteFilePath(String remoteFilePath,SSVideoLocalVideoBean localVideoBean) {
		String where = T_localVideo.VIDEO_DOWNLOAD_REMOTE_FILE_URL + " = ?";
		ContentValues values = initContentValues(localVideoBean);
		return mDb.update(T_localVideo.TABLE_NAME, values, where, new String[] {remoteFilePath}) > 0;
	}
	
	/**
	 * Changes every row with status 1 to 2 across all modules; those rows still appear in
	 * getDownloading because 2 is above 0.
	 */
	public synchronized boolean updateDownloadingToPause() {	
		String where = T_localVideo.VIDEO_DOWNLOAD_STATUS + " = 1" ;
		ContentValues values = new ContentValues();      
		values.put(T_localVideo.VIDEO_DOWNLOAD_STATUS, 2); 
		return mDb.update(T_localVideo.TABLE_NAME, values, where, null) > 0;
	}

	/**
	 * Closes the database handle and then the adapter, and only when the handle is still open; any
	 * exception is printed.
	 */
	private void close() {
		if (mDb.isOpen()) {
			try {
				mDb.close();
				mDbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
