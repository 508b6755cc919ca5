/*
 * Keeps a per-user log of favorite actions in the favorite_action_history table through the shared
 * RssDbAdapter, naming its columns by literal strings that must match the table the adapter
 * creates. One instance is built lazily by getInstance, and its constructor asks the adapter to
 * create that table. get returns all entries for an owner, insert writes one entry field by field,
 * and the delete methods remove one entry by id or clear the table.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssFavoriteActionHistory;

import java.util.ArrayList;
import java.util.List;

public class SqliteFavoriteActionHistoryDao {
	private static SqliteFavoriteActionHistoryDao mInstance;
	private RssDbAdapter mDbAdapter;

	/**
	 * Any exception from table creation is printed and swallowed, so the instance is still
	 * returned.
	 */
	private SqliteFavoriteActionHistoryDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db != null) {
			try {
				mDbAdapter.createFavoriteActionHistoryTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized SqliteFavoriteActionHistoryDao getInstance(
			Context context) {
		if (mInstance == null) {
			mInstance = new SqliteFavoriteActionHistoryDao(
					context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Returns every row whose owner equals username, in cursor order. A user with no rows gets an
	 * empty list; null comes back only when the database is not open or the query yields no
	 * cursor.
	 */
	public List<RssFavoriteActionHistory> get(String username) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			String where = "owner = ?";
			Cursor cursor = db.query(
					"favorite_action_history", null,
					where, new String[] { username }, null, null, null);

			if (cursor != null) {
				List<RssFavoriteActionHistory> favoriteActionHistories = new ArrayList<RssFavoriteActionHistory>();
				while (cursor.moveToNext()) {
					RssFavoriteActionHistory favoriteActionHistory = new RssFavoriteActionHistory();

					// Each getColumnIndex name must match a column of the table, and the typed
					// getter used (getLong, getInt or getString) follows the type of the matching
					// setter.
					favoriteActionHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
					favoriteActionHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
					favoriteActionHistory.setCataId(cursor.getString(cursor.getColumnIndex("cataid")));
					favoriteActionHistory.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
					favoriteActionHistory.setContentID(cursor.getString(cursor.getColumnIndex("contentID")));
					favoriteActionHistory.setCover(cursor.getString(cursor.getColumnIndex("cover")));
					favoriteActionHistory.setDxid(cursor.getString(cursor.getColumnIndex("dxid")));
					favoriteActionHistory.setInserttime(cursor.getInt(cursor.getColumnIndex("inserttime")));
					favoriteActionHistory.setLinkurl(cursor.getString(cursor.getColumnIndex("linkurl")));
					favoriteActionHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
					favoriteActionHistory.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
					favoriteActionHistory.setSsnum(cursor.getString(cursor.getColumnIndex("ssnum")));
					favoriteActionHistory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					
					favoriteActionHistories.add(favoriteActionHistory);
				}
				cursor.close();
				return favoriteActionHistories;
			}
		}
		return null;
	}

	public synchronized boolean insert(RssFavoriteActionHistory favoriteActionHistory) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			// The id is taken from the object rather than generated here, so delete(long) can
			// later find the entry by that same value.
			values.put("id",
					favoriteActionHistory.getId());
			values.put("action",
					favoriteActionHistory.getAction());
			values.put("cataid",
					favoriteActionHistory.getCataId());
			values.put("channel",
					favoriteActionHistory.getChannel());
			values.put("contentID",
					favoriteActionHistory.getContentID());
			values.put("cover",
					favoriteActionHistory.getCover());
			values.put("dxid",
					favoriteActionHistory.getDxid());
			values.put("inserttime",
					favoriteActionHistory.getInserttime());
			values.put("linkurl",
					favoriteActionHistory.getLinkurl());
			values.put("owner",
					favoriteActionHistory.getOwner());
			values.put("resourceType",
					favoriteActionHistory.getResourceType());
			values.put("ssnum",
					favoriteActionHistory.getSsnum());
			values.put("title",
					favoriteActionHistory.getTitle());
			
			// insert returns the row id, or -1 on error, so r > 0 reports a failed write as false.
			long r = db.insert("favorite_action_history", null, values);

			return r > 0;
		}

		return false;
	}

	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			int r = db.delete("favorite_action_history", null, null);
			// False for an empty table, because no rows were removed.
			return r > 0;
		}
		return false;
	}

	public synchronized boolean delete(long id) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String where = "id = ?";
			// Selection arguments are strings, so the numeric id is converted first; for example,
			// delete(42) binds "42" to the id placeholder.
			int r = db.delete("favorite_action_history", where,
					new String[] { String.valueOf(id) });
			return r > 0;
		}
		return false;
	}
}
