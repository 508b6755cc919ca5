/*
 * Stores OPDS login records (uuid, username, password, main URL) in one SQLite table and reads
 * them back. The constructor opens the database once through OpdsDbAdapter using the application
 * context, and every method runs its query on that shared mDb handle. Each query method first
 * checks mDb.isOpen() and, if it is closed, returns false, 0 or null instead of querying.
 * getInstance hands out one shared object, and close clears that object so the next getInstance
 * call opens the database again.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteLibraryLoginInfoDao {
	/**
	 * Shared object returned by getInstance; it stays null until the first call and is reset to
	 * null by close on that same object.
	 */
	private static SqliteLibraryLoginInfoDao mInstance = null;

	/**
	 * Owns the database connection; close goes through this adapter, not through mDb directly.
	 */
	private OpdsDbAdapter mDbAdapter = null;

	/**
	 * Handle returned by mDbAdapter.open(), used by every query; it stays null if open throws
	 * SQLException.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Creates the object on first use and returns the same one afterwards until close clears it.
	 */
	public static SqliteLibraryLoginInfoDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteLibraryLoginInfoDao(context);
		}
		return mInstance;
	}

	/**
	 * Uses the application context, so the adapter does not hold on to the calling Activity or
	 * Service.
	 */
	public SqliteLibraryLoginInfoDao(Context ctx) {
		mDbAdapter = new OpdsDbAdapter(ctx.getApplicationContext());
		try {
			mDb = mDbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the database is closed, an empty list when the table has no rows, and
	 * otherwise one OpdsLoginInfo per row.
	 */
	public List<OpdsLoginInfo> getAll() {
		List<OpdsLoginInfo> list = null;
		if (mDb.isOpen()) {
			list = new ArrayList<OpdsLoginInfo>();
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			// The uuid column is sorted descending by its stored value, so for text uuids "b"
			// comes before "a".
			String orderBy = " " + OPDSDbDescription.T_LibraryLoginInfo.UUID + " desc";
			Cursor c = mDb.query(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, columns,
					selection, selectionArgs, groupBy, having, orderBy);
			if (null == c) {
				return list;
			}
			if (0 == c.getCount()) {
				c.close();
				return list;
			}
			while (c.moveToNext()) {
				OpdsLoginInfo library = new OpdsLoginInfo();
				library.setUuid(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.UUID)));
				library.setUsername(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.USERNAME)));
				library.setPassword(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.PASSWORD)));
				library.setMainUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.MAIN)));
				list.add(library);
			}
			c.close();
		}
		return list;
	}

	/**
	 * Returns null when the database is closed or no row has this uuid.
	 */
	public OpdsLoginInfo get(String uuid) {
		OpdsLoginInfo library = null;
		if (mDb.isOpen()) {
			String[] columns = null;
			String selection = OPDSDbDescription.T_LibraryLoginInfo.UUID + " = ?";
			// String.valueOf turns a null uuid into the text "null", so a null argument matches
			// only a row whose uuid is literally "null".
			String[] selectionArgs = new String[] { String.valueOf(uuid) };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor c = mDb.query(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, columns,
					selection, selectionArgs, groupBy, having, orderBy);
			if (null == c) {
				return library;
			}
			if (0 == c.getCount()) {
				c.close();
				return library;
			}
			library = new OpdsLoginInfo();
			// Only the first matching row is read if several rows share the uuid.
			if (c.moveToFirst()) {
				library.setUuid(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.UUID)));
				library.setUsername(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.USERNAME)));
				library.setPassword(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.PASSWORD)));
				library.setMainUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_LibraryLoginInfo.MAIN)));
			}
			c.close();
		}
		return library;
	}

	/**
	 * Loads every row with all columns and takes the cursor's row count; it returns 0 when the
	 * database is closed or the cursor is null.
	 */
	public int getCount() {
		int count = 0;
		if (mDb.isOpen()) {
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor cursor = mDb.query(
					OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME,
					columns,
					selection,
					selectionArgs,
					groupBy,
					having,
					orderBy);
			if (null != cursor) {
				count = cursor.getCount();
				cursor.close();
			}
		}
		return count;
	}
	/**
	 * True when at least one row has this uuid; false when none does or the database is closed.
	 */
	public boolean exist(String uuid) {
		if (!mDb.isOpen()) {
			return false;
		}
		String[] columns = null;
		String selection = OPDSDbDescription.T_LibraryLoginInfo.UUID + " = ?";
		String[] selectionArgs = new String[] { String.valueOf(uuid) };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor c = mDb.query(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		if (null == c) {
			return false;
		}
		int count = c.getCount();
		c.close();
		return (count > 0);
	}

	/**
	 * The row is found by uuid and its username, password and main URL are overwritten; the uuid
	 * itself is never changed. It returns false when no row matched.
	 */
	public boolean update(OpdsLoginInfo library) {
		if (!mDb.isOpen()) {
			return false;
		}
		String whereClause = OPDSDbDescription.T_LibraryLoginInfo.UUID + " = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.USERNAME, library.getUsername());
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.PASSWORD, library.getPassword());
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.MAIN, library.getMainUrl());
		int count = mDb.update(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, initialValues,
				whereClause, new String[] { String.valueOf(library.getUuid()) });
		return (count > 0);
	}

	/**
	 * When the database is closed, exist returns false and insert then also returns false, so the
	 * result is false either way.
	 */
	public boolean insertOrUpdate(OpdsLoginInfo loginInfo){
		
		if(exist(loginInfo.getUuid())){
			return update(loginInfo);
		}
		return insert(loginInfo);
	}
	public boolean insert(OpdsLoginInfo library) {
		if (!mDb.isOpen()) {
			return false;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.USERNAME, library.getUsername());
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.PASSWORD, library.getPassword());
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.MAIN, library.getMainUrl());
		initialValues.put(OPDSDbDescription.T_LibraryLoginInfo.UUID, library.getUuid());
		// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so id > 0
		// counts as success.
		long id = mDb.insert(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, null, initialValues);
		return (id > 0);
	}

	/**
	 * A null where clause deletes every row. The result is false when the table was already empty,
	 * because 0 rows were removed.
	 */
	public boolean deleteAll(){
		if (!mDb.isOpen()) {
			return false;
		}
		int delete = mDb.delete(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, null, null);
		return (delete > 0);
	}

	/**
	 * The adapter is closed only while mDb reports open, and the shared object is cleared only if
	 * it is this one.
	 */
	public void close() {
		if (mDb.isOpen()) {
			mDbAdapter.close();
		}
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * True only if at least one row with this uuid was removed.
	 */
	public boolean delete(String uuid) {
		if (!mDb.isOpen()) {
			return false;
		}
		String whereClause = OPDSDbDescription.T_LibraryLoginInfo.UUID + " = ?";
		String[] whereArgs = new String[] { String.valueOf(uuid) };
		int delete = mDb.delete(OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME, whereClause,
				whereArgs);
		return (delete > 0);
	}
}
