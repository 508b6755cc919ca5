/*
 * Lazily creates one SQLiteOpenHelper for the cloud database and hands out writable or readable
 * connections from it. The constructor opens the database at once, so table creation or migration
 * runs on first use. The inner helper builds the upload, settings and search-history tables from
 * the descriptors in CloudDbDescription. On any version change, up or down, it passes the same
 * descriptors to DbUtils.alterTable.
 */
package com.gartetor.cloud.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbUtils;
import com.gartetor.cloud.dao.CloudDbDescription.T_SearchHistory;
import com.gartetor.cloud.dao.CloudDbDescription.T_settings;
import com.gartetor.cloud.dao.CloudDbDescription.T_upload;

import java.sql.SQLException;

public class CloudDbAdapter {

	private DatabaseHelper mDBHelper = null;
	private Context mContext = null;

	private CloudDbAdapter(Context context) {
		mContext = context;
		// Opening here makes SQLiteOpenHelper run onCreate or onUpgrade now rather than on the
		// first query.
		getWritableDatabase();
	}

	private static CloudDbAdapter instance;

	public static CloudDbAdapter getInstance(Context context) {
		if (instance == null) {
			synchronized (CloudDbAdapter.class) {
				instance = new CloudDbAdapter(context);
			}
		}
		return instance;
	}

	/**
	 * Same steps as getWritableDatabase.
	 */
	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, CloudDbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getWritableDatabase() {
		// Each accessor creates the helper on its first call, so any of them may be called first.
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, CloudDbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, CloudDbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			// The version comes from CloudDbDescription.CURRENT_VERSION; raising it makes
			// SQLiteOpenHelper call onUpgrade on databases stored at an older version.
			this(context, name, CloudDbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			DbUtils.createTable(db, new T_upload(), null);
			DbUtils.createTable(db, new T_settings(), null);
			DbUtils.createTable(db, new T_SearchHistory(), null);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DbUtils.alterTable(db, new T_upload(), null);
			DbUtils.alterTable(db, new T_settings(), null);
			DbUtils.alterTable(db, new T_SearchHistory(), null);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// A downgrade is handled exactly like an upgrade, by reconciling each table with its
			// descriptor, instead of SQLiteOpenHelper's default, which throws.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

}
