/*
 * Opens and maintains the cache database described by RSSDbDescription through one process-wide
 * instance. getInstance builds the instance on the first call, and the constructor requests a
 * writable database right away. That makes SQLiteOpenHelper run onCreate for a new file, or
 * onUpgrade or onDowngrade when CURRENT_VERSION differs from the stored version. getCreateSql and
 * alterTable build every CREATE and ALTER statement from a descriptor's COLUMNS and TYPES.
 * onCreate makes three tables; per-site, per-user and history tables are made later through the
 * public create methods. Upgrades only add missing columns and never drop or retype existing ones.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.school.SaveLoginInfo;

import java.sql.SQLException;

public class RssDbAdapter {

	/**
	 * Created lazily by whichever of open, getWritableDatabase or getReadableDatabase runs first.
	 * The helper caches the open SQLiteDatabase, so later calls reuse the same connection.
	 */
	private DatabaseHelper mDBHelper = null;

	private Context mContext = null;

	private static RssDbAdapter mInstance = null;

	/**
	 * 构造方法，打开数据库
	 *
	 * @param context
	 * 		上下文
	 */
	private RssDbAdapter(Context context) {
		this.mContext = context;
		// Opening here makes any create or upgrade step run once, during getInstance, instead of
		// on the first query.
		getWritableDatabase();
	}

	/**
	 * 获得唯一实例
	 *
	 * @param context
	 * 		上下文
	 * @return 数据库操作类
	 */
	public synchronized static RssDbAdapter getInstance(Context context) {
		if (mInstance == null) {
			// Keeping the application context stops the singleton from holding on to a short-lived
			// context such as an Activity.
			mInstance = new RssDbAdapter(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 为当前用户未设置学校的订阅记录补上SchoolId，并更新lastUpdate
	 */
	private void updateCollectionSchoolId(SQLiteDatabase db) {
		int schoolId = SaveLoginInfo.getSchoolId(mContext);
		String username = SaveLoginInfo.getUsername(mContext);
		// No rows are updated for a null, empty or guest user name.
		if (username == null
				|| username.equals("")
				|| username.equals("guest")) {
			return;
		}
		// With schoolId 12 and user u1 this runs: update collections set schoolID=12,
		// lastUpdate=<now in ms> where owner=? and (schoolID is null or schoolID<=0), with u1
		// bound to the placeholder. Rows that already hold a positive school id keep it.
		String condition = "update " + RSSDbDescription.T_collections.TABLE_NAME
				+ " set " + RSSDbDescription.T_collections.SCHOOL_ID + "=" + schoolId
				+ ", " + RSSDbDescription.T_collections.LAST_UPDATE + "=" + System.currentTimeMillis()
				+ " where " + RSSDbDescription.T_collections.OWNER + "=?"
				+ " and (" + RSSDbDescription.T_collections.SCHOOL_ID + " is null" + " or " + RSSDbDescription.T_collections.SCHOOL_ID + "<=0" + ")";
		db.execSQL(condition, new Object[] { username });
	}

	/**
	 * 将所有的固定频道即siteID以fixed_site_id开头的订阅记录删除。
	 *
	 * @param db
	 */
	private void deleteFixedChannels(SQLiteDatabase db) {
		String where = RSSDbDescription.T_collections.SITE_ID + " like 'fixed_site_id%'";
		db.delete(RSSDbDescription.T_collections.TABLE_NAME, where, null);
	}

	/**
	 * 创建站点新闻表，以站点的siteID作为后缀
	 *
	 * @param siteId
	 * 		站点ID
	 */
	public void createSiteTable(SQLiteDatabase db, String siteId) {
		// Concatenating a null siteId would give a table named sitenull, so nothing is created in
		// that case. Quoting the name keeps ids such as 42 or a-b valid as identifiers, and IF NOT
		// EXISTS makes repeated calls no-ops.
		if (siteId != null) {
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + RSSDbDescription.T_site.TABLE_NAME + siteId + "\""
					+ "(" + getCreateSql(new RSSDbDescription.T_site()) + ")");
		}
	}

	/**
	 * 创建扫描历史记录表，以用户名作为后缀
	 *
	 * @param owner
	 * 		用户名
	 */
	public void createScannedRecordsTable(SQLiteDatabase db, String owner) {
		// The quoted name is scannedRecords followed by the owner; IF NOT EXISTS makes repeated
		// calls harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + RSSDbDescription.T_scannedRecords.TABLE_NAME + owner + "\""
				+ "(" + getCreateSql(new RSSDbDescription.T_scannedRecords()) + ")");
	}

	/**
	 * 创建收藏表，以用户名作为后缀
	 *
	 * @param owner
	 * 		用户名
	 */
	public void createFavoriteTable(SQLiteDatabase db, String owner) {
		db.execSQL("CREATE TABLE IF NOT EXISTS \"" + RSSDbDescription.T_favorite.TABLE_NAME + owner + "\""
				+ "(" + getCreateSql(new RSSDbDescription.T_favorite()) + ")");
	}

	/**
	 * 创建订阅表
	 *
	 * @param db
	 * 		数据库操作句柄
	 */
	private void createCollectionsTable(SQLiteDatabase db) {
		// Plain CREATE TABLE without IF NOT EXISTS, which is safe because it is called only from
		// onCreate, when the file is new.
		db.execSQL("CREATE TABLE " + RSSDbDescription.T_collections.TABLE_NAME + "(" + getCreateSql(new RSSDbDescription.T_collections()) + ")");
	}

	/**
	 * 创建用户设置表
	 *
	 * @param db
	 * 		数据库操作句柄
	 */
	private void createUserSettingTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + RSSDbDescription.T_userSetting.TABLE_NAME + "(" + getCreateSql(new RSSDbDescription.T_userSetting()) + ")");
	}

	public void createRssActionHistoryTable(SQLiteDatabase db) {
		// Shared tables have fixed names, so unlike the per-site and per-user tables they need no
		// quoting.
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(RSSDbDescription.T_rssActionHistory.TABLE_NAME).append("(")
			.append(getCreateSql(new RSSDbDescription.T_rssActionHistory())).append(")");
		db.execSQL(sql.toString());
	}

	public void createFavoriteActionHistoryTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(RSSDbDescription.T_FavoriteActionHistory.TABLE_NAME).append("(")
			.append(getCreateSql(new RSSDbDescription.T_FavoriteActionHistory())).append(")");
		db.execSQL(sql.toString());
	}
	
	public void createWeiboUserTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(RSSDbDescription.T_WeiboUser.TABLE_NAME).append("(")
			.append(getCreateSql(new RSSDbDescription.T_WeiboUser())).append(")");
		db.execSQL(sql.toString());
	}

	public void createBookDownloadAssistTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(RSSDbDescription.T_BookDownloadAssist.TABLE_NAME).append("(")
			.append(getCreateSql(new RSSDbDescription.T_BookDownloadAssist())).append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * 根据表描述拼接建表语句中的列定义
	 *
	 * @return 以逗号分隔的"列名 类型"字符串
	 */
	private String getCreateSql(RSSDbDescription.T_Base table) {
		StringBuffer sbCreate = new StringBuffer();
		String[] colums = table.getColumns();
		String[] types = table.getTypes();
		// Returns an empty string if either array is null or empty. The loop is bounded by the
		// column count and reads types[i], so TYPES needs at least as many entries as COLUMNS.
		if (colums != null && types != null) {
			if (colums.length > 0 && types.length > 0) {
				sbCreate.append(colums[0]).append(types[0]);
				for (int i = 1; i < colums.length; i++) {
					sbCreate.append(",").append(colums[i]).append(types[i]);
				}
			}
		}
		return sbCreate.toString();
	}

	/**
	 * 修改站点新闻表
	 */
	private void alterSiteTables(SQLiteDatabase db) {
		Cursor cursor = null;
		String querySql = "select name from sqlite_master where type='table' and name like 'site%';";
		cursor = db.rawQuery(querySql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				alterTable(db, new RSSDbDescription.T_site(), String.format("\"%s\"", name));
			}
		}
	}

	/**
	 * 修改收藏表
	 */
	private void alterFavoriteTables(SQLiteDatabase db) {
		Cursor cursor = null;
		String querySql = "select name from sqlite_master where type='table' and name like 'favorite%';";
		cursor = db.rawQuery(querySql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				alterTable(db, new RSSDbDescription.T_favorite(), String.format("\"%s\"", name));
			}
		}
	}

	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		// Exact-name match; the result is true when sqlite_master returns at least one row.
		String querySql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
		cursor = db.rawQuery(querySql, null);
		boolean contain = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				contain = true;
			} else {
				contain = false;
			}
			cursor.close();
		}
		return contain;
	}

	/**
	 * 将修改的newTable描述的表添加到已有的数据库中
	 *
	 * @param db
	 * 		数据库操作句柄
	 * @param newTable
	 * 		新表的描述
	 * @param tableName
	 * 		表名
	 */
	private boolean alterTable(SQLiteDatabase db, RSSDbDescription.T_Base newTable, String tableName) {
		boolean altered = false;
		// A null name means the descriptor's fixed name. Per-site and per-user callers pass the
		// quoted full name instead.
		if (tableName == null) {
			tableName = newTable.getTableName();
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
			// 获取原始表的数据描述信息
			String[] oldColumns = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				oldColumns[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			cursor.close();

			// 获取需要添加的新的数据表列（与原始数据表比较）
			String[] newColumns = newTable.getColumns();
			String[] newTypes = newTable.getTypes();
			for (i = 0; i < newColumns.length; i++) {
				String newCol = newColumns[i];
				// Cuts the buffer back to " ADD " (five characters) so that each missing column
				// gets its own ALTER statement.
				sbAdd.setLength(5);
				boolean has = false;
				for (int j = 0; j < oldColumns.length; j++) {
					String oldCol = oldColumns[j];
					if (oldCol.equals(newCol)) {
						has = true;
						break;
					}
				}
				// 如果原始表中没有新的列，则添加进去
				if (!has) {
					// Example: a collections table without msg gets ALTER TABLE collections ADD
					// msg text. Columns that are in the table but not in the descriptor are left
					// alone, and type changes to existing columns are not applied.
					sbAdd.append(newCol).append(newTypes[i]);
					db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
					altered = true;
				}
			}
		}
		// True when at least one column was added.
		return altered;
	}

	/**
	 * 获得一个可写的的SQLiteDatabase。如果得到的数据库不可写的，操作将会抛出一个SQLiteException异常
	 *
	 * @return 数据库操作句柄
	 * @throws SQLException
	 * 		异常
	 */
	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, RSSDbDescription.DBName);
		}
		// SQLiteOpenHelper runs onCreate, onUpgrade or onDowngrade inside the first such call and
		// then returns its cached database; open and getWritableDatabase behave the same way.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	/**
	 * 返回可写的数据库
	 *
	 * @return 可读或写的数据库操作句柄
	 * @see SQLiteOpenHelper#getWritableDatabase()
	 */
	public SQLiteDatabase getWritableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, RSSDbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	/**
	 * 创建或者打开一个可读的数据库
	 *
	 * @return 数据库操作句柄
	 */
	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, RSSDbDescription.DBName);
		}
		// SQLiteOpenHelper normally returns the writable database here as well, and falls back to
		// read-only only when the file cannot be opened for writing.
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	/**
	 * 数据库保持打开，此处不做任何操作
	 */
	public void close() {
	}

	/**
	 * 数据库帮助类，负责建表和升级
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * The shorter constructors chain to this one with a null factory, which selects the
		 * default cursor factory, and with CURRENT_VERSION as the schema version.
		 */
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		public DatabaseHelper(Context context, String name) {
			this(context, name, RSSDbDescription.CURRENT_VERSION);
		}

		/**
		 * 创建数据库
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh database contains only these three tables; the others are created by the
			// public create methods when they are needed.
			createCollectionsTable(db);
			createUserSettingTable(db);
			createBookDownloadAssistTable(db);
		}

		/**
		 * 升级数据库。increase columns of table if necessary.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			boolean result = false;
			//用户设置
			result = isContainsTable(db, RSSDbDescription.T_userSetting.TABLE_NAME);
			if(result) {
				alterTable(db, new RSSDbDescription.T_userSetting(), null);
			}
			//订阅栏目
			result = isContainsTable(db, RSSDbDescription.T_collections.TABLE_NAME);
			if(result) {
				result = alterTable(db, new RSSDbDescription.T_collections(), null);
				// Runs only when alterTable just added columns and the file predates version 14.
				// alterTable has to run first so that the schoolID and lastUpdate columns exist
				// before the update writes them.
				if (result && oldVersion < 14) {
					updateCollectionSchoolId(db);
					deleteFixedChannels(db);
				}
			}
			//rss推荐操作记录
			result = isContainsTable(db, RSSDbDescription.T_rssActionHistory.TABLE_NAME);
			if(result) {
				alterTable(db, new RSSDbDescription.T_rssActionHistory(), null);
			}

			//微博用户
			result = isContainsTable(db, RSSDbDescription.T_WeiboUser.TABLE_NAME);
			if(result) {
				alterTable(db, new RSSDbDescription.T_WeiboUser(), null);
			}

			//提供给图书下载助手使用
			result = isContainsTable(db, RSSDbDescription.T_BookDownloadAssist.TABLE_NAME);
			if(result) {
				alterTable(db, new RSSDbDescription.T_BookDownloadAssist(), null);
			}
			//收藏表
			alterFavoriteTables(db);
			//站点表
			alterSiteTables(db);
		}

		/**
		 * 降级数据库。decrease columns of table if necessary.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Without this override SQLiteOpenHelper throws when the stored version is higher.
			// Here a downgrade only adds missing columns, just as an upgrade does.
			onUpgrade(db, oldVersion, newVersion);
		}

	}
}
