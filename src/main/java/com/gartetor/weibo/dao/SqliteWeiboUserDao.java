/*
 * Stores and reads Weibo user accounts in one SQLite table. All callers share one instance, which
 * gets the database from the adapter and makes sure the table exists before any query runs. Reads
 * turn each row into a WeiboUserInfo through one cursor-mapping helper, and writes turn an object
 * into column values, storing null text as empty strings. Rows are looked up, updated and deleted
 * by platform number, and the owner column is a filter only in the owner query. insert, update and
 * delete are synchronized on the instance; the reads are not.
 */
package com.gartetor.weibo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.weibo.WeiboUserInfo;
import com.gartetor.weibo.dao.WeiboDbDescription.T_WeiboUser;

import java.util.ArrayList;
import java.util.List;

public class SqliteWeiboUserDao {
	
	/**
	 * The shared instance, created lazily; getInstance is synchronized, so two threads making the
	 * first call at once still build only one.
	 */
	private static SqliteWeiboUserDao mInstance;
	private WeiboDbAdapter mDbAdapter;
	
	/**
	 * Runs CREATE TABLE IF NOT EXISTS, so it does no harm when the helper's onCreate has already
	 * made the table, and every later query finds the table in place.
	 */
	private SqliteWeiboUserDao(Context context){
		mDbAdapter = WeiboDbAdapter.getInstance(context);
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		mDbAdapter.createWeiboUserTable(db);
	}

	/**
	 * The context matters only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public synchronized static SqliteWeiboUserDao getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SqliteWeiboUserDao(context);
		}
		return mInstance;
	}
	
	/**
	 * 从数据库中获取所有微博用户信息
	 * @return
	 */
	public List<WeiboUserInfo> getAll() {
		// Returns null, not an empty list, when the database cannot be opened or the table has no
		// rows, so callers must check for null.
		List<WeiboUserInfo> list = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db == null){
			return list;
		}
		Cursor cursor = db.query(T_WeiboUser.TABLE_NAME, null, null, null, null, null, null);
		if(cursor == null){
			return list;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return list;
		}
		list = new ArrayList<WeiboUserInfo>();
		while(cursor.moveToNext()) {
			WeiboUserInfo weiboUser = getWeiboUserInfoByCursor(cursor);
			list.add(weiboUser);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Binds the platform, given here as text, as the query argument; only the first matching row
	 * is mapped, and null comes back when no row matches.
	 */
	public WeiboUserInfo getWeiboUserByPlatform(String weiboPlatform) {
		WeiboUserInfo weiboUser = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db == null){
			return null;
		}
		String where = T_WeiboUser.PLATFORM + " = ?";
		Cursor cursor = db.query(T_WeiboUser.TABLE_NAME, null, where, new String[]{weiboPlatform}, null, null, null);
		if(cursor != null) {
			if(cursor.moveToNext()) {
				weiboUser = getWeiboUserInfoByCursor(cursor);
			}
			cursor.close();
		}
		return weiboUser;
	}
	
