/*
 * Reads and writes the video_category table through one shared instance, which opens a writable
 * database on first request and keeps it open. Inserts turn beans into ContentValues, and every
 * fetch method rebuilds beans from cursor rows with getCategoryBeanFromCursor. The writing methods
 * are synchronized on the instance; the fetch methods are not.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.database.SSVideoDbDescription.T_videoCategory;

import java.sql.SQLException;
import java.util.LinkedList;

/**
 * 访问视频分类信息接口
 */
public class SqliteCategoryDao {

	private SQLiteDatabase mDb;

	private SSVideoDatabaseAdapter mDbAdapter;

	private static SqliteCategoryDao mInstance;

	/**
	 * If open throws, the exception is only printed and mDb stays null.
	 */
	private SqliteCategoryDao(Context context) {
		mDbAdapter = new SSVideoDatabaseAdapter(context);
		try {
			mDb = mDbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static SqliteCategoryDao getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context rather than the caller's, so the single instance does
			// not hold on to an Activity.
			mInstance = new SqliteCategoryDao(context.getApplicationContext());
		}
		return mInstance;

	}

	public synchronized long insert(SSVideoCategoryBean cateBean) {
		// Returns the new row id, or -1 when SQLite rejects the row, e.g. for a category_id that
		// already exists; the nullColumnHack lets a bean with both fields null still insert a row.
		return mDb.insert(T_videoCategory.TABLE_NAME,
				T_videoCategory.CATEGORY_ID, initContentValues(cateBean));
	}

	public ContentValues initContentValues(SSVideoCategoryBean categoryBean) {
		ContentValues values = new ContentValues();
		// Null fields are left out, so those columns take the table default instead of being
		// written from the bean.
		if (categoryBean.getStrCateId() != null) {
			values.put(T_videoCategory.CATEGORY_ID,
					categoryBean.getStrCateId());
		}
		if (categoryBean.getStrCateName() != null) {
			values.put(T_videoCategory.CATEGORY_NAME,
					categoryBean.getStrCateName());
		}
		return values;
	}

	public synchronized boolean deleteAll() {
		// True only when at least one row was removed.
		return (mDb.delete(T_videoCategory.TABLE_NAME, null, null) > 0);
	}

	/**
	 * 根据分类id删除分类
	 * 
	 * @param categoryId
	 *            分类id
	 */
	public synchronized boolean deleteById(String categoryId) {
		String where = T_videoCategory.CATEGORY_ID + " = ?";
		return (mDb.delete(T_videoCategory.TABLE_NAME, where,
				new String[] { categoryId }) > 0);
	}

	public LinkedList<SSVideoCategoryBean> fetchAll() {
		Cursor cursor = mDb.query(T_videoCategory.TABLE_NAME, null, null, null,
				null, null, null);
		LinkedList<SSVideoCategoryBean> localVideo = null;
		if (cursor != null) {
			localVideo = new LinkedList<SSVideoCategoryBean>();

			while (cursor.moveToNext()) {
				// addFirst reverses the cursor order, so the last row read ends up at the head of
				// the list; the list is null only when the cursor is null.
				localVideo.addFirst(getCategoryBeanFromCursor(cursor));
			}
			cursor.close();
		}
		return localVideo;
	}

	public SSVideoCategoryBean getCategoryBeanFromCursor(Cursor cursor) {

		SSVideoCategoryBean categoryBean = new SSVideoCategoryBean();
		categoryBean.setStrCateId(cursor.getString(cursor
				.getColumnIndex(T_videoCategory.CATEGORY_ID)));
		categoryBean.setStrCateName(cursor.getString(cursor
				.getColumnIndex(T_videoCategory.CATEGORY_NAME)));

		return categoryBean;

	}

	/**
	 * 根据主键值返回相应的值
	 * 
	 * @param cateId
	 *            主键值
	 */
	public SSVideoCategoryBean fetchById(String cateId) throws SQLException {
		SSVideoCategoryBean categoryBean = null;
		String where = T_videoCategory.CATEGORY_ID + " = ?";
		Cursor cursor = mDb.query(T_videoCategory.TABLE_NAME, null, where,
				new String[] { cateId }, null, null, null);
		if (cursor != null) {

			// Only the first matching row is used; when nothing matches, the result is null.
			if (cursor.moveToFirst()) {
				categoryBean = getCategoryBeanFromCursor(cursor);
			}
			cursor.close();
		}
		return categoryBean;
	}

	/**
	 * 根据分类名称返回相应的分类
	 * 
	 * @param cateName
	 *            分类名称
	 */
	public LinkedList<SSVideoCategoryBean> fetchByName(String cateName)
			throws SQLException {
		String where = T_videoCategory.CATEGORY_NAME + " = ?";
		Cursor cursor = mDb.query(T_videoCategory.TABLE_NAME, null, where,
				new String[] { cateName }, null, null, null);
		LinkedList<SSVideoCategoryBean> categoryBean = new LinkedList<SSVideoCategoryBean>();
		// Returns an empty list when no category has that name; several rows with the same name
		// are all kept, in reverse cursor order.
		while (cursor.moveToNext()) {
			categoryBean.addFirst(getCategoryBeanFromCursor(cursor));
		}
		cursor.close();
		return categoryBean;
	}

}
