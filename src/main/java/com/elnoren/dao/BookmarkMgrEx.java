/*
 * Stores and queries reading bookmarks in the user database's bookMark table, keyed by a book's
 * ssid, and also reads and writes the bookFont and commentTable tables. Each book can have one
 * untitled row, the default, which records the last reading position, the font and the read
 * record. Titled rows with bmType 1 are user bookmarks, and many queries tell the two kinds apart
 * by whether title is null. Every method fetches the database from UsersDbHelper.getUserDBInstance
 * on each call, and the injected Context is used only to build page-label strings. Methods that
 * return a Cursor leave it open, so the caller must close it.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.core.Res;
import com.elnoren.util.UsersDbHelper;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

public class BookmarkMgrEx {
	/**
	 * Read only by getFormatPage and getPageType, which use it to resolve string resources.
	 */
	protected Context mContext;
	
	/**
	 * Guice supplies the Context; nothing touches the database at construction.
	 */
	@Inject
	public BookmarkMgrEx(Context ctx) {
		mContext = ctx;
	}

	/** 插入一条新纪录，返回新纪录的行号，失败时为-1 */
	public long insertBookmark(String ssid, String title, int pt, int pn, String remark, int font, String fname, String rr) {
		// With a null title, neither title nor bmType is put, so the row becomes the untitled
		// default entry that hasDefault and getDefaultBookmark look for; setDefaultBookmark relies
		// on this to create it.
		ContentValues initial = new ContentValues();
		initial.put("ssid", ssid);
		if (title != null) {
			initial.put("title", title);
			initial.put("bmType", 1);
		}
		initial.put("pageType", pt);
		initial.put("pageNo", pn);
		initial.put("remark", remark);
		// insertTime and updateTime come from two separate clock reads, so they can differ by a
		// millisecond.
		initial.put("insertTime", System.currentTimeMillis());
		initial.put("updateTime", System.currentTimeMillis());
		initial.put("fontNo", font);
		initial.put("fontType", fname);
		initial.put("readRecord", rr);
		long result = UsersDbHelper.getUserDBInstance().insert("bookMark", null, initial);
		return result;
	}
	
	/** 添加新的书签：
		 -1: 创建失败
		 -2: 存在同名的ssid书签，添加失败
		 其他: 新纪录的行号 */
	public long insertNewBookmark(String ssid, String name, int pt, int pn, String rr, String rmk) {
		// name must not be null. An empty name is replaced by a generated label: with pt 2 and pn
		// 15 it becomes the bok_page string, a space, then page_index formatted with 15.
		if (name.equals("")) {
			String spt = getPageType(pt);
			name = spt + " " + getFormatPage(pn);
		}
		// Duplicates are judged by the exact ssid and title pair, so two bookmarks on one page
		// with different titles are both allowed, while a second generated label for the same page
		// returns -2.
		boolean br = existBookMark(ssid, name);
		if (br) {
			return -2;
		} else {
			// Unlike insertBookmark, no fontNo or fontType is put here, so titled bookmarks leave
			// those columns unset.
			ContentValues initial = new ContentValues();
			initial.put("ssid", ssid);
			initial.put("title", name);
			initial.put("pageType", pt);
			initial.put("pageNo", pn);
			initial.put("remark", rmk);
			initial.put("bmType", 1);
			initial.put("readRecord", rr);
			initial.put("insertTime", System.currentTimeMillis());
			initial.put("updateTime", System.currentTimeMillis());
			return UsersDbHelper.getUserDBInstance().insert("bookMark", null, initial);
		}
	}

	/** 格式化页码 */
	public String getFormatPage(int pn) {
		// The page_index string is used as a format pattern with pn as its only argument.
		return mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "page_index"), pn);
	}

	/** 格式化书籍的类型 */
	public String getPageType(int pt) {
		// Starts from unk_page, so any pt outside 1 to 9, including 0 or a negative value, yields
		// the unknown label.
		String strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "unk_page"));
		switch (pt) {
		case 1:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "cov_page"));
			break;
		case 2:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "bok_page"));
			break;
		case 3:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "leg_page"));
			break;
		case 4:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "fow_page"));
			break;
		case 5:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "cat_page"));
			break;
		case 6:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "txt_page"));
			break;
		case 7:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "insert_page"));
			break;
		case 8:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "att_page"));
			break;
		case 9:
			strPageType = mContext.getString(com.elnoren.core.Res.getResourceId(mContext, "string", "bac_page"));
			break;
		}
		return strPageType;
	}

	/** 判断书签是否存在 */
	public boolean existBookMark(String ssid, String name) {
		String[] columns =
			new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Only the row count is used; the listed columns are never read, and the cursor is closed
		// before returning.
		Cursor c = db.query(true, "bookMark", columns, "ssid=? AND title=?",
				new String[] { String.valueOf(ssid), String.valueOf(name) }, null, null, null, null);
		boolean bExist = false;
		if (c.getCount() > 0)
			bExist = true;
		c.close();
		return bExist;
	}

	/**
	 * 判断一页是否有标签
	 * @param ssid
	 * @param pt
	 * @param pn
	 * @return
	 */
	public boolean existBookMarkInPage(String ssid, int pt, int pn) {
		String[] columns =
			new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
		Cursor c = null;
		try {
			SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
			boolean bExist = false;
			// Requiring a non-null title means the default reading-position row never counts, even
			// when it sits on the same page. A query error returns false instead of propagating,
			// and the finally block closes the cursor on both paths.
			c = db.query(true, "bookMark", columns, "ssid=? AND pageType=" + pt + " AND pageNo=" + pn
					+ " AND title is not null", new String[] { String.valueOf(ssid) }, null, null, null, null);
			if (c.getCount() > 0)
				bExist = true;
			return bExist;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除当前页的标签
	 * @param ssid
	 * @param pt
	 * @param pn
	 * @return
	 */
	public boolean deleteBookMarkInPage(String ssid, int pt, int pn) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// There is no title condition, so the untitled default row is removed too when its page
		// type and number match. Returns true when at least one row was deleted.
		return db.delete("bookMark", "ssid=? AND pageType=" + pt + " AND pageNo=" + pn,
				new String[] { String.valueOf(ssid) }) > 0;
	}

	/** 删除指定的书签项 */
	public boolean deleteBookmark(String ssid, String name) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		return db.delete("bookMark", "ssid=? AND title=?",
				new String[] { String.valueOf(ssid), String.valueOf(name) }) > 0;
	}
	
	/** 删除指定书籍的所有用户书签 */
	public boolean deleteAllUserBookmark(String ssid) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// In SQL, title<>'' is not true for NULL, so the untitled default row survives while every
		// titled bookmark of the book is removed.
		return db.delete("bookMark", "ssid=? AND title<>''", new String[] { String.valueOf(ssid) }) > 0;
	}

	/** 删除指定书籍在书签表中所有的纪录 */
	public boolean deleteAllBookmark(String ssid) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Removes titled and untitled rows alike, so hasDefault returns false afterwards.
		return db.delete("bookMark", "ssid=?", new String[] { String.valueOf(ssid) }) > 0;
	}

	/** 更新指定书签的标题 */
	public boolean updateUserBookmark(String ssid, String oldt, String newt) {
		ContentValues values = new ContentValues();
		// Only title and updateTime change; insertTime is kept, so the bookmark keeps its place in
		// getAllBookmark's insertTime order.
		values.put("title", newt);
		values.put("updateTime", System.currentTimeMillis());
		return updateBookmark(ssid, oldt, values);
	}

	/**
	 * 查询所给出来的书的所有的书签，即非默认的
	 * @param ssid 指定书籍的ssid
	 * @return Cursor 返回的查询结果
	 */
	public Cursor getAllBookmark(String ssid) {
		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord",
			"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// The ORDER BY is carried inside the selection string because the orderBy argument is
		// passed as null. Rows come back oldest first and exclude the default row, with the cursor
		// already on its first row.
		Cursor mCursor = db.query(true, "bookMark", columns, "ssid=? AND title NOT NULL ORDER BY insertTime ASC",
				new String[] { String.valueOf(ssid) }, null, null, null, null);
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * 查询指定标题的书签，标题为null时查询默认书签
	 * @param ssid 指定书籍的ssid
	 * @param title 书签标题
	 * @return Cursor 返回的查询结果
	 */
	public Cursor getBookmark(String ssid, String title) throws SQLException {
		String[] columns = new String[] { "ssid", "title", "pageType", "pageNo", "readRecord",
			"remark", "insertTime", "updateTime" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		Cursor mCursor = null;
		// A null title takes the IS NULL branch because title=? cannot match a NULL column; that
		// branch returns the default row.
		if (title != null) {
			mCursor = db.query(true, "bookMark", columns, "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), title }, null, null, null, null);
			Log.d("get bookmark", "title is null");
		} else {
			mCursor = db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		}
		if (mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}

	/** 更新书签表 */
	public boolean updateBookmark(String ssid, String title, ContentValues up) {
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		boolean bSuc = false;
		// Uses the same null split as getBookmark: null updates the default row, otherwise every
		// row of the book with exactly that title. Returns true if any row changed.
		if (title != null) {
			bSuc = db.update("bookMark", up, "ssid=? AND title=?",
					new String[] { String.valueOf(ssid), title }) > 0;
		} else {
			bSuc = db.update("bookMark", up, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }) > 0;
		}
		return bSuc;
	}

	/** 查询默认书签的信息 */
	public Map<String, Object> getDefaultBookmark(String ssid) {
		String[] columns =
			new String[] { "ssid", "title", "pageType", "pageNo", "remark", "fontType", "fontNo", "readRecord" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		Cursor c =
			db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		Map<String, Object> maps = new HashMap<String, Object>();
		// Only the first matching row is read. pageType and pageNo are fetched by their positions
		// 2 and 3 in the columns array, and the font fields are stored under the keys fontName and
		// fontSize. With no default row the map is empty, not null.
		if (c.getCount() > 0) {
			c.moveToFirst();
			maps.put("pageType", c.getInt(2));
			maps.put("pageNo", c.getInt(3));
			maps.put("fontName", c.getString(c.getColumnIndex("fontType")));
			maps.put("fontSize", c.getInt(c.getColumnIndex("fontNo")));
			maps.put("readRecord", c.getString(c.getColumnIndex("readRecord")));
		}
		c.close();
		return maps;
	}

	/** 判断是否有默认的，或者说是否有上次阅读记录 */
	public boolean hasDefault(String ssid) {
		String[] columns =
			new String[] { "ssid", "title", "pageType", "pageNo", "remark", "insertTime", "updateTime" };
		// Uses the same default-row condition as getDefaultBookmark; only the row count matters.
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		Cursor c =
			db.query(true, "bookMark", columns, "ssid=? AND title IS NULL",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
		boolean bExist = false;
		if (c.getCount() > 0) {
			bExist = true;
		}
		c.close();
		return bExist;
	}

	/** 设置默认书签 */
	public boolean setDefaultBookmark(String ssid, int pt, int pn, int font, String fname, String rr) {
		// values carries no title, so an update leaves the title null, and no insertTime, so the
		// first save time is kept.
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("pageType", pt);
		values.put("pageNo", pn);
		values.put("remark", "");
		values.put("updateTime", System.currentTimeMillis());
		values.put("fontNo", font);
		values.put("fontType", fname);
		values.put("readRecord", rr);
		boolean br = false;
		//如果有纪录,直接更新
		if (hasDefault(ssid)) {
			br = updateBookmark(ssid, null, values);
		} else {
			// insertBookmark with a null title creates the untitled row. A row id above 0 counts
			// as success, since a failed insert yields -1.
			long result = insertBookmark(ssid, null, pt, pn, "", font, fname, rr);
			br = (result > 0);
		}
		return br;
	}

	/**
	 * 返回默认的字体名称，即当前选定的字体
	 * @return
	 */
	public Map<String, Object> getDefaultFontName() {
		String[] columns =
		    new String[] { "fontTitle", "fontName" };
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		// Reads the first bookFont row flagged fontDefault = 1, such as the one upgradeDefaultFont
		// inserts. The keys are title and name, and the map is empty when no font is flagged.
		Cursor c =
		    db.query(true, "bookFont", columns,
		    		"fontDefault = 1", null, null, null, null, null);
		Map<String, Object> maps = new HashMap<String, Object>();
		if (c.getCount() > 0) {
			c.moveToFirst();
			maps.put("title", c.getString(0));
			maps.put("name", c.getString(1));
		}
		c.close();
		return maps;
	}

	
	/**
	 * 插入新的字体
	 * @param title 字体的显示名称
	 * @param filename 文件的名字
	 * @return 0 成功 -1 文件名无效 -2 执行数据库命令失败
	 */
	public int insertFont(String title, String filename) {
		// filename must not be null, and an empty filename returns -1 before the database is
		// touched. An empty title falls back to the filename. The timestamps are concatenated into
		// the SQL text, while title and filename go in as bind arguments, and any exception from
		// execSQL maps to -2.
		if (filename.equals("")) return -1;
		if (title.equals("")) title = filename;
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		try {
			db.execSQL("INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime) VALUES (?, ?, " + 
					   System.currentTimeMillis() + ", " + 
					   System.currentTimeMillis() + ");", new Object[] { title, filename });
		} catch (Exception e) {
			return -2;
		}
		return 0;
	}
	
	/**
	 * 插入默认字体"黑体",在升级时使用
	 * @param db SQLiteDatabase
	 */
	private static void upgradeDefaultFont(SQLiteDatabase db) {
		// Inserts a font row with fontDefault 1, which getDefaultFontName later finds.
		db.execSQL("INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('" + 
				   "黑体" + "', '" + 
				   "simhei.ttf" + "', " + 
				   1 + ", " +
				   System.currentTimeMillis() + ", " + 
				   System.currentTimeMillis() + ");");
	}
	
	/**
	 * 更新默认字体大小，在升级时使用
	 * @param db SQLiteDatabase
	 */
	private static void upgradeDefaultFontSize(SQLiteDatabase db) {
		// There is no WHERE clause, so every bookMark row, titled or default, gets fontNo 4.
		db.execSQL("UPDATE bookMark SET fontNo=4");
	}
	/**
	 * Errors are printed and swallowed, so the result may be null as well as an open cursor on its
	 * first row; callers must check for null and close the cursor. As in getAllBookmark, rows are
	 * ordered by timer inside the selection string.
	 */
	public Cursor getcommentlist(String ssid) {
		String[] columns = new String[] { "ssid", "title", "timer", "publisher" };
		Cursor mCursor=null;
		try
		{
			SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
			mCursor = db.query(true, "commentTable", columns, "ssid=? AND title NOT NULL ORDER BY timer ASC",
				new String[] { String.valueOf(ssid) }, null, null, null, null);
			if (mCursor != null) mCursor.moveToFirst();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return mCursor;
	}
}
