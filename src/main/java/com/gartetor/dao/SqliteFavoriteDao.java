/*
 * Stores and reads favorite items for one owner in an SQLite table named "favorite" followed by
 * the URL-encoded owner, using a database handle from RssDbAdapter. getInstance keeps one instance
 * per owner string, and the constructor asks the adapter to create that owner's table before any
 * query runs. Reads map rows to RssFavoriteInfo through setFavorite, and writes build rows through
 * initValues, so the two must agree on column names. When the database is not open or a call
 * throws, queries and writes return 0, false, null or an empty list, and they print any exception
 * instead of passing it on. Every writer is synchronized on the instance, but the readers are not.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssFavoriteInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteFavoriteDao {
	/**
	 * Cache of DAOs keyed by the raw, unencoded owner string. It is created lazily inside the
	 * synchronized getInstance, which is the only place it is read or written.
	 */
	private static Map<String, SqliteFavoriteDao> mInstances;
	private RssDbAdapter mDbAdapter;
	/**
	 * Owner after URLEncoder.encode, appended to "favorite" to form the table name and written to
	 * the owner column. For example, owner "a b" gives table "favoritea+b", which is why every
	 * statement wraps the name in double quotes.
	 */
	private String encodeOwner;

	private SqliteFavoriteDao(Context context, String owner) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		encodeOwner = URLEncoder.encode(owner);
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		try {
			// Creation failures are printed and swallowed, so the instance is still built and
			// cached even if its table could not be created.
			mDbAdapter.createFavoriteTable(db, encodeOwner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static SqliteFavoriteDao getInstance(Context context,
			String owner) {
		if (mInstances == null) {
			mInstances = new HashMap<String, SqliteFavoriteDao>();
		}
		SqliteFavoriteDao instance = mInstances.get(owner);
		if (instance == null) {
			// The application context is passed so the cached DAO, which lives as long as the
			// static map, does not keep the caller's own context alive.
			instance = new SqliteFavoriteDao(context.getApplicationContext(),
					owner);
			mInstances.put(owner, instance);
		}
		return instance;
	}

	public int getCount() {
		int total = 0;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen())
			return total;
		// count(*) yields one row, so total stays 0 only when the database is closed, the query
		// throws or the cursor is empty.
		String sql = "select count(*) from \"favorite" + encodeOwner + "\"";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return total;
		if (c.moveToFirst()) {
			total = c.getInt(0);
		}
		c.close();
		return total;
	}

	public List<RssFavoriteInfo> getAll() {
		List<RssFavoriteInfo> list = null;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		// Unlike getPage, a closed database gives null here rather than an empty list, so callers
		// must handle both.
		if (!db.isOpen())
			return list;
		list = new ArrayList<RssFavoriteInfo>();
		Cursor c = null;
		try {
			// The order clause rides inside the table argument, which query places after FROM, so
			// rows come back with the highest RowId first. An update keeps its RowId and so keeps
			// its position.
			c = db.query("\"favorite" + encodeOwner + "\" order by RowId desc",
					null, null, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return list;
		if (c.getCount() == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssFavoriteInfo favorite = setFavorite(c);
			list.add(favorite);
		}
		c.close();
		return list;
	}

	public List<RssFavoriteInfo> getPage(int pageNum, int pageSize) {
		List<RssFavoriteInfo> list = new ArrayList<RssFavoriteInfo>();
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen())
			return list;
		// pageNum is zero-based. For example, pageNum 2 with pageSize 10 gives limit 10 offset 20,
		// which returns the 21st to 30th rows in descending RowId order.
		int skip = pageNum * pageSize;
		String limit = " limit " + pageSize + " offset " + skip;
		String sql = "select * from \"favorite" + encodeOwner
				+ "\" order by RowId desc" + limit;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return list;
		if (c.getCount() == 0) {
			c.close();
			return list;
		}

		while (c.moveToNext()) {
			RssFavoriteInfo favorite = setFavorite(c);
			list.add(favorite);
		}
		c.close();
		return list;
	}

	public RssFavoriteInfo getFavoriteInfo(String newsId) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		RssFavoriteInfo favorite = null;
		if (!db.isOpen())
			return favorite;
		String select = "newsID = ?";
		Cursor c = null;
		try {
			// newsId is passed as a bound argument, not spliced into the SQL. String.valueOf turns
			// a null id into the text "null".
			c = db.query("\"favorite" + encodeOwner + "\"", null, select,
					new String[] { String.valueOf(newsId) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return favorite;
		if (c.getCount() == 0) {
			c.close();
			return favorite;
		}
		// Only the first match is mapped, so if several rows share a newsID the rest are ignored.
		if (c.moveToFirst()) {
			favorite = setFavorite(c);
		}
		c.close();
		return favorite;
	}

	/**
	 * Builds one RssFavoriteInfo from the cursor's current row. The column names must match those
	 * written by initValues, and the siteId column feeds chnlUuid. The caller positions the cursor
	 * and closes it.
	 */
	private RssFavoriteInfo setFavorite(Cursor cursor) {
		RssFavoriteInfo favorite = new RssFavoriteInfo();
		favorite.setCataId(cursor.getString(cursor
				.getColumnIndex("cataID")));
		favorite.setNewsId(cursor.getString(cursor
				.getColumnIndex("newsID")));
		favorite.setTitle(cursor.getString(cursor
				.getColumnIndex("title")));
		favorite.setCover(cursor.getString(cursor
				.getColumnIndex("cover")));
		favorite.setPubData(cursor.getString(cursor
				.getColumnIndex("pubData")));
		favorite.setArticle(cursor.getString(cursor
				.getColumnIndex("article")));
		favorite.setAbstracts(cursor.getString(cursor
				.getColumnIndex("abstract")));
		favorite.setInsertTime(cursor.getInt(cursor
				.getColumnIndex("insertTime")));
		favorite.setResourceType(cursor
				.getInt(cursor
						.getColumnIndex("resourceType")));
		favorite.setAuthor(cursor.getString(cursor
				.getColumnIndex("author")));
		favorite.setIsbn(cursor.getString(cursor
				.getColumnIndex("isbn")));
		favorite.setDetailUrl(cursor.getString(cursor
				.getColumnIndex("detailUrl")));
		favorite.setSource(cursor.getString(cursor
				.getColumnIndex("source")));
		favorite.setSourceUrl(cursor.getString(cursor
				.getColumnIndex("sourceUrl")));
		favorite.setChnlUuid(cursor.getString(cursor
				.getColumnIndex("siteId")));
		favorite.setVersion(cursor.getInt(cursor
				.getColumnIndex("version")));
		return favorite;
	}

	public boolean exist(String newsId) {
		boolean exist = false;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen())
			return exist;
		String select = "newsID = ?";
		Cursor c = null;
		try {
			c = db.query("\"favorite" + encodeOwner + "\"", null, select,
					new String[] { String.valueOf(newsId) }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return exist;
		// Existence is judged by the number of matching rows, and the cursor is closed before
		// returning.
		int count = c.getCount();
		c.close();
		if (count > 0)
			exist = true;
		return exist;
	}

	public synchronized boolean insertOrUpdate(RssFavoriteInfo favoriteInfo) {
		boolean result = false;
		// A missing item or newsId returns false without touching the database, since newsId is
		// the key for both the lookup and the update.
		if (favoriteInfo == null || favoriteInfo.getNewsId() == null)
			return result;
		// The lookup and the write that follows both run under this instance's lock, so another
		// synchronized writer on the same DAO cannot insert the same newsId between them.
		// Unsynchronized readers can still run alongside.
		RssFavoriteInfo oldInfo = getFavoriteInfo(favoriteInfo.getNewsId());
		if (oldInfo != null) {
			return updateAddOwner(oldInfo, favoriteInfo);
		} else {
			return insert(favoriteInfo);
		}
	}

	public synchronized boolean insert(RssFavoriteInfo favoriteInfo) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		try {
			long count = db.insert("\"favorite" + encodeOwner + "\"", null,
					initValues(favoriteInfo));
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean updateAddOwner(RssFavoriteInfo oldInfo,
			RssFavoriteInfo favoriteInfo) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		String select = "newsID = ?";
		try {
			// Every column of the row matched by favoriteInfo's newsId is overwritten from
			// favoriteInfo. A count of 0 means no row had that id.
			long count = db.update("\"favorite" + encodeOwner + "\"",
					initValues(favoriteInfo), select,
					new String[] { favoriteInfo.getNewsId() });
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	private ContentValues initValues(RssFavoriteInfo favoriteInfo) {
		ContentValues cvs = new ContentValues();
		cvs.put("cataID", favoriteInfo.getCataId());
		cvs.put("newsID", favoriteInfo.getNewsId());
		cvs.put("title", favoriteInfo.getTitle());
		cvs.put("cover", favoriteInfo.getCover());
		cvs.put("pubData",
				favoriteInfo.getPubData());
		cvs.put("article",
				favoriteInfo.getArticle());
		cvs.put("abstract",
				favoriteInfo.getAbstracts());
		cvs.put("insertTime",
				Long.valueOf(favoriteInfo.getInsertTime()));
		cvs.put("resourceType",
				Integer.valueOf(favoriteInfo.getResourceType()));
		// The owner column always gets this DAO's encoded owner, not a value taken from
		// favoriteInfo.
		cvs.put("owner", encodeOwner);
		cvs.put("author", favoriteInfo.getAuthor());
		cvs.put("isbn", favoriteInfo.getIsbn());
		cvs.put("detailUrl",
				favoriteInfo.getDetailUrl());
		cvs.put("source", favoriteInfo.getSource());
		cvs.put("sourceUrl",
				favoriteInfo.getSourceUrl());
		cvs.put("siteId",
				favoriteInfo.getChnlUuid());
		cvs.put("version",
				Integer.valueOf(favoriteInfo.getVersion()));
		return cvs;
	}

	public synchronized boolean updateDeleteOwner(RssFavoriteInfo oldInfo,
			RssFavoriteInfo favoriteInfo) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		String select = "newsID = ?";
		try {
			// Rewrites the row that has favoriteInfo's newsId from favoriteInfo, the same
			// statement that updateAddOwner runs.
			long count = db.update("\"favorite" + encodeOwner + "\"",
					initValues(favoriteInfo), select,
					new String[] { favoriteInfo.getNewsId() });
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean delete(String newsId) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		String select = "newsID = ?";
		try {
			long count = db.delete("\"favorite" + encodeOwner + "\"", select,
					new String[] { newsId });
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public synchronized boolean delete(String newsId, String owner) {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		String select = "newsID = ?";
		long count = 0;
		// A null owner deletes the row outright, the same as delete(newsId).
		if (owner == null) {
			try {
				count = db.delete("\"favorite" + encodeOwner + "\"", select,
						new String[] { newsId });
				if (count > 0) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			// Otherwise the stored row is loaded and, if isOneOwner accepts owner, deleteOneOwner
			// removes that owner from the item. An item whose owner is then null or empty is
			// deleted; any other is rewritten through initValues. A newsId with no row leaves
			// result false.
			RssFavoriteInfo favoriteInfo = getFavoriteInfo(newsId);
			if (favoriteInfo != null) {
				if (favoriteInfo.isOneOwner(owner)) {
					favoriteInfo.deleteOneOwner(owner);
				}
				if (favoriteInfo.getOwner() == null
						|| favoriteInfo.getOwner().equals("")) {
					try {
						count = db.delete("\"favorite" + encodeOwner + "\"",
								select, new String[] { newsId });
						if (count > 0) {
							result = true;
						} else {
							result = false;
						}
					} catch (Exception e) {
						result = false;
						e.printStackTrace();
					}
				} else {
					try {
						count = db.update("\"favorite" + encodeOwner + "\"",
								initValues(favoriteInfo), select,
								new String[] { favoriteInfo.getNewsId() });
						if (count > 0) {
							result = true;
						} else {
							result = false;
						}
					} catch (Exception e) {
						result = false;
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	public synchronized boolean deleteAll() {
		boolean result = false;
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen())
			return result;
		try {
			// Passing a null where clause removes every row. An already empty table yields 0 and
			// so false.
			long count = db.delete("\"favorite" + encodeOwner + "\"", null,
					null);
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}
}
