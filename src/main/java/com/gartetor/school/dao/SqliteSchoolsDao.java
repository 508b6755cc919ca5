/*
 * Keeps the t_schools SQLite table in step with SchoolInfo objects through one shared instance
 * that wraps the database helper from DbAdapter. Reads run a query, turn each row into a
 * SchoolInfo with getSchoolInfoFromCursor, and close the cursor before returning. Writes go the
 * other way through initValues, so the two helpers must use the same column names. The list
 * queries sort by the pinyin column in ascending order. Write and delete methods are synchronized
 * on the instance; reads are not.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteSchoolsDao {

	private DbAdapter mDbAdapter = null;
	/**
	 * Created lazily by getInstance and kept for the life of the process once set.
	 */
	private static SqliteSchoolsDao mInstance;

	private SqliteSchoolsDao(Context context) {
		mDbAdapter = DbAdapter.getInstance(context);
	}

	/**
	 * 获取单例
	 */
	public static synchronized SqliteSchoolsDao getInstance(Context context) {
		if(mInstance == null){
			// The application context is stored instead of the caller's context, so the lasting
			// singleton does not keep an Activity alive. Later calls ignore their context argument
			// and return the first instance.
			mInstance = new SqliteSchoolsDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 获得表中存储的所有SchoolInfo
	 */
	public List<SchoolInfo> getAll() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// Returns null, not an empty list, when the database isn't open, so callers must handle
		// null separately from an empty table.
		if (!db.isOpen()) {
			return null;
		}
		List<SchoolInfo> schoolInfoList = new ArrayList<SchoolInfo>();
		String orderBy = "pinyin ASC";
		// A null projection fetches every column, which getSchoolInfoFromCursor needs because it
		// looks up each column by name.
		Cursor cursor = db.query("t_schools", null, null, null, null, null, orderBy);

		SchoolInfo schoolInfo;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return schoolInfoList;
		}
		while (cursor.moveToNext()) {
			schoolInfo = getSchoolInfoFromCursor(cursor);
			schoolInfoList.add(schoolInfo);
		}

		cursor.close();

		return schoolInfoList;
	}

	/**
	 * 利用Cursor生成SchoolInfo对象
	 */
	private SchoolInfo getSchoolInfoFromCursor(Cursor cursor) {
		// Reads whatever row the cursor is on, so callers position it first with moveToFirst or
		// moveToNext. The column names mirror the keys written by initValues, with pinyin_short
		// going into simPin.
		SchoolInfo info = new SchoolInfo();
		info.setId(cursor.getInt(cursor.getColumnIndex("id")));
		info.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
		info.setName(cursor.getString(cursor.getColumnIndex("name")));
		info.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
		info.setOpacUrl(cursor.getString(cursor.getColumnIndex("opacUrl")));
		info.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
		info.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
		info.setLoginNote(cursor.getString(cursor.getColumnIndex("login_note")));
		info.setUsernameNote(cursor.getString(cursor.getColumnIndex("username_note")));
		info.setPasswordNote(cursor.getString(cursor.getColumnIndex("password_note")));
		info.setExtendfield(cursor.getString(cursor.getColumnIndex("extend_field")));
		info.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
		info.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		info.setSimPin(cursor.getString(cursor.getColumnIndex("pinyin_short")));
		info.setLoginWay(cursor.getInt(cursor.getColumnIndex("login_way")));
		return info;
	}

	/**
	 * 通过schoolId获得SchoolInfo对象
	 * 
	 * @param schoolId
	 *            学校Id
	 */
	public SchoolInfo get(int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String selection = "id = ?";
		Cursor cursor = db.query("t_schools", null, selection, new String[] { String.valueOf(schoolId) },
				null, null, null);
		// Stays null when the database is closed or no row has this id; if several rows match,
		// only the first is used.
		SchoolInfo schoolInfo = null;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			if (cursor.moveToFirst()) {
				schoolInfo = getSchoolInfoFromCursor(cursor);
			}
			cursor.close();
		}

		return schoolInfo;
	}

	/**
	 * 获取某一地区的学校
	 * 
	 * @param areaId
	 *            该地区的Id
	 */
	public List<SchoolInfo> getByAreaId(int areaId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String selection = "area_id = ?";
		String orderBy = "pinyin ASC";
		Cursor cursor = db.query("t_schools", null, selection,
				new String[] { String.valueOf(areaId) }, null, null, orderBy);
		// Left null when no row matches, so unlike getAll this returns null rather than an empty
		// list for an area with no schools.
		List<SchoolInfo> schoolInfoList = null;
		SchoolInfo schoolInfo = null;
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null)
				cursor.close();
		} else {
			schoolInfoList = new ArrayList<SchoolInfo>();
			while (cursor.moveToNext()) {
				schoolInfo = getSchoolInfoFromCursor(cursor);
				schoolInfoList.add(schoolInfo);
			} 
			cursor.close();
		}

		return schoolInfoList;
	}
	
	public int getIdByUuid(int uuid){
		// Returns 0 both when the database is closed and when no row has this uuid, so these cases
		// look the same as a stored id of 0.
		int id = 0;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		String selection = "_uuid = ?";
		// Only the id column is fetched, which is why the value is read directly instead of
		// through getSchoolInfoFromCursor; getColumnIndexOrThrow throws if that column is absent.
		Cursor cursor = db.query("t_schools", new String[] {new String("id")}, selection, new String[] { String.valueOf(uuid) },
				null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
		} else {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			}
			cursor.close();
		}
		return id;
		
	}
	
	

	public int getCount() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()){
			return 0;
		}
		int total = 0;
		// Counts rows by loading the whole table into a cursor and taking its size. The result is
		// 0 if the database is closed or no cursor comes back.
		Cursor cursor = db.query("t_schools", null, null, null, null, null,
				null);
		if(cursor !=null){
			total = cursor.getCount();
			cursor.close();
		}
		
		return total;
	}

	/**
	 * 判断某所学校存储在表中
	 * 
	 * @param schoolId
	 *            学校Id
	 */
	public boolean exist(int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String selection = "id = ?";
		Cursor cursor = db.query("t_schools", null, selection, new String[] { String.valueOf(schoolId) },
				null, null, null);
		if (cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}
	
	public boolean existByUuid(int uuid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String selection = "_uuid = ?";
		Cursor cursor = db.query("t_schools", null, selection, new String[] { String.valueOf(uuid) },
				null, null, null);
		if (cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		cursor.close();

		return count > 0;
	}

	/**
	 * 插入或更新一条数据
	 * 
	 * @param info
	 *            SchoolInfo对象
	 */
	public boolean insertOrUpdate(SchoolInfo info) {
		// Picks the write by id: if a row with info.getId() exists, update overwrites it;
		// otherwise insert adds a new row. The check and the write are separate calls, so the
		// choice reflects the table at the moment of the check.
		return exist(info.getId()) ? update(info) : insert(info);
	}

	/**
	 * 插入一条数据
	 * 
	 * @param info
	 *            SchoolInfo对象
	 */
	public synchronized boolean insert(SchoolInfo info) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = initValues(info);

		// SQLiteDatabase.insert returns the new row id, or -1 on error, so a result of 0 or less
		// counts as failure.
		long ret = db.insert("t_schools", null, values);

		return ret > 0 ? true : false;
	}

	private ContentValues initValues(SchoolInfo info) {
		ContentValues values = new ContentValues();
		// The id is written too, so insert stores the caller's id instead of letting the table
		// assign one, and update rewrites it to the value it matched on.
		values.put("id", info.getId());
		values.put("_uuid", info.getUuid());
		values.put("name", info.getName());
		values.put("logo", info.getLogo());
		values.put("opacUrl", info.getOpacUrl());
		values.put("domain", info.getDomain());
		values.put("area_id", info.getAreaId());
		values.put("city_id", info.getCityId());
		values.put("username_note", info.getUsernameNote());
		values.put("password_note", info.getPasswordNote());
		values.put("login_note", info.getLoginNote());
		values.put("extend_field", info.getExtendfield());
		values.put("pinyin", info.getPinyin());
		values.put("pinyin_short", info.getSimPin());
		values.put("login_way", info.getLoginWay());
		return values;
	}

	/**
	 * 更新一条数据
	 * 
	 * @param info
	 *            SchoolInfo对象
	 */
	public synchronized boolean update(SchoolInfo info) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();

		String whereClause = "id = ?";
		ContentValues values = initValues(info);
		// The result is the number of rows changed, so an id with no row gives 0 and returns
		// false.
		int ret = db.update("t_schools", values, whereClause, new String[] { String.valueOf(info.getId()) });
		if (ret > 0) {
			return true;
		}
		return false;
	}

	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean result = false;
		try {
			// A null where clause removes every row. An already empty table deletes 0 rows and
			// returns false even though nothing failed; an exception is printed and also gives
			// false.
			int res = db.delete("t_schools", null, null);
			if(res > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	public synchronized boolean deleteSchholyUuid(int uuid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean result = false;
		try {
			String sql="_uuid=?";
			// Returns true if at least one row with this uuid was removed, and false if none
			// matched or the delete threw.
			int res = db.delete("t_schools", sql, new String[]{String.valueOf(uuid)});
			if(res > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	public synchronized boolean deleteSchholyAreaId(int AreaId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean result = false;
		try {
			String sql="area_id=?";
			// Removes every school of the given area, with the same true/false rule as the uuid
			// delete.
			int res = db.delete("t_schools", sql, new String[]{String.valueOf(AreaId)});
			if(res > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	public synchronized boolean deleteSchholyCityId(int cityId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		boolean result = false;
		try {
			String sql="city_id=?";
			int res = db.delete("t_schools", sql, new String[]{String.valueOf(cityId)});
			if(res > 0){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 获取某个市所有的学校
	 * @param cityId 市id
	 * @return 学校信息列表
	 */
	public List<SchoolInfo> getByCityId(int cityId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// Created before the open check, so this method returns an empty list, never null, when
		// the database is closed, the cursor is null or no row matches.
		List<SchoolInfo> schoolInfoList = new ArrayList<SchoolInfo>();
		if (!db.isOpen()) {
			return schoolInfoList;
		}
		
		String selection = "city_id = ?";
		String orderBy = "pinyin ASC";
		Cursor cursor = db.query("t_schools", null, selection,
				new String[] { String.valueOf(cityId) }, null, null, orderBy);
		SchoolInfo schoolInfo = null;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				schoolInfo = getSchoolInfoFromCursor(cursor);
				schoolInfoList.add(schoolInfo);
			}
			cursor.close();
		}
		
		return schoolInfoList;
	}

}
