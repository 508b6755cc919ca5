/*
 * Stores and reads the news items of one site in its own SQLite table, named "site" plus the site
 * id inside double quotes, so site id 42 uses table "site42". getInstance hands out one cached
 * instance per site id, and the constructor asks the shared adapter to create that table before
 * any read or write. Reads turn each row into an RssSiteInfo through initSite; writes turn an
 * RssSiteInfo into column values through initValues or hand-built ContentValues. Each method
 * returns null, zero, false or an empty list when the database is closed or a query fails, and
 * closes every cursor it opens.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteSiteDao {

    /**
     * Cache of one instance per site id, created on first use and kept for the life of the
     * process; it is only touched inside the synchronized getInstance.
     */
    private static Map<String, SqliteSiteDao> mInstances = null;
    /**
     * Shared adapter that supplies the readable and writable database handles and creates the
     * per-site table.
     */
    private RssDbAdapter mDbAdapter;
    /**
     * Suffix of the table name; every query in the class quotes "site" plus this value as the
     * table.
     */
    private String siteId;
    
    private SqliteSiteDao(Context context, String siteId) {
        this.mDbAdapter = RssDbAdapter.getInstance(context);
        this.siteId = siteId;
        
        // A writable handle is opened first because the table is created here, before any query
        // can run against it.
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        mDbAdapter.createSiteTable(db, siteId);
    }

    /**
     * Synchronized on the class, so two threads asking for the same new site id cannot both build
     * and cache an instance.
     */
    public static synchronized SqliteSiteDao getInstance(
            Context context, String siteId) {
        if (mInstances == null) {
            mInstances = new HashMap<String, SqliteSiteDao>();
        }
        SqliteSiteDao dao = mInstances.get(siteId);
        if (dao == null) {
            // The application context is passed on, so the cached instance does not keep a
            // shorter-lived context alive.
            dao = new SqliteSiteDao(context.getApplicationContext(), siteId);
            mInstances.put(siteId, dao);
        }
        return dao;
    }
    
    /**
     * Returns every row of the site table, newest pubData first; the result is null if the
     * database is closed and an empty list if the query fails or the table is empty.
     */
    public List<RssSiteInfo> getAll() {
        List<RssSiteInfo> siteList = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return siteList;
        }
        siteList = new ArrayList<RssSiteInfo>();
        String orderBy = "pubData desc";
        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + siteId + "\"", null, null, null, null, null,
                    orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return siteList;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return siteList;
        }
        while (cursor.moveToNext()) {
            RssSiteInfo siteInfo = initSite(cursor);
            siteList.add(siteInfo);
        }
        cursor.close();
        return siteList;
    }
    
    /**
     * Reads the single count(*) value; yields 0 when the database is closed, the query throws, or
     * no row comes back.
     */
    public int getCount() {
        SQLiteDatabase db = this.mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return 0;
        }
        int count = 0;
        String str = "select count(*) from " + "\"site" + siteId + "\"";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(str, null);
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

    /**
     * Page numbers start at 0: page 2 with limit 10 gives offset 20, so rows 21 to 30 in order are
     * returned.
     */
    public List<RssSiteInfo> getPage(int page, int limit) {
        List<RssSiteInfo> siteList = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return siteList;
        }
        siteList = new ArrayList<RssSiteInfo>();
        int offset = page * limit;
        String limitString = " limit " + limit + " offset " + offset;
        // Rows with the same pubData are then ordered by rowid, which keeps their order fixed from
        // one page query to the next.
        String orderString = "pubData desc, rowid";
        String sql = "select * from " + "\"site" + siteId + "\"" + " order by "
                + orderString + limitString;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return siteList;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return siteList;
        }
        while (cursor.moveToNext()) {
            RssSiteInfo siteInfo = initSite(cursor);
            siteList.add(siteInfo);
        }
        cursor.close();
        return siteList;
    }
    
    /**
     * Expects the cursor to be positioned on a row that holds every column named here, as the
     * select-all queries of this class give; insertTime and the two number columns are read as
     * int.
     */
    private RssSiteInfo initSite(Cursor cursor) {
        RssSiteInfo siteInfo = new RssSiteInfo();
        siteInfo.setId(cursor.getString(cursor
                .getColumnIndex("newsID")));
        siteInfo.setTitle(cursor.getString(cursor
                .getColumnIndex("title")));
        String pic = cursor.getString(cursor
                .getColumnIndex("cover"));
        siteInfo.setCover(pic);
        siteInfo.setPubData(cursor.getString(cursor
                .getColumnIndex("pubData")));
        siteInfo.setArticle(cursor.getString(cursor
                .getColumnIndex("article")));
        siteInfo.setArticleLink(cursor.getString(cursor
                .getColumnIndex("articleLink")));
        siteInfo.setAbstracts(cursor.getString(cursor
                .getColumnIndex("abstract")));
        siteInfo.setResourceType(cursor.getInt(cursor
                .getColumnIndex("resourceType")));
        siteInfo.setInsertTime(cursor.getInt(cursor
                .getColumnIndex("insertTime")));
        siteInfo.setAlreadyReadedUsers(cursor.getString(cursor
                .getColumnIndex("alreadyreadedusers")));
        siteInfo.setSource(cursor.getString(cursor
                .getColumnIndex("source")));
        siteInfo.setSourceUrl(cursor.getString(cursor
                .getColumnIndex("sourceUrl")));
        siteInfo.setVersion(cursor.getInt(cursor
                .getColumnIndex("version")));
        siteInfo.setReversion(cursor.getString(cursor.getColumnIndex("reversion")));
        return siteInfo;
    }

    /**
     * Same query as getPage with page 0, so it returns the newest limit rows of the table.
     */
    public List<RssSiteInfo> getSitesInfo(int limit) {
        List<RssSiteInfo> siteList = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return siteList;
        }
        siteList = new ArrayList<RssSiteInfo>();
        int offset = 0;
        String limitString = " limit " + limit + " offset " + offset;
        String orderString = "pubData desc, rowid";
        String sql = "select * from " + "\"site" + siteId + "\"" + " order by "
                + orderString + limitString;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return siteList;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return siteList;
        }
        while (cursor.moveToNext()) {
            RssSiteInfo siteInfo = initSite(cursor);
            siteList.add(siteInfo);
        }
        cursor.close();
        return siteList;
    }

    /**
     * Looks up the row whose newsID equals id and returns it, or null when the database is closed,
     * the query fails or no row matches; if several match, the first is used.
     */
    public RssSiteInfo getSiteInfo(String id) {
        RssSiteInfo siteInfo = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return siteInfo;
        }
        String whereClause = "newsID = ?";
        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + siteId + "\"", null, whereClause,
                    new String[] { String.valueOf(id) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return siteInfo;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return siteInfo;
        }
        if (cursor.moveToFirst()) {
            siteInfo = initSite(cursor);
        }
        cursor.close();
        return siteInfo;
    }

    /** 检查该新闻是否存在 */
    public boolean exist(String id) {
        // Only the number of matching rows is checked; the row data itself is never read.
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        String whereClause = "newsID = ?";
        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + siteId + "\"", null, whereClause,
                    new String[] { String.valueOf(id) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return flag;
        }
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /** suite是否存在，存在则更新，否则保存 */
    public boolean insertOrUpdate(RssSiteInfo suite) {
        // Without an id there is no key for exist or update to match, so the call reports failure
        // at once.
        if (suite == null || suite.getId() == null) {
            return false;
        }
        boolean flag = false;
        // Chooses update when a row with this newsID is already stored, so a second save of the
        // same item replaces it instead of adding a copy.
        if (exist(suite.getId())) {
            flag = update(suite);
        } else {
            flag = insert(suite);
        }
        return flag;
    }

    public synchronized boolean insert(RssSiteInfo siteInfo) {
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
            // counts as success.
            long insertId = db.insert("\"site" + siteId + "\"", null,
                    initValues(siteInfo));
            if (insertId > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Maps every field of the item onto its column, including the read-users list, for a new row;
     * null fields are stored as null.
     */
    private ContentValues initValues(RssSiteInfo siteInfo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("newsID", siteInfo.getId());
        initialValues.put("title", siteInfo.getTitle());
        initialValues.put("cover", siteInfo.getCover());
        initialValues.put("pubData", siteInfo.getPubData());
        initialValues.put("article", siteInfo.getArticle());
        initialValues.put("articleLink", siteInfo.getArticleLink());
        initialValues.put("resourceType", siteInfo.getResourceType());
        initialValues.put("alreadyreadedusers", siteInfo.getAlreadyReadedUsers());
        initialValues.put("abstract", siteInfo.getAbstracts());
        initialValues.put("insertTime",
                siteInfo.getInsertTime());
        initialValues.put("source", siteInfo.getSource());
        initialValues.put("sourceUrl", siteInfo.getSourceUrl());
        initialValues.put("version", siteInfo.getVersion());
        initialValues.put("reversion", siteInfo.getReversion());
        return initialValues;
    }

    /**
     * Unlike initValues, this never writes alreadyreadedusers, so the read list built by
     * updateReadUsers survives a refresh of the item.
     */
    public synchronized boolean update(RssSiteInfo siteInfo) {
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        String whereClause = "newsID = ?";
        ContentValues values = new ContentValues();
        values.put("newsID", siteInfo.getId());
        values.put("title", siteInfo.getTitle());
        values.put("cover", siteInfo.getCover());
        values.put("pubData", siteInfo.getPubData());
        values.put("article", siteInfo.getArticle());
        values.put("articleLink", siteInfo.getArticleLink());
        values.put("abstract", siteInfo.getAbstracts());
        values.put("insertTime", siteInfo.getInsertTime());
        values.put("source", siteInfo.getSource());
        values.put("sourceUrl", siteInfo.getSourceUrl());
        values.put("version", siteInfo.getVersion());
        // A resourceType of 0 leaves the stored value unchanged rather than overwriting it.
        if (siteInfo.getResourceType() != 0) {
            values.put("resourceType", siteInfo.getResourceType());
        }
        // A null reversion likewise keeps whatever reversion the row already has.
        if (siteInfo.getReversion() != null) {
            values.put("reversion", siteInfo.getReversion());
        }
        try {
            int updateId = db.update("\"site" + siteId + "\"", values,
                    whereClause, new String[] { siteInfo.getId() });
            // update returns the number of rows changed, so 0 means no row had this newsID.
            if (updateId > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /** 删除某一条数据 */
    public synchronized boolean delete(String id) {
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        String whereClause = "newsID = ?";
        try {
            // Returns true only when at least one row with this newsID was removed.
            int deleteId = db.delete("\"site" + siteId + "\"", whereClause,
                    new String[] { id });
            if (deleteId > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /** 删除所有数据 */
    public synchronized boolean deleteAll() {
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        try {
            // With no where clause every row goes; an already empty table gives a count of 0, so
            // false is returned then too.
            int deleteId = db.delete("\"site" + siteId + "\"", null, null);
            if (deleteId > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Appends user to the read list of the item with this id; the old list is read first inside
     * this synchronized method, so two calls on the same instance cannot lose each other's name.
     * If no row has this id, nothing is updated and false is returned.
     */
    public synchronized boolean updateReadUsers(String id, String user) {
        boolean flag = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return flag;
        }
        String whereClause = "newsID = ?";
        ContentValues value = new ContentValues();
        value.put("alreadyreadedusers",
                appendUsername(id, user));
        
        try {
            int updateId = db.update("\"site" + siteId + "\"", value,
                    whereClause, new String[] { id });
            if (updateId > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
    
    /** 在已读用户列表(形如 "a, b")中追加用户名 */
    private String appendUsername(String id, String user) {
        StringBuilder builder = new StringBuilder();
        // The stored list is kept wrapped in double quotes, so the new value is rebuilt with the
        // same wrapping.
        builder.append("\"");
        RssSiteInfo siteInfo = getSiteInfo(id);
        String oldReadedUsers = null;
        if (siteInfo != null) {
            oldReadedUsers = siteInfo.getAlreadyReadedUsers();
        }
        if (oldReadedUsers != null && !oldReadedUsers.equals("")) {
            // Drops the wrapping quotes before appending: a stored "alice" with user bob becomes
            // "alice, bob", and with no old list the result is "bob". A user already in the list
            // is appended again.
            builder.append(oldReadedUsers.substring(1, oldReadedUsers.length() - 1));
            builder.append(", ");
        }
        builder.append(user);
        builder.append("\"");
        return builder.toString();
    }
    
}
