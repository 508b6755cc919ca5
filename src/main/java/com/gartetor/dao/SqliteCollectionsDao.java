/*
 * Reads and writes the collections table, which holds subscribed channels, newspapers, video,
 * audio and apps, through a process-wide singleton. A subscription is found by site id, school id
 * and owner; the guest owner can be stored as null, an empty string or "guest", and ownerWhere
 * matches all three. Queries are built from where fragments plus a list of "?" arguments that must
 * be filled in the same order as the placeholders. query converts rows to RssCollectionsInfo
 * sorted by order column. Writing methods are synchronized on the one instance and return false
 * rather than throwing when the database is closed or a write fails.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.dao.RSSDbDescription.T_collections;
import com.gartetor.document.RssCollectionsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅(收藏的频道、报纸、视频、音频、应用)表 collections 的操作类。
 * 一条订阅以 siteID + schoolID + owner 区分；游客的订阅 owner 为 "guest" 或空。
 */
public class SqliteCollectionsDao {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static SqliteCollectionsDao mInstance;
	private RssDbAdapter mDbAdapter;

	private SqliteCollectionsDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
	}

	public synchronized static SqliteCollectionsDao getInstance(Context context) {
		if (mInstance == null) {
			// Keeps the application context, so the singleton does not hold on to an Activity.
			mInstance = new SqliteCollectionsDao(context.getApplicationContext());
		}
		return mInstance;
	}

	private static boolean isGuest(String owner) {
		return owner == null || owner.equals("") || owner.equals("guest");
	}

	/**
	 * 拼接用户条件；游客的 owner 可能是 "guest"、空串或 null
	 */
	private static String ownerWhere(String owner, List<String> args) {
		if (isGuest(owner)) {
			// Guest rows match any of the three stored guest forms, and no argument is added.
			return "(" + T_collections.OWNER + " is null or " + T_collections.OWNER + "='' or "
					+ T_collections.OWNER + "='guest')";
		}
		// Added before the "=?" is returned, so the argument is in place when the caller's
		// fragment is used.
		args.add(owner);
		return T_collections.OWNER + "=?";
	}

	/**
	 * Type values are ints written into the SQL text. Example: {1,3} gives "<type column> in
	 * (1,3)".
	 */
	private static String typeWhere(int[] types) {
		StringBuilder sb = new StringBuilder(T_collections.RESOURCETYPE).append(" in (");
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(types[i]);
		}
		return sb.append(")").toString();
	}

	private List<RssCollectionsInfo> query(String where, List<String> args) {
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// A closed database gives an empty list instead of an error.
		if (!db.isOpen()) {
			return list;
		}
		Cursor c = null;
		try {
			c = db.query(T_collections.TABLE_NAME, null, where,
					args == null ? null : args.toArray(new String[args.size()]), null, null,
					T_collections.ORDER + ", rowid");
			while (c.moveToNext()) {
				list.add(initCollection(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private RssCollectionsInfo initCollection(Cursor c) {
		RssCollectionsInfo info = new RssCollectionsInfo();
		// Columns are looked up by name, so the table's column order does not matter.
		info.setCataId(c.getString(c.getColumnIndex(T_collections.CATA_ID)));
		info.setSiteId(c.getString(c.getColumnIndex(T_collections.SITE_ID)));
		info.setSiteName(c.getString(c.getColumnIndex(T_collections.SITE_NAME)));
		info.setCover(c.getString(c.getColumnIndex(T_collections.COVER)));
		info.setDate(c.getString(c.getColumnIndex(T_collections.DATA)));
		info.setLastUpdate(c.getLong(c.getColumnIndex(T_collections.LAST_UPDATE)));
		info.setAbstracts(c.getString(c.getColumnIndex(T_collections.ABSTRACT)));
		info.setReadOffline(c.getInt(c.getColumnIndex(T_collections.READ_OFFLINE)));
		info.setOwner(c.getString(c.getColumnIndex(T_collections.OWNER)));
		info.setOrder(c.getInt(c.getColumnIndex(T_collections.ORDER)));
		info.setResourceType(c.getInt(c.getColumnIndex(T_collections.RESOURCETYPE)));
		info.setAvailable(c.getInt(c.getColumnIndex(T_collections.AVAILABLE)));
		info.setUrl(c.getString(c.getColumnIndex(T_collections.URL)));
		info.setSchoolId(c.getInt(c.getColumnIndex(T_collections.SCHOOL_ID)));
		info.setNeedLogin(c.getInt(c.getColumnIndex(T_collections.NEED_LOGIN)));
		info.setNeedRegist(c.getInt(c.getColumnIndex(T_collections.NEED_REGIST)));
		info.setAccountId(c.getInt(c.getColumnIndex(T_collections.ACCOUNT_ID)));
		info.setFocus(c.getInt(c.getColumnIndex(T_collections.FOCUS)));
		info.setUseClientTool(c.getInt(c.getColumnIndex(T_collections.USE_CLIENT_TOOL)));
		info.setAudioEpisode(c.getInt(c.getColumnIndex(T_collections.AUDIOEPISODE)));
		info.setMsg(c.getString(c.getColumnIndex(T_collections.MSG)));
		return info;
	}

	private ContentValues initValues(RssCollectionsInfo info) {
		ContentValues cvs = new ContentValues();
		cvs.put(T_collections.CATA_ID, info.getCataId());
		cvs.put(T_collections.SITE_ID, info.getSiteId());
		cvs.put(T_collections.SITE_NAME, info.getSiteName());
		cvs.put(T_collections.COVER, info.getCover());
		cvs.put(T_collections.DATA, info.getDate());
		cvs.put(T_collections.LAST_UPDATE, info.getLastUpdate());
		cvs.put(T_collections.ABSTRACT, info.getAbstracts());
		cvs.put(T_collections.READ_OFFLINE, info.getReadOffline());
		cvs.put(T_collections.OWNER, info.getOwner());
		cvs.put(T_collections.ORDER, info.getOrder());
		cvs.put(T_collections.RESOURCETYPE, info.getResourceType());
		cvs.put(T_collections.AVAILABLE, info.getAvailable());
		cvs.put(T_collections.URL, info.getUrl());
		cvs.put(T_collections.SCHOOL_ID, info.getSchoolId());
		cvs.put(T_collections.NEED_LOGIN, info.getNeedLogin());
		cvs.put(T_collections.NEED_REGIST, info.getNeedRegist());
		cvs.put(T_collections.ACCOUNT_ID, info.getAccountId());
		cvs.put(T_collections.FOCUS, info.getFocus());
		cvs.put(T_collections.USE_CLIENT_TOOL, info.getUseClientTool());
		cvs.put(T_collections.AUDIOEPISODE, info.getAudioEpisode());
		cvs.put(T_collections.MSG, info.getMsg());
		return cvs;
	}

	/** 某用户在某学校的一条订阅的条件 */
	private String siteWhere(String siteId, int schoolId, String owner, List<String> args) {
		// The siteId argument has to be added before ownerWhere adds the owner, because it fills
		// the first "?".
		args.add(siteId);
		// schoolId is an int, so it is written directly into the SQL.
		String where = T_collections.SITE_ID + "=? and " + T_collections.SCHOOL_ID + "=" + schoolId;
		return where + " and " + ownerWhere(owner, args);
	}

	public List<RssCollectionsInfo> getAll() {
		return query(null, null);
	}

	public List<RssCollectionsInfo> getByOwner(int schoolId, String owner) {
		List<String> args = new ArrayList<String>();
		String where = T_collections.SCHOOL_ID + "=" + schoolId + " and " + ownerWhere(owner, args);
		return query(where, args);
	}

	public List<RssCollectionsInfo> getByTypeAndOwner(int[] types, int schoolId, String owner) {
		List<String> args = new ArrayList<String>();
		String where = typeWhere(types) + " and " + T_collections.SCHOOL_ID + "=" + schoolId + " and "
				+ ownerWhere(owner, args);
		return query(where, args);
	}

	public List<RssCollectionsInfo> getGuestCollections(int schoolId) {
		return getByOwner(schoolId, "guest");
	}

	public List<RssCollectionsInfo> getGuestCollectionsByType(int[] types, int schoolId) {
		return getByTypeAndOwner(types, schoolId, "guest");
	}

	/**
	 * Returns the first match in query order, or null if the site id is null or there is no match.
	 */
	public RssCollectionsInfo getSiteInfo(String siteId, int schoolId, String owner) {
		if (siteId == null) {
			return null;
		}
		List<String> args = new ArrayList<String>();
		List<RssCollectionsInfo> list = query(siteWhere(siteId, schoolId, owner, args), args);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * 插入一条订阅；未指定排序号时排在该用户已有订阅之后
	 */
	public synchronized boolean insert(RssCollectionsInfo info) {
		if (info == null || info.getSiteId() == null) {
			return false;
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		// Order 0 means unset; the new row is placed after this user's highest order. Example:
		// existing orders 0, 1 and 4 give 5.
		if (info.getOrder() == 0) {
			List<String> args = new ArrayList<String>();
			String where = T_collections.SCHOOL_ID + "=" + info.getSchoolId() + " and "
					+ ownerWhere(info.getOwner(), args);
			Cursor c = db.rawQuery("select max(" + T_collections.ORDER + ") from " + T_collections.TABLE_NAME
					+ " where " + where, args.toArray(new String[args.size()]));
			// If the user has no rows, MAX returns NULL and the order stays 0.
			if (c.moveToFirst() && !c.isNull(0)) {
				info.setOrder(c.getInt(0) + 1);
			}
			c.close();
		}
		try {
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success.
			return db.insert(T_collections.TABLE_NAME, null, initValues(info)) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 已订阅则更新(保留原排序号和离线设置)，否则插入
	 */
	public synchronized boolean insertOrUpdate(RssCollectionsInfo info) {
		if (info == null || info.getSiteId() == null) {
			return false;
		}
		// If a subscription already exists, the caller's info object is changed in place to keep
		// the old order and offline flag.
		RssCollectionsInfo old = getSiteInfo(info.getSiteId(), info.getSchoolId(), info.getOwner());
		if (old == null) {
			// Nested calls to synchronized methods are allowed because the lock is reentrant on
			// the same instance.
			return insert(info);
		}
		info.setOrder(old.getOrder());
		info.setReadOffline(old.getReadOffline());
		return update(old, info);
	}

	/**
	 * 以新的数据替换旧的订阅记录
	 */
	public synchronized boolean update(RssCollectionsInfo oldInfo, RssCollectionsInfo newInfo) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		List<String> args = new ArrayList<String>();
		// Rows are matched by the old identity, so newInfo may change the site, school or owner of
		// the row.
		String where = siteWhere(oldInfo.getSiteId(), oldInfo.getSchoolId(), oldInfo.getOwner(), args);
		try {
			return db.update(T_collections.TABLE_NAME, initValues(newInfo), where,
					args.toArray(new String[args.size()])) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean delete(String siteId, int schoolId, String owner) {
		if (siteId == null) {
			return false;
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		List<String> args = new ArrayList<String>();
		String where = siteWhere(siteId, schoolId, owner, args);
		try {
			return db.delete(T_collections.TABLE_NAME, where, args.toArray(new String[args.size()])) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除所有固定频道(siteID以fixed_site_id开头)
	 */
	public synchronized boolean deleteFixedCollections() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		return db.delete(T_collections.TABLE_NAME, T_collections.SITE_ID + " like 'fixed_site_id%'", null) > 0;
	}

	/**
	 * 按给定的siteId顺序重排该用户的订阅
	 */
	public synchronized void updateOrder(List<String> siteIds, int schoolId, String owner) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen() || siteIds == null) {
			return;
		}
		// The reordering runs in one transaction, so either every new order is written or none is.
		db.beginTransaction();
		try {
			for (int i = 0; i < siteIds.size(); i++) {
				List<String> args = new ArrayList<String>();
				String where = siteWhere(siteIds.get(i), schoolId, owner, args);
				ContentValues cvs = new ContentValues();
				// List position becomes the order value, so the first site gets 0; ids that match
				// no row update nothing.
				cvs.put(T_collections.ORDER, i);
				db.update(T_collections.TABLE_NAME, cvs, where, args.toArray(new String[args.size()]));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets the offline flag (1 or 0) on a single user's subscription.
	 */
	private boolean setReadOffline(int schoolId, String owner, String siteId, int readOffline) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		List<String> args = new ArrayList<String>();
		String where = siteWhere(siteId, schoolId, owner, args);
		ContentValues cvs = new ContentValues();
		cvs.put(T_collections.READ_OFFLINE, readOffline);
		return db.update(T_collections.TABLE_NAME, cvs, where, args.toArray(new String[args.size()])) > 0;
	}

	/** 标记为离线阅读 */
	public synchronized boolean updateToReadOffLine(int schoolId, String owner, String siteId) {
		return setReadOffline(schoolId, owner, siteId, 1);
	}

	/** 取消离线阅读标记 */
	public synchronized boolean resetReadOffLine(int schoolId, String owner, String siteId) {
		return setReadOffline(schoolId, owner, siteId, 0);
	}

	/** 更新音频订阅的集数 */
	public synchronized boolean updateAudioEpisodeBySiteId(int episode, String siteId) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen() || siteId == null) {
			return false;
		}
		ContentValues cvs = new ContentValues();
		cvs.put(T_collections.AUDIOEPISODE, episode);
		// Matches by site id alone, so the episode count changes for that site under every school
		// and owner.
		return db.update(T_collections.TABLE_NAME, cvs, T_collections.SITE_ID + "=?", new String[] { siteId }) > 0;
	}
}
