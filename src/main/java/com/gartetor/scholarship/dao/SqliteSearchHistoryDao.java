/*
 * Stores and reads keyword search history in a SQLite table through a single shared instance. Each
 * row is keyed by the channel plus keyword pair: exist, update and the two-argument delete all
 * match on that pair, while the read and the other delete methods filter by channel alone or not
 * at all. Writes go through the adapter's writable database and reads through its readable one.
 * Each method first checks that the database is open and returns null or false when it is not.
 */
package com.gartetor.scholarship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.dao.ScholarshipDbDescription.T_SearchHistory;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史素材dao；
 * 
 */
public class SqliteSearchHistoryDao {
	
	/**
	 * Shared adapter that supplies the database for every query and write in this class.
	 */
	private ScholarshipDbAdapter mDbAdapter;
	
	/**
	 * Set once by getInstance and reused for the life of the process.
	 */
	private static SqliteSearchHistoryDao mInstance;
	
	/**
	 * Creates the search-history table when the instance is built. Any exception is only printed,
	 * so the instance is still returned and later queries depend on the table already existing.
	 */
	private SqliteSearchHistoryDao(Context context) {
		mDbAdapter = ScholarshipDbAdapter.getInstance(context);
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		try {
			mDbAdapter.createSearchHistoryTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. It passes the
	 * application context to the constructor rather than the caller's context.
	 */
	public static synchronized SqliteSearchHistoryDao getInstance(Context context) {
		if(mInstance == null){
			mInstance = new SqliteSearchHistoryDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * Returns every row, newest first. It returns null if the database is not open or the cursor
	 * is null, and an empty list if the table has no rows.
	 */
	public List<SearchHistory> get() {
		List<SearchHistory> list = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
       		String orderBy = T_SearchHistory.SEARCH_TIME + " desc";
			Cursor cursor = db.query(T_SearchHistory.TABLE_NAME,
					null, null, null, null, null, orderBy);
			if (cursor != null) {
				list = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory object = getSearchHistoryFormCursor(cursor);
					list.add(object);
				}
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same as get() but limited to one channel. For example, channel 3 is bound as the string "3"
	 * against the channel column.
	 */
	public List<SearchHistory> get(int channel) {
		List<SearchHistory> list = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			String selection = T_SearchHistory.CHANNEL + " = ?";
       		String orderBy = T_SearchHistory.SEARCH_TIME + " desc";
			Cursor cursor = db.query(T_SearchHistory.TABLE_NAME,
					null, selection, new String[]{String.valueOf(channel)}, null, null, orderBy);
			if (cursor != null) {
				list = new ArrayList<SearchHistory>();
				while (cursor.moveToNext()) {
					SearchHistory object = getSearchHistoryFormCursor(cursor);
					list.add(object);
				}
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Reads the row the cursor currently points at. The cursor must already be moved onto a row,
	 * and its query must include all four columns; the null projection used here selects every
	 * column.
	 */
	public SearchHistory getSearchHistoryFormCursor(Cursor cursor) {
		SearchHistory object = new SearchHistory();
		object.setKeyword(cursor.getString(cursor.getColumnIndex(T_SearchHistory.KEY_WORD)));
		object.setChannel(cursor.getInt(cursor.getColumnIndex(T_SearchHistory.CHANNEL)));
		object.setCount(cursor.getInt(cursor.getColumnIndex(T_SearchHistory.COUNT)));
		object.setSearchTime(cursor.getLong(cursor.getColumnIndex(T_SearchHistory.SEARCH_TIME)));
		return object;
	}
	
	/**
	 * Checks for a row with the same channel and keyword, which is the same pair that update
	 * matches on. It returns false when the database is closed or the cursor is null.
	 */
	public boolean exist(SearchHistory object) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()){
			return false;
		}
        String selection = T_SearchHistory.CHANNEL + " = ? and " + T_SearchHistory.KEY_WORD + " = ?";
        Cursor cursor = db.query(T_SearchHistory.TABLE_NAME, null, selection,
				new String[] { String.valueOf(object.getChannel()),
						object.getKeyword() }, null, null, null);
		if (cursor == null) {
			return false;
		} else {
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		}
	}
	
	/**
	 * Writes all four fields as a new row without checking for an existing one, so exist can be
	 * used first to choose between insert and update.
	 */
	public synchronized boolean insert(SearchHistory object) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			ContentValues cv = new ContentValues();
			cv.put(T_SearchHistory.KEY_WORD, object.getKeyword());
			cv.put(T_SearchHistory.CHANNEL, object.getChannel());
			cv.put(T_SearchHistory.COUNT, object.getCount());
			cv.put(T_SearchHistory.SEARCH_TIME, object.getSearchTime());
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success.
			if (db.insert(T_SearchHistory.TABLE_NAME, null, cv) > 0) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites the count and time of rows matching the object's channel and keyword. It returns
	 * true only if at least one row changed.
	 */
	public synchronized boolean update(SearchHistory object) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			ContentValues cv = new ContentValues();
			cv.put(T_SearchHistory.KEY_WORD, object.getKeyword());
			cv.put(T_SearchHistory.CHANNEL, object.getChannel());
			cv.put(T_SearchHistory.COUNT, object.getCount());
			cv.put(T_SearchHistory.SEARCH_TIME, object.getSearchTime());
			String where = T_SearchHistory.CHANNEL + " = ? and " + T_SearchHistory.KEY_WORD + " = ?";
			if (db.update(T_SearchHistory.TABLE_NAME, cv, where,
					new String[] { String.valueOf(object.getChannel()), object.getKeyword()}) > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Clears the whole table. It returns false when the table was already empty, because zero rows
	 * were deleted.
	 */
	public synchronized boolean delete() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			if (db.delete(T_SearchHistory.TABLE_NAME, null, null) > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes every row for one channel. The long channel is converted to a string so it can be
	 * bound.
	 */
	public synchronized boolean delete(long channel) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			String where = T_SearchHistory.CHANNEL + " = ?";
			if (db.delete(T_SearchHistory.TABLE_NAME, where, new String[]{String.valueOf(channel)}) > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Removes one keyword from one channel, using the same match as update.
	 */
	public synchronized boolean delete(long channel, String keyword) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()){
			String where = T_SearchHistory.CHANNEL + " = ?" + " and " + T_SearchHistory.KEY_WORD + "=?";
			if (db.delete(T_SearchHistory.TABLE_NAME, where, new String[]{String.valueOf(channel), keyword}) > 0) {
				result = true;
			}
		}
		return result;
	}

}