	/**
	 * Collects every row with the given owner and returns null when none matches, as getAll does.
	 */
	public List<WeiboUserInfo> getWeiboUserByOwner(String owner) {
		List<WeiboUserInfo> list = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db == null){
			return list;
		}
		String where = T_WeiboUser.OWNER + " = ?";
		Cursor cursor = db.query(T_WeiboUser.TABLE_NAME, null, where, new String[]{owner}, null, null, null);
		if(cursor != null) {
			if(cursor.getCount() == 0){
				cursor.close();
				return list;
			}
			list = new ArrayList<WeiboUserInfo>();
			while(cursor.moveToNext()) {
				WeiboUserInfo weiboUser = getWeiboUserInfoByCursor(cursor);
				list.add(weiboUser);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Finds each field by column name rather than position, so the all-column queries above map
	 * correctly whatever the column order. The cursor must already sit on a row.
	 */
	private WeiboUserInfo getWeiboUserInfoByCursor(Cursor cursor){
		WeiboUserInfo weiboUser = new WeiboUserInfo();
		weiboUser.setSecret(cursor.getString(cursor.getColumnIndex(T_WeiboUser.SECRET)));
		weiboUser.setToken(cursor.getString(cursor.getColumnIndex(T_WeiboUser.TOKEN)));
		weiboUser.setPlatform(cursor.getInt(cursor.getColumnIndex(T_WeiboUser.PLATFORM)));
		weiboUser.setOpen(cursor.getInt(cursor.getColumnIndex(T_WeiboUser.IS_OPEN)));
		weiboUser.setExpiresTime(cursor.getLong(cursor.getColumnIndex(T_WeiboUser.EXPIRES_TIME)));
		weiboUser.setOwner(cursor.getString(cursor.getColumnIndex(T_WeiboUser.OWNER)));
		weiboUser.setUsername(cursor.getString(cursor.getColumnIndex(T_WeiboUser.USERNAME)));
		return weiboUser;
	}
	
	/**
	 * 判断是否已存在该微博平台的用户
	 * @param weiboUser
	 * @return
	 */
	public boolean exist(WeiboUserInfo weiboUser){
		// Matches on the platform number alone; the other fields of weiboUser are not compared.
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db == null){
			return false;
		}
		String[] selectionArgs = {String.valueOf(weiboUser.getPlatform())};
		String where = T_WeiboUser.PLATFORM + " =?";
		Cursor cursor = db.query(T_WeiboUser.TABLE_NAME, null, where, selectionArgs, null, null, null);
		if(cursor == null){
			return false;
		}
		if(cursor.getCount() == 0){
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}
	
	/**
	 * 往数据库添加
	 * @param weiboUser 微博用户信息
	 * @return
	 */
	public synchronized boolean insert(WeiboUserInfo weiboUser) {
		// Null text fields are written as empty strings, so a user saved without a token reads
		// back with an empty token, not null.
		boolean flag = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(weiboUser != null){
			ContentValues values = new ContentValues();
			if(weiboUser.getToken() != null) {
				values.put(T_WeiboUser.TOKEN, weiboUser.getToken());
			} else {
				values.put(T_WeiboUser.TOKEN, "");
			}
			if(weiboUser.getSecret() != null) {
				values.put(T_WeiboUser.SECRET, weiboUser.getSecret());
			} else {
				values.put(T_WeiboUser.SECRET, "");
			}
			if(weiboUser.getOwner() != null) {
				values.put(T_WeiboUser.OWNER, weiboUser.getOwner());
			} else {
				values.put(T_WeiboUser.OWNER, "");
			}
			if(weiboUser.getUsername() != null) {
				values.put(T_WeiboUser.USERNAME, weiboUser.getUsername());
			} else {
				values.put(T_WeiboUser.USERNAME, "");
			}
			values.put(T_WeiboUser.PLATFORM, weiboUser.getPlatform());
			values.put(T_WeiboUser.EXPIRES_TIME, weiboUser.getExpiresTime());
			values.put(T_WeiboUser.IS_OPEN, weiboUser.getOpen());
			
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id
			// means the row was added.
			if(db.insert(T_WeiboUser.TABLE_NAME, null, values) > 0){
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * 绑定
	 * @param weiboUser 微博用户信息
	 * @return
	 */
	public synchronized boolean update(WeiboUserInfo weiboUser) {
		// Writes every column of the object, platform included, over each row whose platform
		// matches, and returns true when at least one row changed. No row is created when none
		// matches, so a new account must go through insert.
		boolean flag = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(weiboUser != null){
			ContentValues values = new ContentValues();
			if(weiboUser.getToken() != null) {
				values.put(T_WeiboUser.TOKEN, weiboUser.getToken());
			} else {
				values.put(T_WeiboUser.TOKEN, "");
			}
			if(weiboUser.getSecret() != null) {
				values.put(T_WeiboUser.SECRET, weiboUser.getSecret());
			} else {
				values.put(T_WeiboUser.SECRET, "");
			}
			if(weiboUser.getOwner() != null) {
				values.put(T_WeiboUser.OWNER, weiboUser.getOwner());
			} else {
				values.put(T_WeiboUser.OWNER, "");
			}
			if(weiboUser.getUsername() != null) {
				values.put(T_WeiboUser.USERNAME, weiboUser.getUsername());
			} else {
				values.put(T_WeiboUser.USERNAME, "");
			}
			values.put(T_WeiboUser.PLATFORM, weiboUser.getPlatform());
			values.put(T_WeiboUser.EXPIRES_TIME, weiboUser.getExpiresTime());
			values.put(T_WeiboUser.IS_OPEN, weiboUser.getOpen());
			
			String[] whereArgs = {String.valueOf(weiboUser.getPlatform())};
			String where = T_WeiboUser.PLATFORM + " =?";
			int res = db.update(T_WeiboUser.TABLE_NAME, values, where, whereArgs);
			if(res > 0){
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 取消绑定
	 * @param owner
	 * @param weiboPlatform
	 * @return
	 */
	public synchronized boolean delete(String owner, int weiboPlatform) {
		// Removes every row with the given platform number and reports whether any row was
		// removed.
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		String where = T_WeiboUser.PLATFORM + " =?";
		String[] whereArgs = {String.valueOf(weiboPlatform)};
		int result = db.delete(T_WeiboUser.TABLE_NAME, where, whereArgs);
		return result > 0;
	}

}
