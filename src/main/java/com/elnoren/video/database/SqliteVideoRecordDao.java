/*
 * Keeps per-episode playback progress in the play_record table through one lazily created shared
 * instance, whose database handle is opened once in the constructor and used by every method.
 * Every write goes through initContentValues, which stamps last_update with the current time. Two
 * row mappers serve the reads: one for plain play_record rows and one for rows joined with
 * play_list. insertOrupdateRecordInfo first looks up the (series_id, video_episode) pair, then
 * updates or inserts. close() releases the handle and the adapter.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SqliteVideoRecordDao {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SqliteVideoRecordDao mInstance;

	/**
	 * Opened in the constructor and shared by all queries; stays null if opening throws.
	 */
	private SQLiteDatabase mDb;

	private SSVideoDatabaseAdapter mDbAdapter;
	private static final String TAG = SqlitePlayListDao.class.getSimpleName();
	/**
	 * Uses the application context so the singleton does not keep an Activity alive. It creates
	 * the play record table right after opening, before any query can run.
	 */
	private SqliteVideoRecordDao(Context context) {
		mDbAdapter = new SSVideoDatabaseAdapter(context.getApplicationContext());
		try {
			mDb = mDbAdapter.open();
			mDbAdapter.createVideoPlayRecordTable(mDb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static SqliteVideoRecordDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteVideoRecordDao(context);
		}

		return mInstance;
	}

	public long insert(VideoPlayRecordInfo localVideoBean) {
		ContentValues values = initContentValues(localVideoBean);
		// The nullColumnHack "series_id" lets the insert run even with empty values; the call
		// returns the new row id, or -1 on failure.
		return mDb.insert("play_record", "series_id", values);
	}

	public ContentValues initContentValues(VideoPlayRecordInfo localVideoBean) {
		ContentValues values = new ContentValues();

		// A null series id is left out, so an insert gets the column default and an update keeps
		// the stored value.
		if (localVideoBean.getSeriesId() != null) {
			values.put("series_id", localVideoBean.getSeriesId());
		}

		values.put("video_episode", localVideoBean.getVideoEpisode());
		values.put("play_length", localVideoBean.getPlayLength());
		values.put("total_length", localVideoBean.getTotlaLength());
		// Set on every insert and update; getPlayRecord sorts by this column descending, so the
		// most recently written progress comes first.
		values.put("last_update", System.currentTimeMillis());
		return values;
	}

	/**
	 * 删除全部信息
	 * 
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAll() {
		return mDb.delete("play_record", null, null) > 0;
	}

	/**
	 * 根据视频ID删除全部信息
	 * 
	 * @param seriesId
	 *            video series id
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteById(String seriesId) {
		String where = "series_id" + " = ?";
		return mDb.delete("play_record", where, new String[] { seriesId }) > 0;
	}

	/**
	 * Returns the play records joined with their play_list rows, newest first, or null if the
	 * query yields no cursor.
	 */
	public List<VideoPlayRecordInfo> getPlayRecord(int limit, int currentPage) {
		String table = "play_list" + ", " + "play_record";
		String columns[] = { "play_record" + "." + "series_id",
				"video_name", "video_file_name", "video_episode",
				"play_length", "remote_cover_url" };
		String orderBy = "last_update" + " desc";
		String clause = "limit " + limit + " offset " + (currentPage - 1) * limit;

		// Joins the two tables on series_id and keeps a record only when its episode is one less
		// than current_play, and only where module_id equals 1. For example, current_play 3
		// matches video_episode 2.
		String whereString = "play_list" + "." + "series_id" + " = "
				+ "play_record" + "." + "series_id" + " and "
				+ "current_play" + " - 1 " + "= " + "video_episode"
				+ " and " + "module_id" + " = " + 1;

		Cursor cursor = mDb.query(table, columns, whereString, null, null,
				null, orderBy);
		
		// Stays null only when there is no cursor; a query with no rows gives an empty list.
		List<VideoPlayRecordInfo> videoPlayRecordInfos = null;
		if(null != cursor){
			videoPlayRecordInfos =  new ArrayList<VideoPlayRecordInfo>();
			while (cursor.moveToNext()) {
				videoPlayRecordInfos.add(getVideoBeanFromCursor(cursor));
			}
			cursor.close();
		}
		return videoPlayRecordInfos;
	}
	
	/**
	 * 获取所有信息
	 * 
	 * @return List object or null if the query returned no cursor
	 */
	public LinkedList<VideoPlayRecordInfo> fetchAll() {
		Cursor cursor = mDb.query("play_record", null, null, null,
				null, null, null);
		LinkedList<VideoPlayRecordInfo> localVideo = null;

		if (cursor != null) {
			localVideo = new LinkedList<VideoPlayRecordInfo>();

			while (cursor.moveToNext()) {
				localVideo.add(getLocalVideoBeanFromCursor(cursor));
			}

			cursor.close();
			return localVideo;
		}

		return localVideo;
	}

	/**
	 * Maps a plain play_record row, including total_length. It is used by fetchAll,
	 * fetchBySeriesId and fetchByVideoIdAndEpisode.
	 */
	private VideoPlayRecordInfo getLocalVideoBeanFromCursor(Cursor cursor) {
		VideoPlayRecordInfo localVideoBean = new VideoPlayRecordInfo();
		localVideoBean.setSeriesId(cursor.getString(cursor
				.getColumnIndex("series_id")));
		localVideoBean.setVideoEpisode(cursor.getInt(cursor
				.getColumnIndex("video_episode")));

		localVideoBean.setPlayLength(cursor.getInt(cursor
				.getColumnIndex("play_length")));

		localVideoBean.setTotlaLength(cursor.getInt(cursor
				.getColumnIndex("total_length")));
		return localVideoBean;
	}
	/**
	 * Maps a joined row from getPlayRecord. It takes name, file name and cover from play_list
	 * columns, and leaves total length unset because that column is not selected.
	 */
	private VideoPlayRecordInfo getVideoBeanFromCursor(Cursor cursor) {
		VideoPlayRecordInfo localVideoBean = new VideoPlayRecordInfo();
		localVideoBean.setSeriesId(cursor.getString(cursor
				.getColumnIndex("series_id")));
		localVideoBean.setVideoEpisode(cursor.getInt(cursor
				.getColumnIndex("video_episode")));

		localVideoBean.setPlayLength(cursor.getInt(cursor
				.getColumnIndex("play_length")));

		localVideoBean.setName(cursor.getString(cursor
				.getColumnIndex("video_name")));
		
		localVideoBean.setVideoName(cursor.getString(cursor
				.getColumnIndex("video_file_name")));
		localVideoBean.setVideoCover(cursor.getString(cursor
				.getColumnIndex("remote_cover_url")));
		return localVideoBean;
	}

	/**
	 * 根据视频ID获取视频播放信息
	 * 
	 * @param seriesId
	 *            video series id
	 * @return the play records of the series
	 */
	public List<VideoPlayRecordInfo> fetchBySeriesId(String seriesId)
			throws SQLException {
		String where = "series_id" + " = ? ";
		Cursor cursor = mDb.query("play_record", null, where,
				new String[] { seriesId }, null, null, null);
		List<VideoPlayRecordInfo> videoPlayRecordInfos = new ArrayList<VideoPlayRecordInfo>();
		if (cursor != null) {

			while (cursor.moveToNext()) {
				videoPlayRecordInfos.add(getLocalVideoBeanFromCursor(cursor));
			}

			cursor.close();
		}
		return videoPlayRecordInfos;
	}

	/**
	 * 根据ID获取视频播放信息
	 * 
	 * @param recordInfo
	 *            record holding the series id and episode to look up
	 * @return the stored record, or null if none exists
	 */
	public VideoPlayRecordInfo fetchByVideoIdAndEpisode(
			VideoPlayRecordInfo recordInfo) throws SQLException {
		// The int episode is turned into a string because selection arguments are strings.
		String where = "series_id" + " = ? AND " + "video_episode" + " = ?";
		Cursor cursor = mDb.query("play_record", null, where,
				new String[] { recordInfo.getSeriesId(),
						recordInfo.getVideoEpisode()+"" }, null, null, null);
		VideoPlayRecordInfo localVideoBean = null;
		if (cursor != null) {
			// Only the first matching row is used.
			if (cursor.moveToFirst()) {
				localVideoBean = getLocalVideoBeanFromCursor(cursor);
			}
			cursor.close();
		}
		return localVideoBean;
	}

	public boolean isPlayRecordEmpty(String seriesId) {

		String where = "series_id" + " = ?";
		Cursor cursor = mDb.query("play_record",
				new String[] { "series_id" }, where,
				new String[] { seriesId }, null, null, null);
		// With no cursor the result stays false, so the series is reported as not empty.
		boolean isEmpty = false;
		if (cursor != null) {
			isEmpty = cursor.getCount() <= 0 ? true : false;
			cursor.close();
		}

		return isEmpty;
	}

	public boolean updateRecordInfo(VideoPlayRecordInfo recordInfo) {

		String where = "series_id" + " = ? AND " + "video_episode" + " = ?";
		ContentValues values = initContentValues(recordInfo);
		return mDb.update(
				"play_record",
				values,
				where,
				new String[] { recordInfo.getSeriesId(),
						recordInfo.getVideoEpisode()+"" }) > 0;
	}

	public void close() {

		// Does nothing once the handle is already closed.
		if (mDb.isOpen()) {
			try {
				mDb.close();
				mDbAdapter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public boolean insertOrupdateRecordInfo(VideoPlayRecordInfo playRecordInfo){
		
		boolean isSucess= false;
		try {
			// An existing record is overwritten only if the new play length or total length is at
			// least the stored one. For example, stored 120/600 with new 90/600 updates, because
			// 600 <= 600. New 90/500 changes nothing and returns false.
			VideoPlayRecordInfo localRecord = fetchByVideoIdAndEpisode(playRecordInfo);
			if(null != localRecord){
				if(localRecord.getPlayLength() <= playRecordInfo.getPlayLength() || localRecord.getTotlaLength() <= playRecordInfo.getTotlaLength()){
					L.i(TAG, "update record info:" + playRecordInfo.toString());
					isSucess = updateRecordInfo(playRecordInfo);
				}
				
			}else{
				
				L.i(TAG, "insert record info:" + playRecordInfo.toString());
				// -1 from insert means the row was not written.
				if(insert(playRecordInfo) != -1){
					isSucess = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return isSucess;
	}
}
