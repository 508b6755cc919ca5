/*
 * Manages the app's single SQLite database of schools, areas and cities through one shared adapter
 * instance. getInstance keeps the first context it receives, and open, getWritableDatabase and
 * getReadableDatabase build the inner SQLiteOpenHelper on first use and return a database from it.
 * When the file is first created, the helper builds the three tables from their T_Base
 * descriptions. On a version increase it clears each existing table and adds any described columns
 * the table lacks, or creates the table if it is missing. Table SQL is built from the column and
 * type arrays each description supplies.
 */
package com.gartetor.school.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.DbDescription.T_Areas;
import com.gartetor.school.dao.DbDescription.T_Base;
import com.gartetor.school.dao.DbDescription.T_Citys;
import com.gartetor.school.dao.DbDescription.T_Schools;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class DbAdapter {

	private static final String TAG = "System.out";
	private static DbAdapter instance;

	private DbAdapter(Context ctx) {
		mContext = ctx;
	}
	/**
	 * Synchronized so that concurrent first calls create only one adapter. The context passed on
	 * later calls is ignored, so the first caller's context stays in use for as long as the static
	 * instance lives.
	 */
	public static synchronized DbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new DbAdapter(context);
		}
		return instance;

	}
	private Context mContext = null;
	private DatabaseHelper mDBHelper = null;

	//统计每个城市对应的学校数量
	@SuppressWarnings("all")
	private void addSchoolNumber(SQLiteDatabase database, T_Base
			table, String tableName) {
		if (tableName == null) {
			tableName = table.getTableName();
		}
		Cursor cursor = null;
		try { 
		    String sql = " SELECT city_idas cityId , count(1) as total from t_citysinner join  t_schools on t_citys.id = t_schools.city_idgroup by t_schools.city_id";
		    
		    cursor = database.rawQuery(sql,null);
		    	
		    while(cursor.moveToNext()) {
		    	String cityId = cursor.getString(cursor.getColumnIndex("cityId"));
		    	int schoolNum = cursor.getInt(cursor.getColumnIndex("total"));
		    	
		    }
			
		} catch (Exception e) {
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
	}
	
	@SuppressWarnings("all")
	private boolean checkColumnExist(SQLiteDatabase database, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the column names, so
			// getColumnIndex gives -1 exactly when the column is absent. Any query error leaves
			// the result false.
			cursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	private Set<String> getAllTables(SQLiteDatabase database) {
		// sqlite_master lists every schema object, so index and view names also land in the set
		// alongside table names.
		String querySql = "select name from sqlite_master;";
		Cursor cursor = database.rawQuery(querySql, null);
		// Stays null if rawQuery hands back no cursor.
		Set<String> tables = null;
		if (cursor != null) {
			//获取表名称
			tables = new HashSet<String>();
			while (cursor.moveToNext()) {
				String table = cursor.getString(cursor.getColumnIndex("name"));
				tables.add(table);
			}
			cursor.close();
		}
		return tables;
	}
	private void createTable(SQLiteDatabase database, T_Base table, String tableName) {
		database.execSQL(getCreateSql(table, null));
	}
	private String getCreateSql(T_Base table, String tableName) {
		//创建表名称
		if (tableName == null) {
			tableName = table.getTableName();
		}
		StringBuffer sbCreate = new StringBuffer();
		// With columns {c0, c1} and types {t0, t1} this builds CREATE TABLE IF NOT EXISTS
		// "name"(c0t0,c1t1), since each name and type are appended with no separator.
		sbCreate.append("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\"").append("(");
		String[] columns = table.getColumns();
		String[] types = table.getTypes();
		if (columns != null && types != null && columns.length > 0 && types.length > 0) {
			sbCreate.append(columns[0]).append(types[0]);
			// The loop runs to columns.length and also indexes types, so types needs at least as
			// many entries. If either array is null or empty, the statement ends with an empty
			// "()".
			for (int i = 1; i < columns.length; i++) {
				sbCreate.append(",").append(columns[i]).append(types[i]);
			}
		}
		sbCreate.append(")");
		return sbCreate.toString();
	}

	private void alterTable(SQLiteDatabase database, T_Base table, String tableName) {
		//为表补齐缺少的列
		if (tableName == null) {
			tableName = table.getTableName();
		}
		Cursor cursor = null;
		try {
			String sql = "pragma table_info (" + tableName + ")";
			cursor = database.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// On a query error the cursor stays null and no columns are added.
		if (cursor != null) {
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			String dbColumns[] = new String[cursor.getCount()];
			int count = 0;
			while (cursor.moveToNext()) {
				dbColumns[count] = cursor.getString(cursor.getColumnIndex("name"));
				count++;
			}
			cursor.close();
			String[] columns = table.getColumns();
			String[] types = table.getTypes();
			for (int i = 0; i < columns.length; i ++) {
				String column = columns[i];
				// " ADD " is five characters long, so setLength(5) drops the previously appended
				// column; for example, " ADD x" plus its type goes back to " ADD " before the next
				// column is appended.
				sbAdd.setLength(5);
				boolean exist = false;
				// Linear search using exact, case-sensitive string equality.
				for (int j = 0; j < dbColumns.length; j++) {
					String dbColumn = dbColumns[j];
					if (dbColumn.equals(column)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					sbAdd.append(column).append(types[i]);
					// Issues one ALTER TABLE per missing column, because SQLite adds a single
					// column per statement.
					database.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
				}
			}
		}
	}


	/**
	 * 构造数据库帮助类
	 * 
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			// Assigns the outer adapter's mContext, which onUpgrade later passes to SaveLoginInfo.
			mContext = context;
		}

		public DatabaseHelper(Context context, String name) {
			// This is the only construction path used in this class, so the requested version is
			// always CURRENT_VERSION.
			this(context, name, DbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			createTable(database, new T_Schools(), null);
			createTable(database, new T_Areas(), null);
			createTable(database, new T_Citys(), null);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Table names are read once, before any table is changed.
			Set<String> tables = getAllTables(database);
			if (newVersion > oldVersion) {
				if (tables.contains(T_Schools.TABLE_NAME)) {//已经存在学校表
					// Because the helper requests CURRENT_VERSION, any upgrade starts with
					// oldVersion below it. Existing school rows are therefore deleted on every
					// upgrade and an empty version code is saved through SaveLoginInfo, after
					// which missing columns are added.
					if (oldVersion < DbDescription.CURRENT_VERSION) {//旧版本，需要清空
						database.delete(T_Schools.TABLE_NAME,null,null);
						SaveLoginInfo.saveVersionCode(mContext, "");
					}
					alterTable(database, new T_Schools(), null);
				} else{
					createTable(database, new T_Schools(), null);
				}
			}
			if (newVersion > oldVersion) {
				if (tables.contains(T_Areas.TABLE_NAME)) {//已经存在地区表
					if (oldVersion < DbDescription.CURRENT_VERSION) {//旧版本，需要清空
						database.delete(T_Areas.TABLE_NAME,null,null);
					}
					alterTable(database, new T_Areas(), null);
				} else {
					createTable(database, new T_Areas(), null);
				}
			}
			if (newVersion > oldVersion) {
				if (tables.contains(T_Citys.TABLE_NAME)) {//已经存在城市表
					if (oldVersion < DbDescription.CURRENT_VERSION) {//旧版本，需要清空
						database.delete(T_Citys.TABLE_NAME,null,null);
					}
					alterTable(database, new T_Citys(), null);
				} else {
					createTable(database, new T_Citys(), null);
				}
			}
		}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws. Here onUpgrade runs with newVersion below
		 * oldVersion, so all three newVersion > oldVersion checks fail and a downgrade leaves the
		 * tables as they are.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			// open and getWritableDatabase share this lazy creation. The helper touches the file
			// only when a database is requested, and then runs onCreate or onUpgrade as needed.
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		return mDBHelper.getWritableDatabase();
	}
	public SQLiteDatabase getWritableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}
	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	public void close() {
	}
}
