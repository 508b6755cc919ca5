/*
 * Reads and writes rows of the pushMessage table through one shared RssDbAdapter, turning each row
 * into a PushMessage and back. Every reader first checks that the database handle is open, then
 * runs a query with the school id bound as an argument. It walks the cursor through
 * getPushMessageFromCursor and closes it, while writers build ContentValues through initValues or
 * issue deletes. Owner filters are built as escaped literals: a null owner matches only rows whose
 * owner is null, and a named owner in the readers also matches rows with a null owner. All writers
 * and exist are synchronized on the single instance.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息DAO类
 */
public class SqlitePushMessageDao {
	//推送消息DAO类全局对象
	private static SqlitePushMessageDao mInstance = null;
	//数据库适配器
	private RssDbAdapter mDbAdapter = null;

	/**
	 * 私有构造方法
	 * @param context
	 */
	private SqlitePushMessageDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
	}

	/**
	 * 获取推送消息DAO单例对象
	 * @param context
	 * @return
	 */
	public synchronized static SqlitePushMessageDao getInstance(Context context) {
		if (mInstance == null) {
			// Stores the application context rather than the caller's, so the singleton does not
			// keep a short-lived component alive; later calls ignore their context argument.
			mInstance = new SqlitePushMessageDao(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 获取所有PushMessage对象
	 * @return
	 */
	public List<PushMessage> getAll() {
		List<PushMessage> pushMsgs = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			// Returns null only when the handle is closed; a failed or empty query yields an empty
			// list, so callers must handle both results.
			return pushMsgs;
		}
		pushMsgs = new ArrayList<PushMessage>();
		Cursor cursor = null;
		try {
			// All columns, no filter and no ordering, so rows come back in whatever order SQLite
			// returns them.
			cursor = db.query("pushMessage", null, null, null, null, null, null);
		} catch (Exception e) {
			// A failing query is only printed and leaves cursor null, which the next check turns
			// into an empty list.
			e.printStackTrace();
		}
		// 查询失败
		if (cursor == null) {
			return pushMsgs;
		}
		// 查询为空
		if (cursor.getCount() == 0) {
			cursor.close();
			return pushMsgs;
		}
		PushMessage pushMsg;
		while (cursor.moveToNext()) {
			pushMsg = getPushMessageFromCursor(cursor);
			pushMsgs.add(pushMsg);
		}
		cursor.close();
		return pushMsgs;
	}
	
	
	/**
	 * 根据用户名获取PushMessage对象
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public List<PushMessage> getByOwner(int schoolId, String owner) {
		List<PushMessage> pushMsgs = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//检查数据库是否存在
		if (!db.isOpen()) {
			return pushMsgs;
		}
		pushMsgs = new ArrayList<PushMessage>();
		Cursor cursor = null;
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			// sqlEscapeString wraps the name in single quotes and doubles any inner quote, so
			// O'Neil becomes 'O''Neil'; rows with a null owner are returned alongside the named
			// owner's own rows.
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		// The parentheses keep the or inside the owner test so it cannot widen the schoolId match;
		// schoolId is the only bound argument.
		String whereClause = "schoolId = ? and (" + ownerSql + ")";
		try {
			cursor = db.query("pushMessage", null, whereClause, new String[]{String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//查询失败
		if (cursor == null) {
			return pushMsgs;
		}
		//查询为空
		if (cursor.getCount() == 0) {
			cursor.close();
			return pushMsgs;
		}
		PushMessage pushMsg;
		while (cursor.moveToNext()) {
			pushMsg = getPushMessageFromCursor(cursor);
			pushMsgs.add(pushMsg);
		}
		cursor.close();
		return pushMsgs;
	}
	
	/**
	 * 根据消息类型和用户名获取PushMessage对象
	 * @param type 消息类型
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public List<PushMessage> getByTypeAndOwner(int[] type, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//数据库不存在
		if (!db.isOpen()) {
			// Unlike the empty list returned on query failure below, a closed handle gives null
			// here.
			return null;
		}
		List<PushMessage> pushMsgs = new ArrayList<PushMessage>();
		Cursor cursor = null;
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		String whereClause = "";
		whereClause = "type = ? ";
		// Adds one placeholder per extra type, so type {1, 3} gives "type = ? or type = ? ".
		for(int i = 1; i < type.length; i++){
			whereClause += "or type = ? ";
		}
		whereClause = "(" + whereClause + ") and schoolId = ? and (" + ownerSql + ")";
		// Arguments follow placeholder order, types first and schoolId last; for type {1, 3} and
		// schoolId 5 the array is ["1", "3", "5"].
		String[] args = new String[type.length + 1];
		for(int i = 0; i < type.length; i++){
			args[i] = String.valueOf(type[i]);
		}
		args[args.length - 1] = String.valueOf(schoolId);
		try {
			cursor = db.query("pushMessage", null, whereClause, args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//查询失败
		if (cursor == null) {
			return pushMsgs;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return pushMsgs;
		}
		PushMessage pushMsg;
		while (cursor.moveToNext()) {
			pushMsg = getPushMessageFromCursor(cursor);
			pushMsgs.add(pushMsg);
		}
		cursor.close();
		return pushMsgs;
	}
	
	/**
	 * 根据学校id获取游客的PushMessage对象
	 * @param schoolId 学校id
	 * @return
	 */
	public List<PushMessage> getGuestPushMessages(int schoolId) {
		List<PushMessage> pushMsgs = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//检查数据库是否存在
		if (!db.isOpen()) {
			return pushMsgs;
		}
		pushMsgs = new ArrayList<PushMessage>();
		Cursor cursor = null;
		// 先查询数据库
		String whereClause = "(schoolId = ? or schoolId<=0) and owner = 'guest'";
		try {
			cursor = db.query("pushMessage", null, whereClause, new String[]{String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//查询失败
		if (cursor == null) {
			return pushMsgs;
		}
		//查询为空
		if (cursor.getCount() == 0) {
			cursor.close();
			return pushMsgs;
		}
		PushMessage pushMsg;
		while (cursor.moveToNext()) {
			pushMsg = getPushMessageFromCursor(cursor);
			pushMsgs.add(pushMsg);
		}
		cursor.close();
		return pushMsgs;
	}
	
	/**
	 * 根据消息类型和学校id获取游客的PushMessage对象
	 * @param type 消息类型
	 * @param schoolId 学校id
	 * @return
	 */
	public List<PushMessage> getGuestPushMessagesByType(int[] type, int schoolId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//数据库不存在
		if (!db.isOpen()) {
			return null;
		}
		List<PushMessage> pushMsgs = new ArrayList<PushMessage>();
		Cursor cursor = null;
		String whereClause = "";
		whereClause = "type = ? ";
		for(int i = 1; i < type.length; i++){
			whereClause += "or type = ? ";
		}
		// Same placeholder layout as getByTypeAndOwner, combined with the guest owner and
		// non-positive school rule of getGuestPushMessages.
		whereClause = "(" + whereClause + ") and (schoolId = ? or schoolId<=0) and owner = 'guest'";
		String[] args = new String[type.length + 1];
		for(int i = 0; i < type.length; i++){
			args[i] = String.valueOf(type[i]);
		}
		args[args.length - 1] = String.valueOf(schoolId);
		try {
			cursor = db.query("pushMessage", null, whereClause, args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//查询失败
		if (cursor == null) {
			return pushMsgs;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return pushMsgs;
		}
		PushMessage pushMsg;
		while (cursor.moveToNext()) {
			pushMsg = getPushMessageFromCursor(cursor);
			pushMsgs.add(pushMsg);
		}
		cursor.close();
		return pushMsgs;
	}
	
	/**
	 * 根据消息id和用户名获取推送消息对象
	 * @param id 消息id
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public PushMessage getPushMessage(String id, int schoolId, String owner) {
		PushMessage message = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//检查数据库是否存在
		if (!db.isOpen()) {
			return message;
		}
		Cursor cursor = null;
		// 先查询数据库
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		String whereClause = "id = ? and schoolId = ? and (" + ownerSql + ")";
		try {
			// The id is bound as given, and schoolId is bound as its decimal text.
			cursor = db.query("pushMessage", null, whereClause, new String[]{id, String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//查询失败
		if (cursor == null) {
			return message;
		}
		//查询为空
		if (cursor.getCount() == 0) {
			cursor.close();
			return message;
		}
		// Only the first matching row is mapped; any further matches are ignored.
		if (cursor.moveToFirst()) {
			message = getPushMessageFromCursor(cursor);
		}
		cursor.close();
		return message;
	}
	
	/**
	 * 从Cursor中获取PushMessage对象
	 * @param cursor
	 * @return
	 */
	public PushMessage getPushMessageFromCursor(Cursor cursor) {
		// Reads the row the cursor is currently on without moving it, so the caller must position
		// it first; a null cursor gives null. Columns are looked up by name, so the query's column
		// order does not matter.
		PushMessage pushMsg = null;
		if (cursor != null) {
			pushMsg = new PushMessage();
			pushMsg.setId(cursor.getInt(cursor.getColumnIndex("id")));
			pushMsg.setType(cursor.getInt(cursor.getColumnIndex("type")));
			pushMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			pushMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			pushMsg.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolId")));
			pushMsg.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
			pushMsg.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		}
		return pushMsg;
	}
	
	/**
	 * 根据消息类型和用户名获取PushMessage的Cursor
	 * @param type 消息类型
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public Cursor getCursorByTypeAndOwner(int type, int schoolId, String owner) {
		// The cursor is returned open, so the caller owns it and must close it; it is null when
		// the handle is closed or the query throws.
		Cursor cursor = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		//检查数据库是否存在
		if (!db.isOpen()) {
			return cursor;
		}
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		String whereClause = "type = ? and schoolId = ? and (" + ownerSql + ")";
		try {
			cursor = db.query("pushMessage", null, whereClause, new String[]{String.valueOf(type), String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * 根据消息id、学校id和用户名判断消息是否存在，true为存在，false为不存在
	 * @param id 消息id
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public synchronized boolean exist(String id, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		String whereClause = "id = ? and schoolId = ? and (" + ownerSql + ")";
		Cursor cursor = null;
		try {
			cursor = db.query("pushMessage", null, whereClause, new String[]{id, String.valueOf(schoolId)}, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any matching row counts, including a null-owner row when an owner was given, and the
		// cursor is closed before the result is returned.
		if (cursor == null) {
			return false;
		} else {
			int count = cursor.getCount();
			cursor.close();
			return count > 0;
		} 
	}

	/**
	 * 删除所有推送消息
	 * @return
	 */
	public synchronized boolean delete() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		// Returns true whenever the statement runs, even on an already empty table, whereas
		// deleteAll reports true only when at least one row was removed.
		String sql = "delete from pushMessage";
		boolean isDelete = false;
		try {
			db.execSQL(sql);
			isDelete = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDelete;
	}
	
	/**
	 * 初始化ContentValues对象
	 * @param pushMsg 推送消息
	 * @return
	 */
	private ContentValues initValues(PushMessage pushMsg){
		// Fills one column per PushMessage field, using the same names that
		// getPushMessageFromCursor reads, so the two must change together.
		ContentValues values = new ContentValues();
		values.put("id", pushMsg.getId());
		values.put("type", pushMsg.getType());
		values.put("title", pushMsg.getTitle());
		values.put("content", pushMsg.getContent());
		values.put("schoolId", pushMsg.getSchoolId());
		values.put("owner", pushMsg.getOwner());
		values.put("time", pushMsg.getTime());
		return values;
	}

	/**
	 * 插入一条推送消息
	 * @param pushMsg 推送消息
	 * @return
	 */
	public synchronized boolean insert(PushMessage pushMsg) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean insertResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = initValues(pushMsg);
		try{
			// 向数据库中插入数据
			if(db.insert("pushMessage", null, values) > 0){
				insertResult = true;
			} else {
				insertResult = false;
			}
		} catch (Exception e){
			insertResult = false;
			e.printStackTrace();
		}
		return insertResult;	
	}
	
	/**
	 * 获取消息数目
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return 消息数
	 */
	public int getCount(int schoolId, String owner) {
		int result = 0;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return result;
		}
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " or owner is null";
		}
		// schoolId is an int and is appended as a number, while the owner goes through the same
		// escaped filter as the readers.
		String sql = "select count(*) " + " from pushMessage where schoolId = " + schoolId + " and (" + ownerSql + ")";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return result;
		}
		// count(*) yields one row; result stays 0 when the handle is closed or the query failed.
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * 根据消息id、学校id和用户名删除一条推送消息
	 * @param id 消息id
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public synchronized boolean delete(String id, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean deleteResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return false;
		}
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			// Deletes match the owner exactly and, unlike the readers, leave rows with a null
			// owner in place, so those rows remain after a per-user delete.
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " ";
		}
		String whereClause = "id = ? and schoolId = ? and " + ownerSql;
		try{
			if(db.delete("pushMessage", whereClause, new String[]{id, String.valueOf(schoolId)}) > 0){
				deleteResult = true;
			} else {
				deleteResult = false;
			}
		} catch (Exception e){
			deleteResult = false;
			e.printStackTrace();
		}
		return deleteResult;
	}
	
	/**
	 * 根据用户名和学校id删除消息
	 * @param schoolId 学校id
	 * @param owner 用户名
	 * @return
	 */
	public synchronized boolean deleteByOwner(int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean deleteResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return deleteResult;
		}
		String ownerSql = null;
		if(owner == null){
			ownerSql = "owner is null";
		} else {
			ownerSql = "owner = " + DatabaseUtils.sqlEscapeString(owner) + " ";
		}
		String whereClause = "schoolId = ? and " + ownerSql;
		// Exceptions from delete are not caught here, so they reach the caller instead of turning
		// into false.
		if(db.delete("pushMessage", whereClause, new String[]{String.valueOf(schoolId)}) > 0){
			deleteResult = true;
		} else {
			deleteResult = false;
		}
		return deleteResult;
	}
	
	/**
	 * 删除所有推送消息
	 * @return
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		boolean deleteResult = false;
		// 检查数据库是否存在
		if (!db.isOpen()) {
			return deleteResult;
		}
		try{
			// A null where clause removes every row, and delete returns the number removed, so an
			// already empty table gives false.
			if(db.delete("pushMessage", null, null) > 0){
				deleteResult = true;
			} else {
				deleteResult = false;
			}
		} catch(Exception e){
			deleteResult = false;
			e.printStackTrace();
		}
		return deleteResult;
	}
}
