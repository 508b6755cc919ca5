/*
 * Stores, looks up and deletes RSS action history records in the SQLite table rss_action_history
 * through a single instance per process. Building that instance opens the writable database and
 * asks the adapter to create the table. Reads build their lists row by row through
 * getActionHistoryFormCursor, and insert writes each field to the column of the same name. Every
 * method first checks that the database is open and returns null or false if it is not. Insert and
 * the delete methods are synchronized on the instance, while the get methods and exist are not.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssActionHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rss操作历史DAO类
 * 
 */
public class SqliteRssActionHistoryDao {

	// Rss操作历史DAO类全局对象
	private static SqliteRssActionHistoryDao mInstance = null;
	// 数据库适配器
	private RssDbAdapter mDbAdapter = null;

	/**
	 * 私有构造方法
	 * 
	 * @param context
	 */
	private SqliteRssActionHistoryDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		// Opening the writable database before creating the table gives
		// createRssActionHistoryTable a handle that can run schema statements.
		SQLiteDatabase db = mDbAdapter.getWritableDatabase(); // 确保操作历史表已创建
		try {
			mDbAdapter.createRssActionHistoryTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取Rss操作历史DAO单例对象
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized SqliteRssActionHistoryDao getInstance(Context context) {
		// The method is synchronized, so two threads calling it at the same time for the first
		// time still create only one instance.
		if (mInstance == null) {
			// Keeping the application context rather than the caller's context avoids holding a
			// short-lived context such as an Activity for the life of the process.
			mInstance = new SqliteRssActionHistoryDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 根据用户名获取Rss Action对象
	 * 
	 * @param username
	 *            用户名
	 * @return
	 */
	public List<RssActionHistory> get(String username) {
		List<RssActionHistory> actionHistorys = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			// A closed database yields null rather than an empty list, so callers must handle both
			// null and an empty result.
			return null;
		}
		String whereClause = "owner = ?";
		Cursor cursor = db.query("rss_action_history", null, whereClause,
				new String[] { username }, null, null, null);
		// A query with no matching rows still produces an empty list, and the cursor is closed
		// after the loop.
		if (cursor != null) {
			actionHistorys = new ArrayList<RssActionHistory>();
			while (cursor.moveToNext()) {
				RssActionHistory actionHistory = getActionHistoryFormCursor(cursor);
				actionHistorys.add(actionHistory);
			}
			cursor.close();
		}
		return actionHistorys;
	}
	
	/**
	 * 根据用户名和操作类型获取Rss Action对象
	 * 
	 * @param username
	 *            用户名
	 * @param actionType
	 *            操作类型
	 * @return
	 */
	public List<RssActionHistory> get(String username, int actionType) {
		List<RssActionHistory> actionHistorys = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return null;
		}
		String whereClause = "owner = ? and actiontype = ?";
		// Selection arguments are strings, so actionType is bound as text; for example, 2 is
		// passed as "2".
		Cursor cursor = db.query("rss_action_history", null, whereClause,
				new String[] { username, String.valueOf(actionType) }, null, null, null);
		if (cursor != null) {
			actionHistorys = new ArrayList<RssActionHistory>();
			while (cursor.moveToNext()) {
				RssActionHistory actionHistory = getActionHistoryFormCursor(cursor);
				actionHistorys.add(actionHistory);
			}
			cursor.close();
		}
		return actionHistorys;
	}
	
	/**
	 * 从Cursor中获去RssAction对象
	 * 
	 * @param cursor
	 * @return
	 */
	public RssActionHistory getActionHistoryFormCursor(Cursor cursor) {
		// Each column index is looked up by name, so the column order of the table does not
		// matter. Note that action and actiontype are two separate columns.
		RssActionHistory actionHistory = new RssActionHistory();
		actionHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
		actionHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		actionHistory.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
		actionHistory.setBookname(cursor.getString(cursor.getColumnIndex("bookname")));
		actionHistory.setCataId(cursor.getString(cursor.getColumnIndex("cataid")));
		actionHistory.setCover(cursor.getString(cursor.getColumnIndex("cover")));
		actionHistory.setDxid(cursor.getString(cursor.getColumnIndex("dxid")));
		actionHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		actionHistory.setSsnum(cursor.getString(cursor.getColumnIndex("ssnum")));
		actionHistory.setType(cursor.getInt(cursor.getColumnIndex("type")));
		actionHistory.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		actionHistory.setActionType(cursor.getInt(cursor.getColumnIndex("actiontype")));
		return actionHistory;
	}

	/**
	 * 插入一条Rss操作信息
	 * 
	 * @param actionHistory
	 *            信息对象
	 * @return
	 */
	public synchronized boolean insert(RssActionHistory actionHistory) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean insertResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return insertResult;
		}
		ContentValues values = new ContentValues();
		// The id comes from the object, so the caller supplies it rather than the database
		// assigning one.
		values.put("id", actionHistory.getId());
		values.put("action", actionHistory.getAction());
		values.put("author", actionHistory.getAuthor());
		values.put("bookname", actionHistory.getBookname());
		values.put("cataid", actionHistory.getCataId());
		values.put("cover", actionHistory.getCover());
		values.put("dxid", actionHistory.getDxid());
		values.put("owner", actionHistory.getOwner());
		values.put("ssnum", actionHistory.getSsnum());
		values.put("type", actionHistory.getType());
		values.put("uuid", actionHistory.getUuid());
		values.put("actiontype", actionHistory.getActionType());
		// 向数据库中插入数据
		if (db.insert("rss_action_history", null, values) > 0) {
			insertResult = true;
		}
		return insertResult;
	}
	
	/**
	 * 判断uuid或dxid对应的对象是否存在
	 * 
	 * @param uuid
	 * @param dxid
	 * @return true 存在 false 不存在
	 */
	public boolean exist(String uuid, String dxid, String owner, int action, int actionType){
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		Cursor cursor = null;
		String whereClause = null; 
		String condition = null; 
		// uuid takes precedence over dxid: when both are given, dxid is ignored. For example, uuid
		// "a" with dxid "b" matches only rows whose uuid is "a".
		if(uuid != null){
			condition = uuid;
			whereClause = "uuid = ? and owner = ? and action = ? and actiontype = ? ";
		} else if(dxid != null){
			condition = dxid;
			whereClause = "dxid = ? and owner = ? and action = ? and actiontype = ? ";
		}
		// The action and actionType values are turned into strings so they can be bound as
		// selection arguments.
		cursor = db.query("rss_action_history", null, whereClause, new String[] { condition, owner, String.valueOf(action), String.valueOf(actionType)}, null, null, null);
		if(cursor == null){
			return false;
		} else {
			// The row count is read before the cursor is closed, and any count above zero means
			// the record exists.
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		}
	}
	
	/**
	 * 清空Rss操作信息表
	 * 
	 * @return
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		// delete returns the number of rows removed, so false means either a closed database or a
		// table that was already empty.
		if (db.delete("rss_action_history", null, null) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 删除某种操作类型的历史操作信息
	 * 
	 * @param actionType
	 *            操作类型
	 * @return
	 */
	public synchronized boolean deleteByActionType(int actionType) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean deleteResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		String whereClause = "actiontype = ?";
		// owner is not in the where clause, so rows of this action type are removed for every
		// owner.
		if (db.delete("rss_action_history", whereClause, new String[] { String.valueOf(actionType) }) > 0) {
			deleteResult = true;
		}
		return deleteResult;
	}
	
	
	/**
	 * 删除某条历史操作信息
	 * 
	 * @param id
	 *            信息id
	 * @return
	 */
	public synchronized boolean delete(long id) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean deleteResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		String whereClause = "id = ?";
		// false means either that no row has this id or that the database is closed.
		if (db.delete("rss_action_history", whereClause, new String[] { String.valueOf(id) }) > 0) {
			deleteResult = true;
		}
		return deleteResult;
	}
}
