/*
 * Reads, counts, inserts and deletes rows of the feedBackMessage SQLite table, mapping each row to
 * and from a FeedbackMessage object. One shared instance wraps an RssDbAdapter taken from the
 * application context, and each method asks that adapter for a readable or writable database,
 * giving null, false or 0 when it is not open. Most queries filter by schoolId and an owner clause
 * in which rows with no owner match any owner. Guest queries instead match owner 'guest' with
 * schoolId equal to the argument or at most 0. Read methods turn cursor rows into messages through
 * getFeedBackMessageFromCursor and close the cursor, except getCursorByTypeAndOwner, which returns
 * it open.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 事例： SqliteFeedbackMessageDao dao =
 * SqliteFeedbackMessageDao.getInstance(this);
* Description: 数据访问FeedbackMessage类
*/
public class SqliteFeedbackMessageDao {
	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static SqliteFeedbackMessageDao mInstance;
	private RssDbAdapter mDbAdapter;

	private SqliteFeedbackMessageDao(Context context) {
		this.mDbAdapter = RssDbAdapter.getInstance(context);
	}

	/**
	 * Synchronized so two threads cannot each create an instance; the application context is
	 * stored so the long-lived instance does not hold on to the caller's Activity.
	 */
	public synchronized static SqliteFeedbackMessageDao getInstance(
			Context context) {
		if (mInstance == null) {
			mInstance = new SqliteFeedbackMessageDao(
					context.getApplicationContext());
		}
		return mInstance;
	}
	
