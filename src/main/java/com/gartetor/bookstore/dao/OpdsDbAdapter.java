/*
 * Owns the SQLite database that holds OPDS libraries and their login info. open builds the helper
 * lazily and returns a writable database, and close releases it. The helper creates both tables
 * from OPDSDbDescription table descriptions via createSql, and on any version change it drops and
 * recreates them.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * 书库数据库 opds.sqlite3：书库表和书库登录信息表
 */
public class OpdsDbAdapter {

	private Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public OpdsDbAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Android's unchecked SQLException is rethrown as the checked java.sql one, so callers must
	 * handle a failure to open.
	 */
	public SQLiteDatabase open() throws SQLException {
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mContext);
		}
		try {
			mDb = mDbHelper.getWritableDatabase();
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
		return mDb;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Builds the CREATE statement from a description: columns {a, b} with types {" TEXT", "
	 * INTEGER"} give "CREATE TABLE IF NOT EXISTS name (<_ID> INTEGER PRIMARY KEY AUTOINCREMENT, a
	 * TEXT, b INTEGER)". Each type is appended directly after its column name, so it must start
	 * with a space, and types needs at least as many entries as columns.
	 */
	private static String createSql(OPDSDbDescription.T_Base table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(table.getTableName()).append(" (").append(OPDSDbDescription.T_Base._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		String[] columns = table.getColumns();
		String[] types = table.getTypes();
		for (int i = 0; i < columns.length; i++) {
			sql.append(", ").append(columns[i]).append(types[i]);
		}
		return sql.append(")").toString();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, OPDSDbDescription.DBName, null, OPDSDbDescription.CURRENT_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createSql(new OPDSDbDescription.T_Libraries()));
			db.execSQL(createSql(new OPDSDbDescription.T_LibraryLoginInfo()));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no rows: every stored library and login is lost, and both tables
			// come back empty.
			db.execSQL("DROP TABLE IF EXISTS " + OPDSDbDescription.T_Libraries.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + OPDSDbDescription.T_LibraryLoginInfo.TABLE_NAME);
			onCreate(db);
		}
	}
}
