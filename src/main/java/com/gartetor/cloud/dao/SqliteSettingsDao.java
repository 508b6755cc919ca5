/*
 * Reads and writes the settings table of the cloud database, one row per owner. A row maps to a
 * CloudFile that carries only id, name, owner and the open flag. A single instance, built from the
 * application context, uses the CloudDbAdapter singleton for connections. Every lookup filters on
 * the owner column. Reads give false or null when the database is closed, the query throws or no
 * row matches, and writes report success as a boolean instead of throwing. Writes are synchronized
 * on the instance; reads are not.
 */
package com.gartetor.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.dao.CloudDbDescription.T_settings;

public class SqliteSettingsDao {

	private static SqliteSettingsDao instance;
	private CloudDbAdapter mDbAdapter;

	private SqliteSettingsDao(Context context) {
		mDbAdapter = CloudDbAdapter.getInstance(context);
	}

	public synchronized static SqliteSettingsDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteSettingsDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns true when at least one settings row has this owner; a closed database or a failed
	 * query counts as absent.
	 */
	public boolean exists(String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		boolean exist = false;
		Cursor cursor = null;
		if (!db.isOpen()) {
			exist = false;
		} else {
			String such = T_settings.OWNER + " = ?";
			String[] condtionArgs = { owner };
			String[] columns = null;
			try {
				cursor = db.query(T_settings.TABLE_NAME, columns, such,
						condtionArgs, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor == null) {
				exist = false;
			} else {
				if (cursor.getCount() == 0) {
					exist = false;
					cursor.close();
					cursor = null;
				} else {
					exist = true;
					cursor.close();
					cursor = null;
				}
			}
		}
		return exist;
	}

	/**
	 * Returns the first row for the owner, or null when none exists, the database is closed or the
	 * query fails.
	 */
	public CloudFile get(String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		Cursor cursor = null;
		CloudFile setting = null;
		if (db.isOpen()) {
			String such = T_settings.OWNER + " = ?";
			String[] condtionArgs = { owner };
			try {
				cursor = db.query(T_settings.TABLE_NAME, null, such,
						condtionArgs, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					// If several rows share an owner, only the first one the cursor reaches is
					// used, and the query sets no ordering.
					if (cursor.moveToFirst()) {
						setting = getCloudFileFromCursor(cursor);
					}
					cursor.close();
				}
			}
		}
		return setting;
	}

	private CloudFile getCloudFileFromCursor(Cursor cursor) {
		CloudFile cloudFile = new CloudFile();
		String id = cursor.getString(cursor.getColumnIndex(T_settings.ID));
		cloudFile.setId(id);
		String name = cursor.getString(cursor.getColumnIndex(T_settings.NAME));
		cloudFile.setName(name);
		String owner = cursor
				.getString(cursor.getColumnIndex(T_settings.OWNER));
		cloudFile.setOwner(owner);
		// Any nonzero stored value counts as open.
		boolean open = cursor.getInt(cursor.getColumnIndex(T_settings.OPEN)) == 0 ? false
				: true;
		cloudFile.setOpen(open);
		return cloudFile;
	}

	/**
	 * Adds a row without checking for an existing one for the same owner. SQLiteDatabase.insert
	 * returns the new row id, or -1 on failure, so only a positive id counts as success.
	 */
	public synchronized boolean insert(CloudFile cloudFile) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ContentValues values = initValues(cloudFile);
			try {
				ret = db.insert(T_settings.TABLE_NAME, null, values) > 0;
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Rewrites the rows whose owner equals the CloudFile's owner. Returns true when at least one
	 * row changed and false when none matched.
	 */
	public synchronized boolean update(CloudFile cloudFile) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ContentValues values = initValues(cloudFile);
			try {
				String where = T_settings.OWNER + " = ?";
				String[] whereArgs = { cloudFile.getOwner() };
				ret = db.update(T_settings.TABLE_NAME, values, where, whereArgs) > 0;
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * A null id, name or owner is left out of the values, so an update keeps the stored column
	 * instead of nulling it. The open flag is always written, as 1 or 0.
	 */
	private ContentValues initValues(CloudFile cloudFile) {
		ContentValues values = new ContentValues();
		if (cloudFile.getId() != null) {
			values.put(T_settings.ID, cloudFile.getId());
		}
		if (cloudFile.getName() != null) {
			values.put(T_settings.NAME, cloudFile.getName());
		}
		if (cloudFile.getOwner() != null) {
			values.put(T_settings.OWNER, cloudFile.getOwner());
		}
		values.put(T_settings.OPEN, cloudFile.isOpen() ? 1 : 0);
		return values;
	}

	/**
	 * Changes only the open column of the owner's rows, leaving id and name untouched. Returns
	 * false when no row matches.
	 */
	public synchronized boolean setOpen(String owner, boolean isOpen) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean ret = false;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(T_settings.OPEN, isOpen);
			try {
				String where = T_settings.OWNER + " = ?";
				String[] whereArgs = { owner };
				ret = db.update(T_settings.TABLE_NAME, values, where, whereArgs) > 0;
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Reads just the open column, hence index 0 below. A missing row gives false, the same result
	 * as a stored closed flag.
	 */
	public boolean isOpen(String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		boolean open = false;
		if (db.isOpen()) {
			Cursor cursor = null;
			String such = T_settings.OWNER + " = ?";
			String[] condtionArgs = { owner };
			String[] columns = { T_settings.OPEN };
			try {
				cursor = db.query(T_settings.TABLE_NAME, columns, such,
						condtionArgs, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null) {
				if (cursor.getCount() == 0) {
					cursor.close();
				} else {
					cursor.moveToFirst();
					open = cursor.getInt(0) == 0 ? false : true;
					cursor.close();
				}
			}
		}
		return open;
	}

}
