/*
 * Reads and writes rows of the book download assist table through one shared RssDbAdapter, mapping
 * each row's four columns (DX number, unit id, SSID and D) to a BookDownloadAssistInfo. The single
 * instance is created on the first getInstance call, which also asks the adapter to create the
 * table. Rows are found either by SSID or by DX number, while insertOrUpdate, update and delete
 * key on SSID only. get, getByDxNumber and getAll return null when nothing matches or the database
 * is not open; insert, update and the deletes report success as a boolean and lock the instance.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.BookDownloadAssistInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteBookDownloadAssistDao {

	private static SqliteBookDownloadAssistDao mInstance;
	private RssDbAdapter mDbAdapter;

	/**
	 * Table creation runs here once, on the writable database; any exception it throws is printed
	 * and the instance is still built.
	 */
	private SqliteBookDownloadAssistDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db != null) {
			try {
				mDbAdapter.createBookDownloadAssistTable(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so two threads calling at the same time cannot each build an instance and run
	 * table creation twice.
	 */
	public static synchronized SqliteBookDownloadAssistDao getInstance(
			Context context) {
		if (mInstance == null) {
			// Uses the application context so the long-lived singleton does not keep an Activity
			// or other short-lived Context alive.
			mInstance = new SqliteBookDownloadAssistDao(
					context.getApplicationContext());
		}
		return mInstance;
	}

	public void close() {
	}

	/**
	 * Returns the first row whose SSID equals ssid, or null when no row matches, the query yields
	 * no cursor, or the database is not open. For example, if two rows share an SSID, only the one
	 * the cursor yields first is returned.
	 */
	public BookDownloadAssistInfo get(String ssid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			String where = RSSDbDescription.T_BookDownloadAssist.SSID + " = ?";
			Cursor cursor = db.query(
					RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null,
					where,
					new String[] { ssid },
					null, null, null);

			if (cursor != null) {
				// An empty cursor is closed, and control falls through to return null rather than
				// an empty object.
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					BookDownloadAssistInfo downloadAssist = new BookDownloadAssistInfo();
					if (cursor.moveToFirst()) {
						downloadAssist
								.setDxNumber(cursor.getString(cursor
										.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.DX_NUMBER)));
						downloadAssist.setUnitid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.UNIT_ID)));
						downloadAssist.setSsid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.SSID)));
						downloadAssist.setD(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.D)));
					}
					cursor.close();
					return downloadAssist;
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as get, but it matches on the DX number column; a row found this way can still
	 * be updated or deleted only through its SSID.
	 */
	public BookDownloadAssistInfo getByDxNumber(String dxNumber) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			String where = RSSDbDescription.T_BookDownloadAssist.DX_NUMBER + " = ?";
			Cursor cursor = db.query(
					RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null,
					where,
					new String[] { dxNumber },
					null, null, null);

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					BookDownloadAssistInfo downloadAssist = new BookDownloadAssistInfo();
					if (cursor.moveToFirst()) {
						downloadAssist
								.setDxNumber(cursor.getString(cursor
										.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.DX_NUMBER)));
						downloadAssist.setUnitid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.UNIT_ID)));
						downloadAssist.setSsid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.SSID)));
						downloadAssist.setD(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.D)));
					}
					cursor.close();
					return downloadAssist;
				}
			}
		}
		return null;
	}

	/**
	 * Returns every row in cursor order, or null (not an empty list) when the table has no rows,
	 * so callers must check for null before iterating.
	 */
	public List<BookDownloadAssistInfo> getAll() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query(
					RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null,
					null,
					null,
					null, null, null);

			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					List<BookDownloadAssistInfo> downloadAssistInfos = new ArrayList<BookDownloadAssistInfo>();
					while (cursor.moveToNext()) {
						BookDownloadAssistInfo downloadAssist = new BookDownloadAssistInfo();
						downloadAssist
								.setDxNumber(cursor.getString(cursor
										.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.DX_NUMBER)));
						downloadAssist.setUnitid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.UNIT_ID)));
						downloadAssist.setSsid(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.SSID)));
						downloadAssist.setD(cursor.getString(cursor
								.getColumnIndex(RSSDbDescription.T_BookDownloadAssist.D)));
						
						
						downloadAssistInfos.add(downloadAssist);
					}
					cursor.close();
					return downloadAssistInfos;
				}
			}
		}
		return null;
	}
	
	/**
	 * Counts all rows with this SSID and closes the cursor before returning; true means at least
	 * one. insertOrUpdate uses this to choose between update and insert.
	 */
	public boolean exist(String ssid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		
		String where = RSSDbDescription.T_BookDownloadAssist.SSID + " = ?";
		Cursor cursor = db.query(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null, 
				where, new String[] { ssid }, null, null, null);
		if (cursor == null) {
			return false;
		}
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count > 0;
	}
	
	public boolean existDxNumber(String dxNumber) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		
		String where = RSSDbDescription.T_BookDownloadAssist.DX_NUMBER + " = ?";
		Cursor cursor = db.query(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null, 
				where, new String[] { dxNumber }, null, null, null);
		if (cursor == null) {
			return false;
		}
		
		int count = cursor.getCount();
		
		cursor.close();
		
		return count > 0;
	}

	/**
	 * SSID decides the path: an existing SSID rewrites all four columns of the matching rows, and
	 * a new one adds a row. The existence check and the write are two separate calls.
	 */
	public boolean insertOrUpdate(BookDownloadAssistInfo downloadAssist) {
		if (exist(downloadAssist.getSsid())) {
			return update(downloadAssist);
		} else {
			return insert(downloadAssist);
		}
	}
	
	public synchronized boolean insert(BookDownloadAssistInfo downloadAssist) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(RSSDbDescription.T_BookDownloadAssist.DX_NUMBER,
					downloadAssist.getDxNumber());
			values.put(RSSDbDescription.T_BookDownloadAssist.UNIT_ID,
					downloadAssist.getUnitid());
			values.put(RSSDbDescription.T_BookDownloadAssist.SSID,
					downloadAssist.getSsid());
			values.put(RSSDbDescription.T_BookDownloadAssist.D,
					downloadAssist.getD());

			// SQLiteDatabase.insert returns the new row id, or -1 on error, so r > 0 maps a failed
			// insert to false.
			long r = db.insert(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null, values);

			return r > 0;
		}

		return false;
	}

	public synchronized boolean update(BookDownloadAssistInfo downloadAssist) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String where = RSSDbDescription.T_BookDownloadAssist.SSID + " = ?";
			ContentValues values = new ContentValues();
			values.put(RSSDbDescription.T_BookDownloadAssist.DX_NUMBER,
					downloadAssist.getDxNumber());
			values.put(RSSDbDescription.T_BookDownloadAssist.UNIT_ID,
					downloadAssist.getUnitid());
			values.put(RSSDbDescription.T_BookDownloadAssist.SSID,
					downloadAssist.getSsid());
			values.put(RSSDbDescription.T_BookDownloadAssist.D,
					downloadAssist.getD());

			// update returns the number of rows changed; if several rows share the SSID, all of
			// them receive the same values and r counts each one.
			int r = db.update(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, values, where,
					new String[] { downloadAssist.getSsid() });
			return r > 0;
		}
		return false;
	}
	
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			// Returns false for a table that is already empty, because zero rows were deleted,
			// even though nothing went wrong.
			int r = db.delete(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, null, null);
			return r > 0;
		}
		return false;
	}

	public synchronized boolean delete(String ssid) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String where = RSSDbDescription.T_BookDownloadAssist.SSID + " = ?";
			// True only if at least one row with this SSID existed and was removed.
			int r = db.delete(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME, where, new String[] { ssid });
			return r > 0;
		}
		return false;
	}

}
