/*
 * Reads and writes rows of the libraries table through one SQLiteDatabase handle, which the
 * constructor opens through OpdsDbAdapter and close() releases. Each query or write method first
 * checks that the handle is open, and otherwise returns null, zero, false or an empty result. Rows
 * are matched by the uuid column, and results are mapped to and from OpdsLibraryInfo;
 * insertOrUpdate combines exist with either update or insert.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteLibraryDao {
	
	private final String TAG = SqliteLibraryDao.class.getSimpleName();
	
	private OpdsDbAdapter mDbAdapter = null;

	private SQLiteDatabase mDb = null;
	
	/**
	 * If open throws SQLException, the stack trace is printed and mDb stays null.
	 */
	public SqliteLibraryDao(Context ctx) {
		mDbAdapter = new OpdsDbAdapter(ctx);
		try {
			mDb = mDbAdapter.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the handle is closed and an empty list when there are no rows; otherwise
	 * it returns one OpdsLibraryInfo per row, with the order column used only for sorting and not
	 * copied into the objects.
	 */
	public List<OpdsLibraryInfo> getAll() {
		List<OpdsLibraryInfo> list = null;
		if (mDb.isOpen()) {
			list = new ArrayList<OpdsLibraryInfo>();
			String[] columns = null;
			String selection = null;
			String[] selectionArgs = null;
			String groupBy = null;
			String having = null;
			// Sorts descending on the order column, so rows with higher values come first.
			String orderBy = " " + OPDSDbDescription.T_Libraries.ORDER + " DESC";
			Cursor c = mDb.query(OPDSDbDescription.T_Libraries.TABLE_NAME,
					columns,
					selection,
					selectionArgs,
					groupBy,
					having,
					orderBy);
			if (null == c) {
				return list;
			}
			if (0 == c.getCount()) {
				c.close();
				return list;
			}
			while (c.moveToNext()) {
				OpdsLibraryInfo library = new OpdsLibraryInfo();
				library.setUuid(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.UUID)));
				library.setTitle(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.TITLE)));
				library.setSummary(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.SUMMARY)));
				library.setMainUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.MAIN)));
				library.setSearchUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.SEARCHURL)));
				list.add(library);
			}
			c.close();
		}
		return list;
	}

	/**
	 * Returns null when the handle is closed or when no row has this uuid; if several rows match,
	 * only the first one is mapped.
	 */
	public OpdsLibraryInfo get(String uuid) {
		OpdsLibraryInfo library = null;
		if (mDb.isOpen()) {
			String[] columns = null;
			String selection = OPDSDbDescription.T_Libraries.UUID + " = ?";
			// String.valueOf turns a null uuid into the text "null", so the query then matches
			// only rows that store that literal.
			String[] selectionArgs = new String[] { String.valueOf(uuid) };
			String groupBy = null;
			String having = null;
			String orderBy = null;
			Cursor c = mDb.query(OPDSDbDescription.T_Libraries.TABLE_NAME,
					columns,
					selection,
					selectionArgs,
					groupBy,
					having,
					orderBy);
			if (null == c) {
				return library;
			}
			if (0 == c.getCount()) {
				c.close();
				return library;
			}
			library = new OpdsLibraryInfo();
			if (c.moveToFirst()) {
				library.setUuid(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.UUID)));
				library.setTitle(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.TITLE)));
				library.setSummary(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.SUMMARY)));
				library.setMainUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.MAIN)));
				library.setSearchUrl(c.getString(c.getColumnIndex(OPDSDbDescription.T_Libraries.SEARCHURL)));
			}
			c.close();
		}
		return library;
	}

	/**
	 * Fetches every row and column only to read the cursor size; returns 0 when the handle is
	 * closed or the cursor is null.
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
					OPDSDbDescription.T_Libraries.TABLE_NAME,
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
	
	public boolean exist(String uuid) {
		if (!mDb.isOpen()) {
			return false;
		}
		String[] columns = null;
		String selection = OPDSDbDescription.T_Libraries.UUID + " = ?";
		String[] selectionArgs = new String[] { uuid };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor c = mDb.query(OPDSDbDescription.T_Libraries.TABLE_NAME, columns, selection,
				selectionArgs, groupBy, having, orderBy);
		if (null == c) {
			return false;
		}
		int count = c.getCount();
		c.close();
		return (count > 0);
	}

	/**
	 * Rewrites the title, summary, main URL and search URL of the row with the library's uuid,
	 * leaving uuid and order as stored; returns false if no row matched.
	 */
	public boolean update(OpdsLibraryInfo library) {
		if (!mDb.isOpen()) {
			return false;
		}
		String whereClause = OPDSDbDescription.T_Libraries.UUID + " = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(OPDSDbDescription.T_Libraries.TITLE, library.getTitle());
		initialValues.put(OPDSDbDescription.T_Libraries.SUMMARY, library.getSummary());
		initialValues.put(OPDSDbDescription.T_Libraries.MAIN, library.getMainUrl());
		initialValues.put(OPDSDbDescription.T_Libraries.SEARCHURL, library.getSearchUrl());
		int count = mDb.update(OPDSDbDescription.T_Libraries.TABLE_NAME, initialValues, whereClause,
				new String[] { library.getUuid() });
		return (count > 0);
	}
	
	public boolean updateTitle(OpdsLibraryInfo library){
		if (!mDb.isOpen()) {
			return false;
		}
		String whereClause = OPDSDbDescription.T_Libraries.UUID + " = ?";
		ContentValues initialValues = new ContentValues();
		initialValues.put(OPDSDbDescription.T_Libraries.TITLE, library.getTitle());
		int count = mDb.update(OPDSDbDescription.T_Libraries.TABLE_NAME, initialValues, whereClause,
				new String[] { library.getUuid() });
		return (count > 0);
	}
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure, which fails the id > 0 check; a row id of zero
	 * would also be reported as failure.
	 */
	public boolean insert(OpdsLibraryInfo library) {
		if (!mDb.isOpen()) {
			return false;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(OPDSDbDescription.T_Libraries.TITLE, library.getTitle());
		initialValues.put(OPDSDbDescription.T_Libraries.SUMMARY, library.getSummary());
		initialValues.put(OPDSDbDescription.T_Libraries.MAIN, library.getMainUrl());
		initialValues.put(OPDSDbDescription.T_Libraries.UUID, library.getUuid());
		initialValues.put(OPDSDbDescription.T_Libraries.SEARCHURL, library.getSearchUrl());
		initialValues.put(OPDSDbDescription.T_Libraries.ORDER, Integer.valueOf(library.getOrder()));
		int id = (int) mDb.insert(OPDSDbDescription.T_Libraries.TABLE_NAME, null, initialValues);
		Log.i(TAG, "sqlite library insert " + id);
		return (id > 0);
	}

	/**
	 * Returns false both when the handle is closed and when the table was already empty, since the
	 * result is the count of deleted rows.
	 */
	public boolean deleteAll(){
		if (!mDb.isOpen()) {
			return false;
		}
		int delete = mDb.delete(OPDSDbDescription.T_Libraries.TABLE_NAME, null, null);
		return (delete > 0);
	}

	/**
	 * Closes through the adapter rather than the handle, and only while the handle is still open,
	 * so a second call does nothing.
	 */
	public void close() {
		if (mDb.isOpen()) {
			mDbAdapter.close();
		}
	}
	
	/**
	 * Runs exist and then update or insert as separate calls; an updated row keeps its stored
	 * order, while a new row takes the library's order value.
	 */
	public boolean insertOrUpdate(OpdsLibraryInfo libraryInfo){
		if(exist(libraryInfo.getUuid())){
			return update(libraryInfo);
		}
		return insert(libraryInfo);
	}
	
	/**
	 * Deletes every row with this uuid and logs how many were removed; false means none matched or
	 * the handle was closed.
	 */
	public boolean delete(String uuid) {
		if (!mDb.isOpen()) {
			return false;
		}
		String whereClause = OPDSDbDescription.T_Libraries.UUID + " = ?";
		String[] whereArgs = new String[] { uuid };
		int delete = mDb.delete(OPDSDbDescription.T_Libraries.TABLE_NAME, whereClause, whereArgs);
		Log.i(TAG, "sqlite library delete " + delete);
		return (delete > 0);
	}

}
