/*
 * Gives read and write access to the scan records of one owner, each owner having its own SQLite
 * table named "scannedRecords" plus the URL-encoded owner, quoted in every statement. getInstance
 * keeps one instance per owner in a static map, and the constructor creates that owner's table
 * through the shared RssDbAdapter. Rows become SearchResultInfo objects through setResultInfo and
 * are written through initValues, which stamps insertTime. insertOrUpdate looks a record up by
 * ssnum and then calls update or insert. Database errors are printed and turned into 0, null,
 * false or an empty list instead of being thrown.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.SearchResultInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作类(扫码记录)
 */
public class SqliteScannedRecordsDao {
	
	/** 局部缓存 */
	private static Map<String, SqliteScannedRecordsDao> mInstances = null;
	/**
	 * Shared adapter that supplies the readable and writable database handles and creates the
	 * table.
	 */
	private RssDbAdapter mDbAdapter;
	/**
	 * Encoded owner. Every method appends it to "scannedRecords" and wraps the result in double
	 * quotes to form the table name.
	 */
	private String owner;

	private SqliteScannedRecordsDao(Context context, String owner) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		this.owner = URLEncoder.encode(owner);

		String scannedRecordForOwner = URLEncoder.encode(owner);

		SQLiteDatabase db = mDbAdapter.getWritableDatabase();

		try {
			// A failure here is only printed, so the instance is still built and later queries
			// fail the same quiet way.
			mDbAdapter.createScannedRecordsTable(db, scannedRecordForOwner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instances are keyed by the raw owner string, not the encoded one. The method is synchronized
	 * so two threads cannot both build an instance for the same owner.
	 */
	public static synchronized SqliteScannedRecordsDao getInstance(
			Context context, String owner) {
		if (mInstances == null) {
			mInstances = new HashMap<String, SqliteScannedRecordsDao>();
		}
		SqliteScannedRecordsDao dao = mInstances.get(owner);
		if (dao == null) {
			// The application context is passed rather than the caller's own context, because the
			// instance stays in the static map.
			dao = new SqliteScannedRecordsDao(context.getApplicationContext(),
					owner);
			mInstances.put(owner, dao);
		}
		return dao;
	}

	/**
	 * Returns 0 when the database is closed, when the query throws, or when the cursor has no
	 * first row.
	 */
	public int getCount() {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		int count = 0;
		String sql = "select count(*) from " + "\"scannedRecords" + owner
				+ "\"";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return count;
		}
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	public ArrayList<Map<String, Object>> getAll() {
		// Returns null only when the database is closed. A failed query gives an empty list
		// instead.
		ArrayList<Map<String, Object>> resultList = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return resultList;
		}
		resultList = new ArrayList<Map<String, Object>>();
		String orderString = " order by insertTime desc";
		Cursor cursor = null;
		try {
			// The order clause is appended to the table argument, so the built statement ends in
			// FROM "scannedRecords…" order by insertTime desc, which lists the newest records
			// first.
			cursor = db.query("\"scannedRecords" + owner + "\""
					+ orderString, null, null, null,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					SearchResultInfo resultInfo = setResultInfo(cursor);
					Map<String, Object> map = new HashMap<String, Object>();
					// Each list entry is a map with the single key "resultInfo", the same shape
					// getPage returns.
					map.put("resultInfo", resultInfo);
					resultList.add(map);
				}
			}
			cursor.close();
		}
		return resultList;
	}

