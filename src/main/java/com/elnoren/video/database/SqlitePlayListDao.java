/*
 * Keeps one row per video series in the play-list table, reached through a single lazily created
 * instance that opens the database and creates the table when it is built. A row is written whole
 * by insert from a bean and read back into a bean by series id. After that, the two update methods
 * change it in place, matching on the series column. Writers are synchronized on the instance; the
 * reader is not. Each write path sets the date column to the current time in milliseconds, stored
 * as text.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.SSVideoDbDescription.T_PlayList;

import java.sql.SQLException;

/**
 * 播放列表(play_list)：每个视频系列一行，记录当前播放的集数、进度和播放到的最大集数
 */
public class SqlitePlayListDao {

	/**
	 * Built by the first getInstance call and then returned by every later call, so all callers
	 * share one open database handle.
	 */
	private static SqlitePlayListDao mInstance;

	private SQLiteDatabase mDb;

	private SSVideoDatabaseAdapter mDbAdapter;

	/**
	 * If open throws SQLException, the stack trace is printed and mDb stays null, because the
	 * table creation is skipped along with it.
	 */
	private SqlitePlayListDao(Context context) {
		mDbAdapter = new SSVideoDatabaseAdapter(context);
		try {
			mDb = mDbAdapter.open();
			mDbAdapter.createPlayListTable(mDb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the application context to the constructor, so the instance kept in the static field
	 * does not hold on to the caller's Activity.
	 */
	public static SqlitePlayListDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqlitePlayListDao(context.getApplicationContext());
		}
		return mInstance;
	}

	public synchronized long insert(SSVideoPlayListBean playListBean) {
		// Returns the new row id, or -1 if SQLite rejects the row. VIDEO_ID is the column SQLite
		// fills with NULL when the values are empty, which does not happen here because some
		// columns are always written.
		return mDb.insert(T_PlayList.TABLE_NAME, T_PlayList.VIDEO_ID, initContentValues(playListBean));
	}

	/**
	 * String fields that are null are left out, so their columns take the table default. Current
	 * play time, current episode, last play, total count, module id and the date are always
	 * written. An unset int is written as 0.
	 */
	private ContentValues initContentValues(SSVideoPlayListBean bean) {
		ContentValues values = new ContentValues();
		if (bean.getStrVideoId() != null) {
			values.put(T_PlayList.VIDEO_ID, bean.getStrVideoId());
		}
		if (bean.getStrVideoName() != null) {
			values.put(T_PlayList.VIDEO_NAME, bean.getStrVideoName());
		}
		if (bean.getStrSpeaker() != null) {
			values.put(T_PlayList.SPEAKER, bean.getStrSpeaker());
		}
		if (bean.getStrCateId() != null) {
			values.put(T_PlayList.CATEGORY_ID, bean.getStrCateId());
		}
		if (bean.getStrCoverName() != null) {
			values.put(T_PlayList.COVER_NAME, bean.getStrCoverName());
		}
		if (bean.getStrVideoFileName() != null) {
			values.put(T_PlayList.VIDEO_FILE_NAME, bean.getStrVideoFileName());
		}
		values.put(T_PlayList.CURRENT_PLAY_TIME, bean.getnCurrentPlayTime());
		if (bean.getnVideoType() != null) {
			values.put(T_PlayList.VIDEO_TYPE, bean.getnVideoType());
		}
		if (bean.getStrRemoteCoverUrl() != null) {
			values.put(T_PlayList.REMOTE_COVER_URL, bean.getStrRemoteCoverUrl());
		}
		if (bean.getStrVideoLocalPath() != null) {
			values.put(T_PlayList.VIDEO_LOCAL_PATH, bean.getStrVideoLocalPath());
		}
		if (bean.getStrM3u8Url() != null) {
			values.put(T_PlayList.M3U8_URL, bean.getStrM3u8Url());
		}
		if (bean.getStrSeriesId() != null) {
			values.put(T_PlayList.SERIES_ID, bean.getStrSeriesId());
		}
		values.put(T_PlayList.CURRENT_PLAY, bean.getnCurrentPlay());
		if (bean.getStrPlayTimes() != null) {
			values.put(T_PlayList.PLAY_TIMES, bean.getStrPlayTimes());
		}
		values.put(T_PlayList.DATE, String.valueOf(System.currentTimeMillis()));
		if (bean.getStrScore() != null) {
			values.put(T_PlayList.SCORE, bean.getStrScore());
		}
		if (bean.getStrScoreCount() != null) {
			values.put(T_PlayList.SCORE_COUNT, bean.getStrScoreCount());
		}
		if (bean.getStrAbstract() != null) {
			values.put(T_PlayList.VIDEO_ABSTRACT, bean.getStrAbstract());
		}
		values.put(T_PlayList.LAST_PLAY, bean.getLastPlay());
		values.put(T_PlayList.TOTAL_COUNT, bean.getTotalCount());
		values.put(T_PlayList.MODULE_ID, bean.getModuleId());
		return values;
	}

	/**
	 * 取一个系列的播放信息
	 * 
	 * @return null if the series was never played
	 */
	public SSVideoPlayListBean fetchBySeriesId(String seriesId) throws SQLException {
		// A null id gives the same null result as an unknown series, without touching the
		// database.
		if (seriesId == null) {
			return null;
		}
		// No ordering is given, so if several rows share the series id, whichever one SQLite
		// returns first is the one used.
		Cursor cursor = mDb.query(T_PlayList.TABLE_NAME, null, T_PlayList.SERIES_ID + " = ?", new String[] { seriesId },
				null, null, null);
		SSVideoPlayListBean playListBean = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				playListBean = getPlayListBeanFromCursor(cursor);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return playListBean;
	}

	/**
	 * Reads each column by name from the cursor's current row, so the caller must first move it
	 * onto a row. The query selects all columns. A NULL stored in an int column comes back as 0
	 * from getInt; for example, a row inserted with no video type yields a type of 0 here.
	 */
	private SSVideoPlayListBean getPlayListBeanFromCursor(Cursor cursor) {
		SSVideoPlayListBean bean = new SSVideoPlayListBean();
		bean.setStrVideoId(cursor.getString(cursor.getColumnIndex(T_PlayList.VIDEO_ID)));
		bean.setStrVideoName(cursor.getString(cursor.getColumnIndex(T_PlayList.VIDEO_NAME)));
		bean.setStrSpeaker(cursor.getString(cursor.getColumnIndex(T_PlayList.SPEAKER)));
		bean.setStrCateId(cursor.getString(cursor.getColumnIndex(T_PlayList.CATEGORY_ID)));
		bean.setStrCoverName(cursor.getString(cursor.getColumnIndex(T_PlayList.COVER_NAME)));
		bean.setStrVideoFileName(cursor.getString(cursor.getColumnIndex(T_PlayList.VIDEO_FILE_NAME)));
		bean.setnCurrentPlayTime(cursor.getInt(cursor.getColumnIndex(T_PlayList.CURRENT_PLAY_TIME)));
		bean.setnVideoType(cursor.getInt(cursor.getColumnIndex(T_PlayList.VIDEO_TYPE)));
		bean.setStrRemoteCoverUrl(cursor.getString(cursor.getColumnIndex(T_PlayList.REMOTE_COVER_URL)));
		bean.setStrVideoLocalPath(cursor.getString(cursor.getColumnIndex(T_PlayList.VIDEO_LOCAL_PATH)));
		bean.setStrM3u8Url(cursor.getString(cursor.getColumnIndex(T_PlayList.M3U8_URL)));
		bean.setStrSeriesId(cursor.getString(cursor.getColumnIndex(T_PlayList.SERIES_ID)));
		bean.setnCurrentPlay(cursor.getInt(cursor.getColumnIndex(T_PlayList.CURRENT_PLAY)));
		bean.setStrPlayTimes(cursor.getString(cursor.getColumnIndex(T_PlayList.PLAY_TIMES)));
		bean.setStrScore(cursor.getString(cursor.getColumnIndex(T_PlayList.SCORE)));
		bean.setStrScoreCount(cursor.getString(cursor.getColumnIndex(T_PlayList.SCORE_COUNT)));
		bean.setStrAbstract(cursor.getString(cursor.getColumnIndex(T_PlayList.VIDEO_ABSTRACT)));
		bean.setLastPlay(cursor.getInt(cursor.getColumnIndex(T_PlayList.LAST_PLAY)));
		bean.setTotalCount(cursor.getInt(cursor.getColumnIndex(T_PlayList.TOTAL_COUNT)));
		bean.setModuleId(cursor.getInt(cursor.getColumnIndex(T_PlayList.MODULE_ID)));
		return bean;
	}

	/**
	 * 保存系列当前播放到的集数和进度
	 * 
	 * @param episode 当前集数(从1开始)
	 * @param progress 当前集的播放进度
	 * @param lastProgress 上次确认播放到的进度
	 * @param totalCount 系列总集数
	 * @param fileName 当前集的名称
	 */
	public synchronized boolean updataCurrentPlay(String seriesId, int episode, int progress, int lastProgress,
			int totalCount, int moduleId, String fileName) {
		// Changes only an existing row and returns false when no row has this series id, so the
		// series must have been inserted first. A null fileName keeps the stored file name. For
		// example, (seriesId, 3, 120, 90, 10, 2, null) sets episode 3, progress 120, last progress
		// 90, total 10 and module 2, and stamps the date.
		ContentValues values = new ContentValues();
		values.put(T_PlayList.CURRENT_PLAY, episode);
		values.put(T_PlayList.CURRENT_PLAY_TIME, progress);
		values.put(T_PlayList.LAST_PROGRESS, lastProgress);
		values.put(T_PlayList.TOTAL_COUNT, totalCount);
		values.put(T_PlayList.MODULE_ID, moduleId);
		if (fileName != null) {
			values.put(T_PlayList.VIDEO_FILE_NAME, fileName);
		}
		values.put(T_PlayList.DATE, String.valueOf(System.currentTimeMillis()));
		return mDb.update(T_PlayList.TABLE_NAME, values, T_PlayList.SERIES_ID + " = ?", new String[] { seriesId }) > 0;
	}

	/**
	 * 保存系列播放到的最大集数
	 */
	public synchronized boolean updataLastPlay(String seriesId, int episode, int moduleId) {
		// Stores the episode as given, without comparing it to the stored value, so the caller
		// decides what counts as the maximum. Unlike updataCurrentPlay, it leaves the date column
		// alone.
		ContentValues values = new ContentValues();
		values.put(T_PlayList.LAST_PLAY, episode);
		values.put(T_PlayList.MODULE_ID, moduleId);
		return mDb.update(T_PlayList.TABLE_NAME, values, T_PlayList.SERIES_ID + " = ?", new String[] { seriesId }) > 0;
	}
}