	public List<FeedbackMessage> getAll() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// Null here means the database is not open, while an empty list means the query failed or
		// found no rows; callers have to handle both.
		if (!db.isOpen()) {
			return null;
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		Cursor cursor = null;
		try {
			// No selection or ordering, so every column of every row comes back in SQLite's
			// default order.
			cursor = db.query("feedBackMessage", null, null, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
		    cursor.close();
			return list;
		}
		FeedbackMessage msg;
		while (cursor.moveToNext()) {
			msg = getFeedBackMessageFromCursor(cursor);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	public List<FeedbackMessage> getByOwner(int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		Cursor cursor = null;
		// The owner is escaped with sqlEscapeString and written into the SQL text rather than
		// bound. For owner "bob" the clause is owner = 'bob' or owner is null, so rows without an
		// owner are included; a null owner matches only ownerless rows.
		String value =  owner == null ? "owner is null" :"owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		// The parentheses keep the owner clause's or from escaping the schoolId test.
		String where = "schoolId = ? and (" + value + ")";
		try {
			cursor = db.query("feedBackMessage", null, where, new String[] {String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		FeedbackMessage msg;
		while (cursor.moveToNext()) {
			msg = getFeedBackMessageFromCursor(cursor);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	public List<FeedbackMessage> getByTypeAndOwner(int[] messageTypes,
			int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		Cursor cursor = null;
		String value = owner == null ? "owner is null" :"owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		// One placeholder per type joined by or. For types {2, 5} and schoolId 7 the where is
		// (messageType = ? or messageType = ? ) and schoolId = ? and (...), with arguments "2",
		// "5", "7". The count of placeholders matches the arguments only when at least one type is
		// passed.
		String resTypeStr = "messageType = ? ";
		for (int i = 1; i < messageTypes.length; i++) {
			resTypeStr += "or messageType = ? ";
		}
		String where = "(" + resTypeStr + ") and schoolId = ? and ("
				+ value + ")";
		String[] arg = new String[messageTypes.length + 1];
		for (int i = 0; i < messageTypes.length; i++) {
			arg[i] = String.valueOf(messageTypes[i]);
		}
		// schoolId goes last because its placeholder follows all the type placeholders.
		arg[arg.length - 1] = String.valueOf(schoolId);
		try {
			cursor = db.query("feedBackMessage", null, where, arg, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		FeedbackMessage msg;
		while (cursor.moveToNext()) {
			msg = getFeedBackMessageFromCursor(cursor);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	public List<FeedbackMessage> getGuestFeedBackMessages(int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		Cursor cursor = null;
		// Rows whose schoolId is 0 or negative count for every school; for schoolId 3 this matches
		// guest rows with schoolId 3, 0 or -1.
		String value = "schoolId = ? or schoolId<=0";
		String where = "(" + value + ") and owner = 'guest'";

		try {
			cursor = db.query("feedBackMessage", null, where, new String[] {String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		FeedbackMessage msg;
		while (cursor.moveToNext()) {
			msg = getFeedBackMessageFromCursor(cursor);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	public List<FeedbackMessage> getGuestFeedBackMessagesByType(
			int[] messageTypes, int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		Cursor cursor = null;
		String value = "schoolId = ? or schoolId<=0";
		String resTypeStr = "messageType = ? ";
		for (int i = 1; i < messageTypes.length; i++) {
			resTypeStr += "or messageType = ? ";
		}

		// The only bound value after the types is schoolId, so it again takes the last argument
		// slot.
		String where = "(" + resTypeStr + ") and (" + value + ") and owner = 'guest'";
		String[] arg = new String[messageTypes.length + 1];
		for (int i = 0; i < messageTypes.length; i++) {
			arg[i] = String.valueOf(messageTypes[i]);
		}
		arg[arg.length - 1] = String.valueOf(schoolId);
		try {
			cursor = db.query("feedBackMessage", null, where, arg, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return list;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		FeedbackMessage msg;
		while (cursor.moveToNext()) {
			msg = getFeedBackMessageFromCursor(cursor);
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns null if the database is closed, the query fails or nothing matches; if several rows
	 * match, only the first is returned.
	 */
	public FeedbackMessage getFeedBackMessage(String id, int schoolId,
			String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String value = owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		String where = "id = ? and schoolId = ? and (" + value + ")";
		Cursor cursor = null;
		try {
			cursor = db.query("feedBackMessage", null, where, new String[] {id, String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			FeedbackMessage msg = null;
			if (cursor.moveToFirst()) {
				msg = getFeedBackMessageFromCursor(cursor);
			}
			cursor.close();
			return msg;
		}
	}

	/**
	 * The cursor must already be on a row. Columns are found by name, and a null cursor gives
	 * null. The id is read as an int even though lookups pass it as a String.
	 */
	public FeedbackMessage getFeedBackMessageFromCursor(Cursor cursor) {
		FeedbackMessage msg = null;
		if (cursor != null) {
			msg = new FeedbackMessage();
			msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			msg.setMessageType(cursor.getInt(cursor.getColumnIndex("messageType")));
			msg.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
			msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msg.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
			msg.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			msg.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolId")));
			msg.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		}
		return msg;
	}

	/**
	 * The caller owns the returned cursor and must close it; null means a closed database or a
	 * failed query.
	 */
	public Cursor getCursorByTypeAndOwner(int messageType, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String value = owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		String where = "messageType = ? and schoolId = ? and ("
				+ value + ")";
		Cursor cursor = null;
		try {
			cursor = db.query("feedBackMessage", null, where, new String[] {String.valueOf(messageType), String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * True when at least one row matches the same id, school and owner rule as getFeedBackMessage,
	 * so an ownerless row with that id also counts.
	 */
	public synchronized boolean exist(String id, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String value = owner == null ? "owner is null" : "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";

		String where = "id = ? and schoolId = ? and (" + value + ")";
		Cursor cursor = null;
		try {
			cursor = db.query("feedBackMessage", null, where, new String[] {id, String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if (cursor == null) {
			return false;
		} else {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Removes every row, but the result is false in every case, so it cannot signal success;
	 * deleteAll reports whether rows were removed.
	 */
	public synchronized boolean delete() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String sql = "delete from feedBackMessage";
		db.execSQL(sql);
		return false;
	}

	/**
	 * Column names here must match the ones read back in getFeedBackMessageFromCursor.
	 */
	private ContentValues initValues(FeedbackMessage msg) {
		ContentValues values  = new ContentValues();

		values.put("id", msg.getId());
		values.put("messageType", msg.getMessageType());
		values.put("mediaType", msg.getMediaType());
		values.put("content", msg.getContent());
		values.put("imageUrl", msg.getImageUrl());
		values.put("owner", msg.getOwner());
		values.put("schoolId", msg.getSchoolId());
		values.put("time", msg.getTime());
		return values;
	}

	public synchronized boolean insert(FeedbackMessage msg) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
		    ContentValues values = initValues(msg);
		    try {
			// SQLiteDatabase.insert returns the new row ID or -1 on error, so only a positive ID
			// gives true.
			ret = db.insert("feedBackMessage", null, values) > 0;
		    } catch (Exception e) {
			ret = false;
                        e.printStackTrace();
		    }
		}
		return ret;
	}

	public int getCount(int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		String value = owner == null ? "owner is null" :"owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		// schoolId is an int and is written straight into the SQL, while owner is escaped. The
		// count includes ownerless rows, as in getByOwner, and stays 0 if the query fails or the
		// database is closed.
		String sql = "select count(*) " + " from feedBackMessage"
				+ " where schoolId"
				+ " = " + schoolId + " and (" + value + ")";
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
	
	public synchronized boolean delete(String id, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		// Unlike the read methods, no or owner is null is added, so only rows owned by exactly
		// this owner are deleted, or only ownerless rows when owner is null. That single condition
		// needs no parentheses.
		String value = owner == null ? "owner is null" :"owner = " + DatabaseUtils.sqlEscapeString(owner) + " ";
		String where = "id = ? and schoolId = ? and "
				+ value;
		boolean ret = false;
		try {
			ret = db.delete("feedBackMessage", where, new String[] {id, String.valueOf(schoolId)}) >0;
		} catch (Exception e) {
			ret = false;
            e.printStackTrace();
		}
		return ret;
	}

	public synchronized boolean deleteByOwner(int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		String value = owner == null ? "owner is null" :  "owner = " + DatabaseUtils.sqlEscapeString(owner) + " ";

		String where = "schoolId = ? and " + value;
		// No try/catch here, so a database exception reaches the caller instead of turning into
		// false.
		return db.delete("feedBackMessage", where, new String[] {String.valueOf(schoolId)}) >0;
	}

	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean ret = false;
		try {
			// A null where clause deletes every row; the affected-row count makes the result true
			// only if at least one row was removed.
			ret = db.delete("feedBackMessage", null, null) > 0;
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

}
