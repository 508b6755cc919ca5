/*
 * Builds and migrates the app's SQLite schema from the table descriptions in SSVideoDbDescription.
 * open lazily creates a SQLiteOpenHelper subclass. Its getWritableDatabase call creates all six
 * tables on a fresh database, or, when the stored version differs from CURRENT_VERSION, adds
 * missing columns to each table that already exists. getCreateSql builds every CREATE statement
 * from a description's parallel column and type arrays, and alterTable compares the same arrays
 * with the live table's columns. close must come after open, because the helper only exists once
 * open has run.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

public class SSVideoDatabaseAdapter {
	private DatabaseHelper mDBHelper = null;
	private Context mContext = null;

	private static final String TAG = "System.out";

	public SSVideoDatabaseAdapter(Context context) {
		mContext = context;

	}

	/**
	 * Creates the series table only if it is absent, so calling this on an existing database
	 * leaves its data alone; the other create methods follow the same pattern for their own
	 * tables.
	 */
	public void createVideoSeriesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_videoSeries.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_videoSeries()) + ")");
	}

	public void createLocalVideoTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_localVideo.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_localVideo()) + ")");
	}

	public void createPlayListTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_PlayList.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_PlayList()) + ")");
	}

	public void createVideoCategoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_videoCategory.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_videoCategory()) + ")");
	}

	public void createVideoPlayRecordTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_PlayRecord.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_PlayRecord()) + ")");
	}

	public void createDownloadDataTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \""
				+ SSVideoDbDescription.T_DownloadData.TABLE_NAME + "\"("
				+ getCreateSql(new SSVideoDbDescription.T_DownloadData()) + ")");
	}

	/**
	 * Appends each column name directly followed by the type at the same index, so every type
	 * string needs a leading space and the types array must be at least as long as the columns
	 * array. For T_videoCategory this yields "category_id VARCHAR PRIMARY KEY,category_name
	 * VARCHAR". Null or empty arrays give an empty string.
	 */
	private String getCreateSql(SSVideoDbDescription.T_Base table) {
		StringBuffer sbCreate = new StringBuffer();
		String[] columns = table.getColumns();
		String[] types = table.getTypes();
		if (columns != null && types != null && columns.length > 0
				&& types.length > 0) {
			sbCreate.append(columns[0]).append(types[0]);
			for (int i = 1; i < columns.length; i++) {
				sbCreate.append(",").append(columns[i]).append(types[i]);
			}
		}
		return sbCreate.toString();
	}

	/**
	 * 判断数据库中是否包含某一张表 tableName
	 */
	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		boolean contain;
		// Looks the name up in sqlite_master; the result is true when at least one row comes back
		// and false when the cursor is null or empty.
		String querySql = "select name from sqlite_master where type='table' and name = '"
				+ tableName + "'";
		Cursor cursor = db.rawQuery(querySql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				contain = true;
			} else {
				contain = false;
			}
			cursor.close();
		} else {
			contain = false;
		}
		return contain;
	}

	/**
	 * 根据表结构来调整表
	 */
	private void alterTable(SQLiteDatabase db,
			SSVideoDbDescription.T_Base table, String tableName) {
		// Adds to an existing table each described column it lacks, one ALTER TABLE per column; it
		// never drops or retypes columns. A null tableName falls back to the description's own
		// table name.
		if (tableName == null) {
			tableName = table.getTableName();
		}
		Cursor cursor = null;
		try {
			String sql = "pragma table_info (" + tableName + ")";
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			// Sized from the row count of table_info, which returns one row per existing column.
			String[] oldColumns = new String[cursor.getCount()];
			int i = 0;
			// 获取原有表中的字段
			while (cursor.moveToNext()) {
				oldColumns[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			cursor.close();

			String[] columns = table.getColumns();
			String[] types = table.getTypes();
			String col;
			for (i = 0; i < columns.length; i++) {
				col = columns[i];
				boolean has = false;
				// Cuts the buffer back to its first five characters, " ADD ", so each statement
				// carries exactly one column, e.g. "ALTER TABLE play_list ADD module_id INTEGER".
				sbAdd.setLength(5);
				// 检查新表中的字段是否原表中已经含有
				for (int j = 0; j < oldColumns.length; j++) {
					String oldCol = oldColumns[j];
					if (oldCol.equals(col)) {
						has = true;
						break;
					}
				}
				// 如果没有就在原表中添加该字段
				if (!has) {
					sbAdd.append(col).append(types[i]);
					db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
				}
			}
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			this(context, name, SSVideoDbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		/**
		 * Runs only when the database file is new; the order is free because no type string
		 * declares a reference to another table.
		 */
		public void onCreate(SQLiteDatabase db) {
			SSVideoDatabaseAdapter.this.createLocalVideoTable(db);
			SSVideoDatabaseAdapter.this.createPlayListTable(db);
			SSVideoDatabaseAdapter.this.createVideoCategoryTable(db);
			SSVideoDatabaseAdapter.this.createVideoPlayRecordTable(db);
			SSVideoDatabaseAdapter.this.createDownloadDataTable(db);
			SSVideoDatabaseAdapter.this.createVideoSeriesTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only tables already present are altered; a table that does not exist at upgrade time
			// is not created here.
			if (isContainsTable(db,
					SSVideoDbDescription.T_localVideo.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_localVideo(), null);
			}
			if (isContainsTable(db, SSVideoDbDescription.T_PlayList.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_PlayList(), null);
			}
			if (isContainsTable(db,
					SSVideoDbDescription.T_videoCategory.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_videoCategory(), null);
			}
			if (isContainsTable(db,
					SSVideoDbDescription.T_PlayRecord.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_PlayRecord(), null);
			}
			if (isContainsTable(db,
					SSVideoDbDescription.T_videoSeries.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_videoSeries(), null);
			}
			if (isContainsTable(db,
					SSVideoDbDescription.T_DownloadData.TABLE_NAME)) {
				alterTable(db, new SSVideoDbDescription.T_DownloadData(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reuses the upgrade path, so opening with a lower version adds any missing columns
			// instead of raising the framework's default downgrade error.
			onUpgrade(db, oldVersion, newVersion);
		}

	}

	public SQLiteDatabase open() throws SQLException {
		// The helper is created once and reused; getWritableDatabase creates or migrates the file
		// to CURRENT_VERSION on first use.
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, SSVideoDbDescription.DB_NAME);
		}

		SQLiteDatabase database = mDBHelper.getWritableDatabase();
		return database;
	}

	public void close() {
		mDBHelper.close();
	}

}
