/*
 * Stores and queries the t_citys table of regions as CityInfo objects through one shared instance
 * over the DbAdapter database. Every row that is read goes through getCityInfoFromCursor, and
 * every write goes through initValues, so those two methods define the column mapping in both
 * directions. The level and parent_uuid columns form a hierarchy: getAllInLevel lists one tier,
 * and getInLevelByParentId lists the children of one parent. Single lookups go either by id or by
 * _uuid. insertOrUpdate keys on id to choose between update and insert.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.NamedInfo;
import com.gartetor.school.document.CityInfo;

import java.util.ArrayList;
import java.util.List;

public class SqliteCitysDao {

	/**
	 * Provides the readable and writable database handles used by every query here.
	 */
	private DbAdapter mDbAdapter;
	/**
	 * Created lazily in getInstance and then shared by all callers.
	 */
	private static SqliteCitysDao mInstance;

	private SqliteCitysDao(Context context){
		this.mDbAdapter = DbAdapter.getInstance(context);
	}

	/************************************
	 * single instance
	 * @param context
	 * @return Class instance
	 ***********************************/
	public static synchronized SqliteCitysDao getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context so the long-lived singleton does not hold a
			// shorter-lived Activity.
			mInstance = new SqliteCitysDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 获取列表数据
	 * @return
	 */
	public List<CityInfo> getAll() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		// The list exists before the query, so an empty table or a missing cursor yields an empty
		// list; null is returned only when the database is not open.
		List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
		Cursor cursor = db.query("t_citys",
				null, null, null, null, null, null);
		if (cursor == null) {
			return cityInfoList;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return cityInfoList;
		}
		while (cursor.moveToNext()) {
			CityInfo cityInfo = getCityInfoFromCursor(cursor);
			cityInfoList.add(cityInfo);
		}
		cursor.close();
		return cityInfoList;
	}

	/**
	 * 从Cursor里面获取CityInfo对象数据
	 * @param cursor 数据库查询结果
	 * @return CityInfo对象数据
	 */
	private CityInfo getCityInfoFromCursor(Cursor cursor) {
		// Reads the row at the cursor's current position, so callers must have moved the cursor
		// onto a row first. pinyin_short fills SimPin, parent_uuid fills ParentId and school_mum
		// fills SchoolNum.
		CityInfo cityInfo = new CityInfo();
		cityInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
		cityInfo.setUuid(cursor.getInt(cursor.getColumnIndex("_uuid")));
		cityInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		cityInfo.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		cityInfo.setSimPin(cursor.getString(cursor.getColumnIndex("pinyin_short")));
		cityInfo.setParentId(cursor.getInt(cursor.getColumnIndex("parent_uuid")));
		cityInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		cityInfo.setSchoolNum(cursor.getInt(cursor.getColumnIndex("school_mum")));
		return cityInfo;

	}

	/**
	 * 获取item
	 * @param id
	 * @return
	 */
	public CityInfo get(int id) {
		// Stays null when the database is closed, when no cursor comes back or when no row has
		// this id; otherwise it is built from the first matching row.
		CityInfo cityInfo = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return cityInfo;
		}

		String[] selectionArgs = {String.valueOf(id)};
		Cursor cursor = db.query("t_citys", null, "id = ?",
				selectionArgs, null, null, null);
		if (cursor == null) {
			return cityInfo;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return cityInfo;
		}
		if (cursor.moveToFirst()) {
			cityInfo = getCityInfoFromCursor(cursor);
		}
		cursor.close();
		return cityInfo;
	}

	/**
	 * 获取item
	 * @param uuid
	 * @return
	 */
	public CityInfo getByUuid(int uuid) {
		// Works like get but matches the _uuid column; if several rows share a uuid, only the
		// first one returned is used.
		CityInfo cityInfo = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return cityInfo;
		}

		String[] selectionArgs = {String.valueOf(uuid)};
		Cursor cursor = db.query("t_citys", null, "_uuid = ?",
				selectionArgs, null, null, null);
		if (cursor == null) {
			return cityInfo;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return cityInfo;
		}
		if (cursor.moveToFirst()) {
			cityInfo = getCityInfoFromCursor(cursor);
		}
		cursor.close();
		return cityInfo;
	}

	public synchronized int getIdByUuid(int uuid) {
		// Returns 0 when the database is closed or no row has this _uuid, so 0 means not found.
		// The projection holds only id, so getColumnIndexOrThrow always finds that column.
		int id = 0;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String[] columns = new String[]{"id"};
			String selection = "_uuid = ?";

			String[] selectionArgs = new String[]{String.valueOf(uuid)};
			Cursor cursor = db.query("t_citys", columns, selection, selectionArgs, null, null, null);
			if (cursor == null) {
				return id;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				return id;
			}
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndexOrThrow("id");
				id = cursor.getInt(idIndex);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * 获取总数
	 * @return
	 */
	public int getCount() {
		// Counts rows by running a full query and reading the cursor's row count; the result is 0
		// when the table is empty, when the database is closed or when no cursor is returned.
		int count = 0;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return count;
		}

		Cursor cursor = db.query("t_citys", null, null,
				null, null, null, null);
		if (cursor == null) {
			return count;
		}
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	public boolean exist(int id) {
		// True when at least one row has this id; false when the database is closed or no cursor
		// is returned.
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("t_citys", null, "id = ?", new String[]{String
					.valueOf(id)}, null, null, null);
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				ret = count > 0;
			}
		}
		return ret;
	}

	public boolean existByUuid(int uuid) {
		// Same check as exist, run against the _uuid column.
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("t_citys", null, "_uuid = ?", new String[]{String
					.valueOf(uuid)}, null, null, null);
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				ret = count > 0;
			}
		}
		return ret;
	}

	/**
	 * 增加或更新城市，已经存在则进行更新
	 * @param cityInfo
	 * @return
	 */
	public boolean insertOrUpdate(CityInfo cityInfo) {
		// Keys on id. For example, a CityInfo with id 12 that is already stored is rewritten by
		// update, while one with id 13 that is not yet present is inserted.
		if (exist(cityInfo.getId())) {
			return update(cityInfo);
		} else {
			return insert(cityInfo);
		}
	}

	public boolean insert(CityInfo cityInfo) {
		// True only for a positive row id; SQLiteDatabase.insert returns -1 on error, and false is
		// also returned when the database is not open.
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = initValues(cityInfo);
			long rowId = db.insert("t_citys", null, values);
			ret = rowId > 0;
		}
		return ret;
	}

	private ContentValues initValues(CityInfo cityInfo) {
		// Writes the same eight columns that getCityInfoFromCursor reads, including id, so update
		// sets id to the value it matches on.
		ContentValues values = new ContentValues();

		values.put("id", cityInfo.getId());
		values.put("_uuid", cityInfo.getUuid());
		values.put("name", cityInfo.getName());
		values.put("pinyin", cityInfo.getPinyin());
		values.put("pinyin_short", cityInfo.getSimPin());
		values.put("level", cityInfo.getLevel());
		values.put("parent_uuid", cityInfo.getParentId());
		values.put("school_mum", cityInfo.getSchoolNum());

		return values;
	}

	public boolean update(CityInfo cityInfo) {
		// Matches on cityInfo.getId() and returns true when at least one row changed, so false
		// means no row had that id.
		boolean ret = false;

		SQLiteDatabase db = mDbAdapter.getWritableDatabase();

		String whereClause = "id = ?";
		String[] whereArgs = new String[]{String.valueOf(cityInfo.getId())};

		ContentValues values = initValues(cityInfo);
		int ret2 = db.update("t_citys", values, whereClause, whereArgs);
		ret = (ret2 > 0);

		return ret;
	}

	/**
	 * 删除所有item
	 * @return
	 */
	public boolean deleteAll() {
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {

			String whereClause = null;
			String[] whereArgs = null;
			// A null where clause deletes every row. The result is false for an already empty
			// table and for an exception, which is printed and not rethrown.
			try {
				int ret2 = db.delete("t_citys", whereClause, whereArgs);
				ret = ret2 > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 获取某个等级地域
	 * @param level
	 * @return
	 */
	public List<CityInfo> getAllInLevel(int level) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		List<CityInfo> cityInfoList = new ArrayList<CityInfo>();
		String selection = "level = ?";

		// Orders the tier by full pinyin. Returns null only when the database is not open;
		// otherwise it returns a list that may be empty.
		String orderBy = "pinyin ASC";
		Cursor cursor = db.query("t_citys",
				null, selection, new String[]{String.valueOf(level)}, null, null, orderBy);
		if (cursor == null) {
			return cityInfoList;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return cityInfoList;
		}
		while (cursor.moveToNext()) {
			CityInfo cityInfo = getCityInfoFromCursor(cursor);
			cityInfoList.add(cityInfo);
		}
		cursor.close();
		return cityInfoList;
	}

	/**
	 * 获取某个上级地域下某个等级的地域
	 * @param level
	 * @return
	 */
	public List<NamedInfo> getInLevelByParentId(int level, int parentId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// The list is created before the open check, so unlike getAllInLevel this method never
		// returns null. Each CityInfo is stored as a NamedInfo element.
		ArrayList<NamedInfo> cityInfoList = new ArrayList<NamedInfo>();
		if (!db.isOpen()) {
			return cityInfoList;
		}
		// parentId is compared with parent_uuid, the same column that is read into ParentId. For
		// example, level 2 with parentId 5 lists the level-2 rows whose parent_uuid is 5, ordered
		// by pinyin_short rather than full pinyin.
		String selection = "level = ? AND parent_uuid = ?";

		String orderBy = "pinyin_short ASC";
		Cursor cursor = db.query("t_citys",
				null, selection, new String[]{String.valueOf(level), String.valueOf(parentId)}, null, null, orderBy);
		if (cursor == null) {
			return cityInfoList;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return cityInfoList;
		}
		while (cursor.moveToNext()) {
			CityInfo cityInfo2 = getCityInfoFromCursor(cursor);
			cityInfoList.add(cityInfo2);
		}
		cursor.close();
		return cityInfoList;
	}

	/**
	 * 根据uuid删除城市
	 * @param uuid
	 * @return
	 */
	public synchronized boolean deleteByUuid(int uuid) {
		// Removes every row with this _uuid; true when at least one row was deleted, false when
		// none matched or the database is closed.
		boolean ret = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (db.isOpen()) {
			String selection = "_uuid =?";
			int ret2 = db.delete("t_citys", selection,
					new String[]{String.valueOf(uuid)});
			ret = ret2 > 0;
		}
		return ret;
	}
}
