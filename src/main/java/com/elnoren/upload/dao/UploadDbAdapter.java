/*
 * Manages the upload cache's SQLite database through a lazily built singleton that owns one
 * SQLiteOpenHelper. The helper creates the upload table from the column and type arrays in
 * UploadDbDescription. On any version change it adds the columns that the arrays list but the
 * stored table lacks. open, getWritableDatabase and getReadableDatabase all share that helper and
 * create it on first use.
 */
package com.elnoren.upload.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.upload.dao.UploadDbDescription.T_Base;
import com.elnoren.upload.dao.UploadDbDescription.T_upload;

import java.sql.SQLException;

public class UploadDbAdapter {

	private static UploadDbAdapter mInstance;
	private DatabaseHelper mDBHelper = null;
	private Context mContext = null;
	
	private UploadDbAdapter(Context context) {
		// 获取上下文，主要是用它来打开或创建数据库
		mContext = context;
		// Opening the database here makes the helper run onCreate or onUpgrade when the first
		// getInstance call builds the instance.
		getWritableDatabase();
	}
	
	public static synchronized UploadDbAdapter getInstance(Context context) {
		if (mInstance == null) {
			// The application context is kept, so the singleton does not hold on to whichever
			// Activity or Service called first.
			mInstance = new UploadDbAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			this(context, name, UploadDbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createUploadTable(db, T_upload.TABLE_NAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 变化升级表结构
			if (isContainsTable(db, T_upload.TABLE_NAME)) {
				alterTable(db, new T_upload(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A downgrade runs the same column-adding pass in place of SQLiteOpenHelper's default,
			// which throws, so a lower version number still opens.
			onUpgrade(db, oldVersion, newVersion);
		}

	}

	public void createUploadTable(SQLiteDatabase db, String tableName) {
		if (tableName != null) {
			// The SQL always uses T_upload.TABLE_NAME; the tableName argument only decides whether
			// anything runs.
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + T_upload.TABLE_NAME + "\"("
					+ getCreateSql(new T_upload()) + ")");
		}
	}
	
	/**
	 * Joins each column name with its type, which starts with a space, separated by commas; for
	 * T_upload this gives "uid text,title text,autor text,localpath text,type integer default 1 ".
	 * TYPES must be at least as long as COLUMNS, and null or empty arrays give an empty string.
	 */
	private String getCreateSql(T_Base base){
		StringBuffer sbCreate = new StringBuffer();
		String[] COLUMNS = base.getColumns();
		String[] TYPES = base.getTypes();

		if ((COLUMNS != null) && (TYPES != null) && (COLUMNS.length > 0)
				&& (TYPES.length > 0)) {
			sbCreate.append(COLUMNS[0]).append(TYPES[0]);
			for (int i = 1; i < COLUMNS.length; i++) {
				sbCreate.append(",").append(COLUMNS[i]).append(TYPES[i]);
			}
		}
		return sbCreate.toString();
	}
	
	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		String SQL = "select name from sqlite_master where type='table' and name = ?";
		Cursor cursor = db.rawQuery(SQL, new String[] { tableName });
		boolean flag = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				flag = true;
			} else {
				flag = false;
			}
			cursor.close();
		}
		return flag;
	}
	
	/**
	 * Returns true if at least one column was added; a null tableName falls back to the
	 * descriptor's own table name.
	 */
	private boolean alterTable(SQLiteDatabase db, T_Base base, String tableName) {
		boolean isfAlterTable = false;
		if (tableName == null) {
			tableName = base.getTableName();
		}
		Cursor cursor;

		try {
			String sql = "pragma table_info (" + tableName + ")";
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			cursor = null;
			e.printStackTrace();
		}

		if (cursor != null) {
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			String[] oldColumns = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				oldColumns[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			cursor.close();

			String[] newColumns = base.getColumns();
			String[] newTypes = base.getTypes();

			for (i = 0; i < newColumns.length; i++) {
				String newCol = newColumns[i];
				// " ADD " is five characters, so this cuts the buffer back to that prefix for each
				// column; a missing type column yields "ALTER TABLE upload ADD type integer
				// default 1 ".
				sbAdd.setLength(5);

				boolean has = false;

				for (int j = 0; j < oldColumns.length; j++) {
					String oldCol = oldColumns[j];
					if (oldCol.equals(newCol)) {
						has = true;
						break;
					}
				}

				if (!has) {
					sbAdd.append(newCol).append(newTypes[i]);
					db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
					isfAlterTable = true;
				}

			}
		} else {
			return isfAlterTable;
		}

		return isfAlterTable;
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, UploadDbDescription.DBName);
		}

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getWritableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, UploadDbDescription.DBName);
		}

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, UploadDbDescription.DBName);
		}

		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	public void close() {
	}
}
