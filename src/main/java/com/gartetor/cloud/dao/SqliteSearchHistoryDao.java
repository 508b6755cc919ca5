/*
 * Stores and reads search-history rows (keyword, channel, count, search time) in an SQLite table
 * reached through a shared CloudDbAdapter. Callers get one process-wide instance from getInstance;
 * reads use the readable database and writes use the writable one. A row is identified by its
 * channel plus keyword pair: exist checks for that pair, update rewrites it, and the two-argument
 * delete removes it, so a caller can call exist first to choose between insert and update. Lists
 * come back newest first, and the query and write methods return null or false when the database
 * is not open.
 */
package com.gartetor.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.cloud.dao.CloudDbDescription.T_SearchHistory;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SqliteSearchHistoryDao {

	/**
	 * Created lazily on the first getInstance call; the synchronized getInstance keeps two threads
	 * from each building one.
	 */
	private static SqliteSearchHistoryDao mInstance;
	private CloudDbAdapter mDbAdapter;

	private SqliteSearchHistoryDao(Context context) {
		mDbAdapter = CloudDbAdapter.getInstance(context);
	}

	public synchronized static SqliteSearchHistoryDao getInstance(
			Context context) {
		if (mInstance == null) {
			// Keeps the application context rather than the caller's, since this instance lives as
			// long as the process.
			mInstance = new SqliteSearchHistoryDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * Returns every row, or null when the database is closed or the query yields no cursor; an
	 * empty table gives an empty list, not null.
	 */
	public List<SearchHistory> get() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		List<SearchHistory> searchHistorys = null;
		Cursor cursor = null;
		if (db.isOpen()) {
			// Descending time puts the latest search first: rows searched at 200 and 100 come back
			// as 200, then 100.
			String sortOrder = "searchTime desc";
			cursor = db.query(T_SearchHistory.TABLE_NAME, null, null, null,
					null, null, sortOrder);
			if (cursor != null) {
				searchHistorys = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
					searchHistorys.add(searchHistory);
				}
				cursor.close();
			}
		}
		return searchHistorys;
	}

	public List<SearchHistory> get(int channel) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		List<SearchHistory> searchHistorys = null;
		Cursor cursor = null;
		if (db.isOpen()) {
			String such = T_SearchHistory.CHANNEL + " = ?";
			// Selection arguments must be strings, so channel 3 is passed as "3".
			String[] condtionArgs = { String.valueOf(channel) };
			String sortOrder = "searchTime desc";
			cursor = db.query(T_SearchHistory.TABLE_NAME, null, such,
					condtionArgs, null, null, sortOrder);
			if (cursor != null) {
				searchHistorys = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory searchHistory = getSearchHistoryFormCursor(cursor);
					searchHistorys.add(searchHistory);
				}
				cursor.close();
			}
		}
		return searchHistorys;
	}

	/**
	 * Columns are looked up by name, so the table's column order does not matter; the cursor must
	 * already sit on a row.
	 */
	public SearchHistory getSearchHistoryFormCursor(Cursor cursor) {
		SearchHistory searchHistory = new SearchHistory();
		String keyword = cursor.getString(cursor
				.getColumnIndex(T_SearchHistory.KEY_WORD));
		searchHistory.setKeyword(keyword);
		int channel = cursor.getInt(cursor
				.getColumnIndex(T_SearchHistory.CHANNEL));
		searchHistory.setChannel(channel);
		int count = cursor.getInt(cursor.getColumnIndex(T_SearchHistory.COUNT));
		searchHistory.setCount(count);
		long searchTime = cursor.getLong(cursor
				.getColumnIndex(T_SearchHistory.SEARCH_TIME));
		searchHistory.setSearchTime(searchTime);
		return searchHistory;
	}

	public boolean exist(SearchHistory searchHistory) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		boolean exist = false;
		Cursor cursor = null;
		if (!db.isOpen()) {
			exist = false;
		} else {
			String such = T_SearchHistory.CHANNEL + " = ? and "
					+ T_SearchHistory.KEY_WORD + " = ?";
			String[] condtionArgs = { String.valueOf(searchHistory.getChannel()),
					searchHistory.getKeyword() };
			cursor = db.query(T_SearchHistory.TABLE_NAME, null, such,
					condtionArgs, null, null, null);
			if (cursor == null) {
				exist = false;
			} else {
				// Any match counts, so two rows with the same channel and keyword still give true.
				exist = cursor.getCount() > 0 ? true : false;
				cursor.close();
				cursor = null;
			}
		}
		return exist;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id yields
	 * true.
	 */
	public synchronized boolean insert(SearchHistory searchHistory) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(T_SearchHistory.KEY_WORD, searchHistory.getKeyword());
			values.put(T_SearchHistory.CHANNEL, searchHistory.getChannel());
			values.put(T_SearchHistory.COUNT, searchHistory.getCount());
			values.put(T_SearchHistory.SEARCH_TIME, searchHistory.getSearchTime());
			ret = db.insert(T_SearchHistory.TABLE_NAME, null, values) > 0;
		}
		return ret;
	}

	/**
	 * Every row matching the channel and keyword is rewritten; no match yields false, and in that
	 * case no row is written.
	 */
	public synchronized boolean update(SearchHistory searchHistory) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(T_SearchHistory.KEY_WORD, searchHistory.getKeyword());
			values.put(T_SearchHistory.CHANNEL, searchHistory.getChannel());
			values.put(T_SearchHistory.COUNT, searchHistory.getCount());
			values.put(T_SearchHistory.SEARCH_TIME, searchHistory.getSearchTime());
			String where = T_SearchHistory.CHANNEL + " = ? and "
					+ T_SearchHistory.KEY_WORD + " = ?";
			String[] whereArgs = { String.valueOf(searchHistory.getChannel()),
					searchHistory.getKeyword() };
			ret = db.update(T_SearchHistory.TABLE_NAME, values, where,
					whereArgs) > 0;
		}
		return ret;
	}

	/**
	 * Clears the whole table; an already empty table yields false because zero rows were removed.
	 */
	public synchronized boolean delete() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ret = db.delete(T_SearchHistory.TABLE_NAME, null, null) > 0;
		}
		return ret;
	}

	/**
	 * Channel is a long here; String.valueOf gives the same text as for an int of equal value, so
	 * it matches rows stored through insert.
	 */
	public synchronized boolean delete(long channel) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			String where = T_SearchHistory.CHANNEL + " = ?";
			String[] whereArgs = { String.valueOf(channel) };
			ret = db.delete(T_SearchHistory.TABLE_NAME, where, whereArgs) > 0;
		}
		return ret;
	}

	public synchronized boolean delete(long channel, String keyword) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			String where = T_SearchHistory.CHANNEL + " = ? and "
					+ T_SearchHistory.KEY_WORD + "=?";
			String[] whereArgs = { String.valueOf(channel), keyword };
			ret = db.delete(T_SearchHistory.TABLE_NAME, where, whereArgs) > 0;
		}
		return ret;
	}

}
