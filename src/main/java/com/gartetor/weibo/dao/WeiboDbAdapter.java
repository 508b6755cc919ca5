package com.gartetor.weibo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.weibo.dao.WeiboDbDescription.T_WeiboUser;

import java.sql.SQLException;

/**
 * General database manipulation. You must first call open() or get (Read/Write) Database which will open
 *  or create database to manipulate database.
 */
public class WeiboDbAdapter {
	
	private DatabaseHelper mDBHolder = null;
	private Context mContext = null;
	
	private static WeiboDbAdapter mInstance = null;
	
	private WeiboDbAdapter(Context context){
		mContext = context;
		this.getWritableDatabase();
	}
	
	public synchronized static WeiboDbAdapter getInstance(Context context){
		if(mInstance == null){
			// Only the application context is kept, so the long-lived shared instance does not
			// hold on to an activity.
			mInstance = new WeiboDbAdapter(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			// Uses the current schema version and, through the four-argument constructor, a null
			// factory, so SQLite's default cursors are used.
			this(context, name, WeiboDbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}



		@Override
		public void onCreate(SQLiteDatabase db) {
			createWeiboUserTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an existing table is altered here. A missing table is not created at this
			// point; the DAO constructor's CREATE TABLE IF NOT EXISTS creates it later.
			if(isContainsTable(db, T_WeiboUser.TABLE_NAME)){
				alterTable(db, new T_WeiboUser(), null);
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Handles a downgrade the same way, by adding any missing columns, instead of
			// SQLiteOpenHelper's default of throwing.
			onUpgrade(db, oldVersion, newVersion);
		}

		

	}
	
	public void createWeiboUserTable(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(T_WeiboUser.TABLE_NAME).append("(").append(getCreateSql(new T_WeiboUser())).append(")");
		db.execSQL(sql.toString());
	}
	
	/**
	 * Pairs columns[i] with types[i]; each type starts with a space, so T_WeiboUser yields "token
	 * text,secret text,platform integer,...". Null or empty arrays give an empty string.
	 */
	private String getCreateSql(T_Base base) {
		StringBuffer sbCreate = new StringBuffer();
		String[] columns = base.getColumns();
		String[] types = base.getTypes();
		if (columns != null && types != null && columns.length > 0 && types.length > 0) {
			sbCreate.append(columns[0]).append(types[0]);
			for (int i = 1; i < columns.length; i++) {
				sbCreate.append(",").append(columns[i]).append(types[i]);
			}
		}
		
		return sbCreate.toString();
	}
	
	/**
	 * 查询表是否存在
	 * @param db
	 * @param tableName
	 * @return
	 */
	private boolean isContainsTable(SQLiteDatabase db, String tableName) {
		boolean contain = false;
		// sqlite_master holds one row per schema object, so any row here means the table exists.
		String querySql = "select name from sqlite_master where type='table' and name = '" + tableName + "'";
    	Cursor cursor = db.rawQuery(querySql, null);
    	if(cursor != null) {
    		if(cursor.getCount() > 0) {
    			contain = true;
    		} else {
    			contain = false;
    		}
    		
			cursor.close();
		}
    	return contain;
	}
	
	/**
	 * Adds every column of the description that the existing table lacks.
	 */
	private void alterTable(SQLiteDatabase db, T_Base base, String tablename) {
		if(tablename == null){
			tablename = base.getTableName();
		}
		Cursor cursor  = null;
		try {
			String sql = "pragma table_info (" + tablename + ")";
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		if(cursor != null){
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			String[] columns = new String[cursor.getCount()];
			int i = 0;
			while(cursor.moveToNext()) {
				columns[i] = cursor.getString(cursor.getColumnIndex("name"));
				i++;
			}
			cursor.close();
			String[] columns_new = base.getColumns();
			String[] types_new = base.getTypes();
			for (i = 0; i < columns_new.length; i++) {
				String column = columns_new[i];
				// keep only the leading " ADD "
				sbAdd.setLength(5);
				
				boolean flag = false;
				for(int j = 0; j < columns.length; j++) {
					String col = columns[j];
					if(col.equals(column)) {
						flag = true;
						break;
					}
				}
				// Each missing column gets its own statement, since SQLite's ALTER TABLE adds one
				// column at a time. For a table lacking username this runs "ALTER TABLE
				// t_weibouser ADD username text".
				if(!flag) {
					sbAdd.append(column).append(types_new[i]);
					db.execSQL("ALTER TABLE " + tablename + sbAdd.toString());
				}
			}
		}
	}
	
	
	/**
	 * Open the SQLiteDatabase. If it can't open, it will try to create a SQLiteDatabase.
	 * @return
	 * @throws SQLException SQLiteException if the database could be neither opened or
	 * created
	 */
	public SQLiteDatabase open() throws SQLException{
		// Any of the three accessors creates the helper on first use; the database file itself is
		// opened or created by the helper's getWritableDatabase.
		if(mDBHolder == null){
			mDBHolder = new DatabaseHelper(mContext, WeiboDbDescription.DBName);
		}
		
		SQLiteDatabase database = mDBHolder.getWritableDatabase();
		return database;
	}

	public SQLiteDatabase getWritableDatabase(){
		if(mDBHolder == null){
			mDBHolder = new DatabaseHelper(mContext, WeiboDbDescription.DBName);
		}
		SQLiteDatabase database = mDBHolder.getWritableDatabase();
		
		return database;
	}
	
	public SQLiteDatabase getReadableDatabase(){
		if(mDBHolder == null){
			mDBHolder = new DatabaseHelper(mContext, WeiboDbDescription.DBName);
		}
		SQLiteDatabase database = mDBHolder.getReadableDatabase();
		
		return database;
	}
	
	public void close(){
	}
	
}