	public ArrayList<Map<String, Object>> getPage(int page, int limit) {
		ArrayList<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return resultList;
		}
		// Page numbers start at zero. For example page 2 with limit 10 gives offset 20, which is
		// rows 21 to 30 in newest-first order.
		int offset = page * limit;
		String limitString = " limit " + limit + " offset " + offset;
		String orderString = " order by insertTime desc";
		String sql = "select * from " + "\"scannedRecords" + owner + "\""
				+ orderString + limitString;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					SearchResultInfo resultInfo = setResultInfo(cursor);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("resultInfo", resultInfo);
					resultList.add(map);
				}
			}
			cursor.close();
		}
		return resultList;
	}

	public SearchResultInfo getResultInfo(String objectId) {
		// Returns null when the database is closed, the query fails or no row has this ssnum.
		SearchResultInfo resultInfo = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return resultInfo;
		}
		String whereClause = "ssnum = ?";
		Cursor cursor = null;
		try {
			cursor = db.query("\"scannedRecords" + owner + "\"", null,
					whereClause, new String[] { String.valueOf(objectId) },
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			resultInfo = null;
		} else {
			if (cursor.getCount() == 0) {
				resultInfo = null;
			} else {
				// If several rows share the ssnum, each one overwrites the last, so the final row
				// is returned.
				while (cursor.moveToNext()) {
					resultInfo = setResultInfo(cursor);
				}
			}
			cursor.close();
		}
		return resultInfo;
	}

	/**
	 * 查看指定扫码记录是否存在
	 */
	public boolean isExist(String objectId) {
		// The result is true only when at least one row matches the ssnum. A closed database or a
		// failed query gives false.
		boolean isExist = false;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return isExist;
		}
		String whereClause = "ssnum = ?";
		Cursor cursor = null;
		try {
			cursor = db.query("\"scannedRecords" + owner + "\"", null,
					whereClause, new String[] { String.valueOf(objectId) },
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				isExist = true;
			}
		}
		return isExist;
	}

	/** 插入或更新 */
	public synchronized boolean insertOrUpdate(SearchResultInfo resultInfo) {
		boolean flag = false;
		// An ssnum is required because it is the key for both the lookup and the update's where
		// clause.
		if (resultInfo == null || resultInfo.getSsnum() == null) {
			return flag;
		}
		// Because insertOrUpdate, update and insert are all synchronized on this instance, the
		// existence check and the following write of one instance are not interleaved with other
		// synchronized calls.
		SearchResultInfo oldReferInfo = getResultInfo(resultInfo.getSsnum());
		if (oldReferInfo != null) {
			// The old record only chooses the branch. Every column is then rewritten from the new
			// object.
			flag = update(oldReferInfo, resultInfo);
		} else {
			flag = insert(resultInfo);
		}
		return flag;
	}

	private synchronized boolean update(SearchResultInfo oldResultInfo,
			SearchResultInfo resultInfo) {
		boolean updateSuccess = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return updateSuccess;
		}
		String whereClause = "ssnum = ?";
		try {
			// initValues also resets insertTime, so an updated record moves to the top of the
			// newest-first lists.
			int updateId = db.update("\"scannedRecords" + owner + "\"",
					initValues(resultInfo), whereClause, new String[] { resultInfo.getSsnum() });
			if (updateId > 0) {
				updateSuccess = true;
			} else {
				updateSuccess = false;
			}
		} catch (Exception e) {
			updateSuccess = false;
			e.printStackTrace();
		}
		return updateSuccess;
	}

	private synchronized boolean insert(SearchResultInfo resultInfo) {
		boolean insertSuccess = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return insertSuccess;
		}
		try {
			long insertId = db.insert("\"scannedRecords" + owner + "\"", null,
					initValues(resultInfo));
			// SQLiteDatabase.insert returns -1 on failure, otherwise the new row id, so a positive
			// value means the row was stored.
			if (insertId > 0) {
				insertSuccess = true;
			} else {
				insertSuccess = false;
			}
		} catch (Exception e) {
			insertSuccess = false;
			e.printStackTrace();
		}
		return insertSuccess;
	}

	public synchronized boolean delete(String objectId) {
		boolean deleteSuccess = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return deleteSuccess;
		}
		String whereClause = "ssnum = ?";
		try {
			int deleteId = db.delete("\"scannedRecords" + owner + "\"",
					whereClause, new String[] { objectId });
			// A missing ssnum deletes no rows and so reports false.
			if (deleteId > 0) {
				deleteSuccess = true;
			} else {
				deleteSuccess = false;
			}
		} catch (Exception e) {
			deleteSuccess = false;
			e.printStackTrace();
		}
		return deleteSuccess;
	}

	public synchronized boolean deleteAll() {
		boolean deleteSuccess = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return deleteSuccess;
		}
		try {
			int deleteId = db.delete("\"scannedRecords" + owner + "\"", null,
					null);
			// An already empty table also gives false, because the result counts removed rows.
			if (deleteId > 0) {
				deleteSuccess = true;
			} else {
				deleteSuccess = false;
			}
		} catch (Exception e) {
			deleteSuccess = false;
			e.printStackTrace();
		}
		return deleteSuccess;
	}

	/**
	 * Each field goes to the column of the same name. insertTime is always the current time in
	 * milliseconds, not a value taken from the object.
	 */
	private ContentValues initValues(SearchResultInfo resultInfo) {
		ContentValues values = new ContentValues();
		values.put("author", resultInfo.getAuthor());
		values.put("coverUrl",
				resultInfo.getCoverUrl());
		values.put("dxid", resultInfo.getDxid());
		values.put("introduce",
				resultInfo.getIntroduce());
		values.put("isbn", resultInfo.getIsbn());
		values.put("publisher", resultInfo.getPublisher());
		values.put("ssnum", resultInfo.getSsnum());
		values.put("title", resultInfo.getTitle());
		values.put("year", resultInfo.getYear());
		values.put("insertTime", System.currentTimeMillis());
		return values;
	}

	/**
	 * The cursor must already sit on a row. Columns are found by name, so their order in the table
	 * does not matter.
	 */
	private SearchResultInfo setResultInfo(Cursor cursor) {
		SearchResultInfo resultInfo = new SearchResultInfo();
		resultInfo
				.setAuthor(cursor.getString(cursor
						.getColumnIndex("author")));
		resultInfo
				.setCoverUrl(cursor.getString(cursor
						.getColumnIndex("coverUrl")));
		resultInfo.setIsbn(cursor.getString(cursor
				.getColumnIndex("isbn")));
		resultInfo.setPublisher(cursor.getString(cursor
				.getColumnIndex("publisher")));
		resultInfo.setSsnum(cursor.getString(cursor
				.getColumnIndex("ssnum")));
		resultInfo.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		resultInfo.setYear(cursor.getString(cursor
				.getColumnIndex("year")));
		resultInfo.setIntroduce(cursor.getString(cursor
				.getColumnIndex("introduce")));
		resultInfo.setDxid(cursor.getString(cursor
				.getColumnIndex("dxid")));
		resultInfo.setInsertTime(cursor.getInt(cursor
				.getColumnIndex("insertTime")));
		return resultInfo;
	}

}
