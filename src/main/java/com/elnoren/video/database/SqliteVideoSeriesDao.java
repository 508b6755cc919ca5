/*
 * Stores course series metadata in the T_videoSeries table through one lazily created instance,
 * whose database handle is opened and whose table is created in the constructor. initContentValues
 * builds insert and update values from only the non-null fields of a VideoSeriesInfo.
 * getVideoSeriesFromCursor turns each full row back into an object for the two get methods. Rows
 * are keyed by the series id column for lookup, existence checks, update and targeted delete.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.SSVideoDbDescription.T_videoSeries;
import com.elnoren.video.document.VideoSeriesInfo;

import java.sql.SQLException;
import java.util.LinkedList;

public class SqliteVideoSeriesDao {

    /**
     * Built on the first getInstance call, then returned to every later caller.
     */
    private static SqliteVideoSeriesDao mInstance;

    /**
     * Shared by every method; stays null if opening throws.
     */
    private SQLiteDatabase mDb;

    private SSVideoDatabaseAdapter mDbAdapter;

    /**
     * The table is created right after opening, so later queries can assume it exists.
     */
    private SqliteVideoSeriesDao(Context context) {
        mDbAdapter = new SSVideoDatabaseAdapter(context);

        try {
            mDb = mDbAdapter.open();
            mDbAdapter.createVideoSeriesTable(mDb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static SqliteVideoSeriesDao getInstance(Context context) {
        if (mInstance == null) {
            // The application context is passed so the instance does not hold an Activity.
            mInstance = new SqliteVideoSeriesDao(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * 插入一个新的课程信息
     *
     * @param videoSeries
     * @return rowId or -1 if failed
     */
    public long insert(VideoSeriesInfo videoSeries) {

        // The series id column serves as nullColumnHack, so an all-null object still inserts a
        // row. The call returns -1 on failure.
        return mDb.insert(T_videoSeries.TABLE_NAME, T_videoSeries.ID, initContentValues(videoSeries));

    }

    public ContentValues initContentValues(VideoSeriesInfo videoSeries) {

        ContentValues values = new ContentValues();
        // Each null field is skipped: an update keeps that column's stored value and an insert
        // gets its default. COVER_LARGE is never set here.
        if (videoSeries.getCateId() != null) {
            values.put(T_videoSeries.CATE_ID, videoSeries.getCateId());
        }

        if (videoSeries.getSerid() != null) {
            values.put(T_videoSeries.ID, videoSeries.getSerid());
        }

        if (videoSeries.getTitle() != null) {
            values.put(T_videoSeries.TITLE, videoSeries.getTitle());
        }

        if (videoSeries.getKeySpeaker() != null) {
            values.put(T_videoSeries.LECTURER, videoSeries.getKeySpeaker());
        }

        if (videoSeries.getSpeakerPosition() != null) {
            values.put(T_videoSeries.LECTURER_POS, videoSeries.getSpeakerPosition());
        }

        if (videoSeries.getSpeakerPhoto() != null) {
            values.put(T_videoSeries.LECTURER_IMG, videoSeries.getSpeakerPhoto());
        }

        if (videoSeries.getSpeakerIntroduction() != null) {
            values.put(T_videoSeries.LECTURER_INTRO, videoSeries
                    .getSpeakerIntroduction());
        }

        if (videoSeries.getSource() != null) {
            values.put(T_videoSeries.SOURCE, videoSeries.getSource());
        }

        if (videoSeries.getSearchtag() != null) {
            values.put(T_videoSeries.SEARCH_TAG, videoSeries.getSearchtag());
        }

        if (videoSeries.getKeywords() != null) {
            values.put(T_videoSeries.KEYWORDS, videoSeries.getKeywords());
        }

        if (videoSeries.getCover() != null) {
            values.put(T_videoSeries.COVER, videoSeries.getCover());
        }

        if (videoSeries.getAbstracts() != null) {
            values.put(T_videoSeries.SUMMARY, videoSeries.getAbstracts());
        }

        if (videoSeries.getInstitution() != null) {
            values.put(T_videoSeries.INSTITUTION, videoSeries.getInstitution());
        }
        return values;
    }


    /**
     * 删除全部信息
     *
     * @return true if deleted, false otherwise
     */
    public boolean delete() {
        // Removes every row; returns false when the table was already empty.
        return mDb.delete(T_videoSeries.TABLE_NAME, null, null) > 0;
    }

    /**
     * 根据课程ID删除指定的信息
     *
     * @param seriesId 课程ID
     * @return true if deleted, false otherwise
     */
    public boolean delete(String seriesId) {

        String where = T_videoSeries.ID + " = ?";
        // Returns true if at least one row had this id.
        return mDb.delete(T_videoSeries.TABLE_NAME, where, new String[]{seriesId}) > 0;
    }

    /**
     * 获取所有信息
     *
     * @return List object or null if the query returned no cursor
     */
    public LinkedList<VideoSeriesInfo> get() {
        // Returns null only when there is no cursor, and an empty list when the table has no rows.
        Cursor cursor = mDb.query(T_videoSeries.TABLE_NAME, null, null, null, null, null, null);
        LinkedList<VideoSeriesInfo> localVideo = null;
        if (cursor != null) {
            localVideo = new LinkedList<VideoSeriesInfo>();

            while (cursor.moveToNext()) {
                // addFirst reverses the cursor order: rows read as A, B, C end up as C, B, A. With
                // no ORDER BY, the cursor order is whatever SQLite returns.
                localVideo.addFirst(getVideoSeriesFromCursor(cursor));
            }

            cursor.close();
            return localVideo;
        }

        return localVideo;
    }

    /**
     * Reads every mapped column, including COVER_LARGE, which this class never writes. It expects
     * rows queried with all columns, as both get methods do.
     */
    public VideoSeriesInfo getVideoSeriesFromCursor(Cursor cursor) {
        VideoSeriesInfo videoSeries = new VideoSeriesInfo();
        videoSeries.setSerid(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.ID)));
        videoSeries.setTitle(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.TITLE)));
        videoSeries.setKeySpeaker(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.LECTURER)));
        videoSeries.setSpeakerPosition(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.LECTURER_POS)));
        videoSeries.setSpeakerPhoto(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.LECTURER_IMG)));
        videoSeries.setSpeakerIntroduction(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.LECTURER_INTRO)));
        videoSeries.setCateId(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.CATE_ID)));
        videoSeries.setKeywords(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.KEYWORDS)));
        videoSeries.setSearchtag(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.SEARCH_TAG)));
        videoSeries.setSource(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.SOURCE)));
        videoSeries.setCover(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.COVER)));
        videoSeries.setCoverLarge(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.COVER_LARGE)));
        videoSeries.setAbstracts(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.SUMMARY)));
        videoSeries.setInstitution(cursor.getString(cursor
                .getColumnIndex(T_videoSeries.INSTITUTION)));
        return videoSeries;
    }

    /**
     * 根据ID获取信息
     *
     * @param seriesId
     * @return the series info, or null if none exists
     */
    public VideoSeriesInfo get(String seriesId) {
        String where = T_videoSeries.ID + " = ?";
        Cursor cursor = mDb.query(T_videoSeries.TABLE_NAME, null, where, new String[]{seriesId}, null, null, null);
        VideoSeriesInfo videoSeries = null;
        if (cursor != null) {
            // If several rows share the id, only the first is mapped.
            if (cursor.moveToFirst()) {
                videoSeries = getVideoSeriesFromCursor(cursor);
            }
            cursor.close();
        }
        return videoSeries;
    }

    /**
     * 根据给定的ID判断是否存在
     *
     * @param seriesId
     * @return true if exist, false otherwise
     */
    public boolean exist(String seriesId) {
        String where = T_videoSeries.ID + " = ?";
        Cursor cursor = mDb.query(T_videoSeries.TABLE_NAME, null, where, new String[]{seriesId}, null, null, null);
        int totalCount = 0;

        if (cursor != null) {
            // Counts all matching rows; any count above zero means the id exists.
            totalCount = cursor.getCount();
        }

        cursor.close();
        return totalCount > 0;
    }

    /**
     * 更新课程信息
     *
     * @param videoSeries
     * @return true if the record was successfully updated, otherwise false
     */
    public boolean update(VideoSeriesInfo videoSeries) {

        String where = T_videoSeries.ID + " = ?";
        ContentValues values = initContentValues(videoSeries);
        // Matches on getSerid and rewrites only the non-null fields. It returns true when at least
        // one row changed.
        return mDb.update(T_videoSeries.TABLE_NAME, values, where, new String[]{videoSeries.getSerid()}) > 0;
    }
}
