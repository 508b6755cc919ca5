/*
 * Stores and reads feedback messages in the SQLite table tb_feedback through a DatabaseHelper
 * created once per instance. insert writes a new row unless a row with the same positive id is
 * already stored, update rewrites every column of the row matched by _id, and the two finders map
 * cursor rows back into FeedbackMessage objects column by column. Rows thus carry two keys: id,
 * which insert and findFeedbackMessageById use for lookup, and _id, which update matches on. The
 * finders catch and print any exception, returning null or the rows mapped so far instead of
 * throwing.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

public class SqliteFeedbackDao {

	/**
	 * Created in the constructor; each method asks it for a database handle on every call rather
	 * than keeping one open.
	 */
	private DatabaseHelper mOpenHelper;

	public SqliteFeedbackDao(Context context) {
		mOpenHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns 0 when the message is null or already stored, otherwise the value of
	 * SQLiteDatabase.insert cast to int, which is the new row ID or -1 on failure. Example: a
	 * message with id 42 whose row exists returns 0 without writing, while one with id 0 skips the
	 * lookup and is inserted each time it is passed in.
	 */
	public int insert(FeedbackMessage feedbackMessage) {
		int row_id = 0;
		if (null != feedbackMessage) {
			// Only positive ids are checked, so rows with an id of 0 or below can be added more
			// than once.
			if (feedbackMessage.getId() > 0) {
				FeedbackMessage findInfo = findFeedbackMessageById(feedbackMessage
						.getId());
				if (null != findInfo) {
					return row_id;
				}
			}
			// Every column except _id is filled from the message's getters; update writes the same
			// set of columns.
			ContentValues cv = new ContentValues();
			cv.put("id", feedbackMessage.getId());
			cv.put("message_type",
					feedbackMessage.getMessageType());
			cv.put("media_type",
					feedbackMessage.getMediaType());
			cv.put("content",
					feedbackMessage.getContent());
			cv.put("image_url",
					feedbackMessage.getImageUrl());
			cv.put("image_name",
					feedbackMessage.getImageName());
			cv.put("owner", feedbackMessage.getOwner());
			cv.put("school_id",
					feedbackMessage.getSchoolId());
			cv.put("time", feedbackMessage.getTime());
			cv.put("state", feedbackMessage.getState());
			cv.put("sign", feedbackMessage.getSign());
			cv.put("info", feedbackMessage.getInfo());
			// "id" is the null-column hack, which SQLite uses only when the values are empty, and
			// here they never are.
			row_id = (int) mOpenHelper.getWritableDatabase().insert(
					"tb_feedback", "id",
					cv);
		}
		return row_id;
	}

	/**
	 * Rows are matched on _id rather than id, so the message should carry the _id read back by a
	 * finder; the result is the count of rows changed, 0 when none match. A null message throws
	 * NullPointerException at the first getter.
	 */
	public int update(FeedbackMessage feedbackMessage) {

		ContentValues cv = new ContentValues();
		cv.put("id", feedbackMessage.getId());
		cv.put("message_type",
				feedbackMessage.getMessageType());
		cv.put("media_type",
				feedbackMessage.getMediaType());
		cv.put("content", feedbackMessage.getContent());
		cv.put("image_url",
				feedbackMessage.getImageUrl());
		cv.put("image_name",
				feedbackMessage.getImageName());
		cv.put("owner", feedbackMessage.getOwner());
		cv.put("school_id",
				feedbackMessage.getSchoolId());
		cv.put("time", feedbackMessage.getTime());
		cv.put("state", feedbackMessage.getState());
		cv.put("sign", feedbackMessage.getSign());
		cv.put("info", feedbackMessage.getInfo());
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int update_size = db.update("tb_feedback", cv, "_id = ?",
				new String[] { feedbackMessage.get_id() + "" });
		return update_size;
	}

	/**
	 * Returns only the first matching row, even if several share the id, and null when none match
	 * or an exception occurs.
	 */
	public FeedbackMessage findFeedbackMessageById(int id) {
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			Cursor cursor = db.query("tb_feedback",
					FeedbackData.FeedbackMetaData.PROJECTION, "id = ? ",
					new String[] { String.valueOf(id) }, null, null, null);
			if (cursor.moveToNext()) {
				FeedbackMessage fm = new FeedbackMessage();
				fm.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				fm.setId(cursor
						.getInt(cursor
								.getColumnIndex("id")));
				fm.setMessageType(cursor
						.getInt(cursor
								.getColumnIndex("message_type")));
				fm.setMediaType(cursor
						.getInt(cursor
								.getColumnIndex("media_type")));
				fm.setContent(cursor
						.getString(cursor
								.getColumnIndex("content")));
				fm.setImageUrl(cursor
						.getString(cursor
								.getColumnIndex("image_url")));
				fm.setImageName(cursor
						.getString(cursor
								.getColumnIndex("image_name")));
				fm.setOwner(cursor
						.getString(cursor
								.getColumnIndex("owner")));
				fm.setSchoolId(cursor
						.getInt(cursor
								.getColumnIndex("school_id")));
				fm.setTime(cursor
						.getLong(cursor
								.getColumnIndex("time")));
				fm.setState(cursor
						.getInt(cursor
								.getColumnIndex("state")));
				fm.setSign(cursor
						.getInt(cursor
								.getColumnIndex("sign")));
				fm.setInfo(cursor
						.getString(cursor
								.getColumnIndex("info")));
				cursor.close();
				return fm;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<FeedbackMessage> findAllFeedbackMessage(int school_id,
			String owner) {
		List<FeedbackMessage> routeList = new ArrayList<FeedbackMessage>();
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			// AND binds tighter than OR, so this reads (school_id = ? AND owner = ?) OR id = -1:
			// rows whose id is -1 come back for every school and owner. Results are sorted by _id
			// ascending.
			Cursor cursor = db.query(
					"tb_feedback",
					FeedbackData.FeedbackMetaData.PROJECTION,
					"school_id = ? AND owner = ? OR id = -1 ",
					new String[] { String.valueOf(school_id), owner }, null, null,
					"_id ASC");
			// Each row is mapped exactly as in findFeedbackMessageById; if an exception occurs
			// partway, the list keeps the rows already added.
			while (cursor.moveToNext()) {
				FeedbackMessage fm = new FeedbackMessage();
				fm.set_id(cursor.getInt(cursor
						.getColumnIndex("_id")));
				fm.setId(cursor
						.getInt(cursor
								.getColumnIndex("id")));
				fm.setMessageType(cursor
						.getInt(cursor
								.getColumnIndex("message_type")));
				fm.setMediaType(cursor
						.getInt(cursor
								.getColumnIndex("media_type")));
				fm.setContent(cursor
						.getString(cursor
								.getColumnIndex("content")));
				fm.setImageUrl(cursor
						.getString(cursor
								.getColumnIndex("image_url")));
				fm.setImageName(cursor
						.getString(cursor
								.getColumnIndex("image_name")));
				fm.setOwner(cursor
						.getString(cursor
								.getColumnIndex("owner")));
				fm.setSchoolId(cursor
						.getInt(cursor
								.getColumnIndex("school_id")));
				fm.setTime(cursor
						.getLong(cursor
								.getColumnIndex("time")));
				fm.setState(cursor
						.getInt(cursor
								.getColumnIndex("state")));
				fm.setSign(cursor
						.getInt(cursor
								.getColumnIndex("sign")));
				fm.setInfo(cursor
						.getString(cursor
								.getColumnIndex("info")));
				routeList.add(fm);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return routeList;
	}

}
