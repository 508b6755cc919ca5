/*
 * Serves recent-reading rows for the shelf provider. Every query runs RECENT_QUERY, joining
 * t_recent to t_books, with a where clause or limit added per Uri; the projection and sortOrder
 * passed in are ignored. Inserts, updates and deletes touch only t_recent.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.util.ConstantModule;

/**
 * 最近阅读：recent/books、recent/books/*、recent/top/n，查询结果为 t_recent ⋈ t_books，按阅读时间倒序
 */
public class RecentProviderModel extends SqliteProviderModel {

	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;
	private static final int RECENT_BOOKS = 1;
	private static final int RECENT_BOOK_BY_ID = 2;
	private static final int RECENT_BOOKS_TOP = 3;

	public static final Uri RECENT_BOOKS_URI = Uri.parse("content://" + PACKAGE_NAME + "/recent/books");
	public static final Uri RECENT_BOOKS_URI_TOP = Uri.parse("content://" + PACKAGE_NAME + "/recent/top");

	/** 所有查询都用同一组列(RecentBookDao 的映射器记住第一次的列号) */
	private static final String RECENT_QUERY = "select t_recent.ssid as _id, t_books.bookType, t_books.bookPath,"
			+ " t_books.title, t_books.author, t_books.pageNum, t_recent.pageType, t_recent.pageNo,"
			+ " t_recent.fromType, t_recent.extInfo, t_recent.insertTime, t_recent.updateTime"
			+ " from t_recent inner join t_books on t_recent.ssid = t_books._id";

	@Override
	public void createUriMap() {
		UriMatcher uriMatcher = getUriMatcher();
		uriMatcher.addURI(PACKAGE_NAME, "recent/books", RECENT_BOOKS);
		uriMatcher.addURI(PACKAGE_NAME, "recent/books/*", RECENT_BOOK_BY_ID);
		// The # pattern needs a numeric last segment, so RECENT_BOOKS_URI_TOP only matches after a
		// count is appended, as in recent/top/5.
		uriMatcher.addURI(PACKAGE_NAME, "recent/top/#", RECENT_BOOKS_TOP);
	}

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String sql = RECENT_QUERY;
		String[] args = selectionArgs;
		switch (code) {
		case RECENT_BOOKS:
			// The caller's selection goes in as raw SQL with its selectionArgs bound; rows come
			// newest first.
			if (!TextUtils.isEmpty(selection)) {
				sql += " where " + selection;
			}
			sql += " order by t_recent.updateTime desc";
			break;
		case RECENT_BOOK_BY_ID:
			sql += " where t_recent.ssid=?";
			// Caller arguments are replaced by the ssid taken from the Uri path.
			args = new String[] { uri.getLastPathSegment() };
			break;
		case RECENT_BOOKS_TOP:
			// The count comes from the path, so recent/top/5 ends with limit 5; args are dropped
			// because this query has no placeholders.
			sql += " order by t_recent.updateTime desc limit " + Integer.parseInt(uri.getLastPathSegment());
			args = null;
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return getDatabase().rawQuery(sql, args);
	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		switch (code) {
		case RECENT_BOOKS:
			// insertOrThrow throws on failure instead of returning -1; the returned Uri ends with
			// the inserted ssid.
			getDatabase().insertOrThrow("t_recent", null, values);
			return Uri.withAppendedPath(RECENT_BOOKS_URI, values.getAsString("ssid"));
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onUpdate(int code, Uri uri, ContentValues values, String where, String[] whereArgs) {
		switch (code) {
		case RECENT_BOOKS:
			return getDatabase().update("t_recent", values, where, whereArgs);
		case RECENT_BOOK_BY_ID:
			return getDatabase().update("t_recent", values, "ssid=?", new String[] { uri.getLastPathSegment() });
		// The top Uri is read-only here and throws for update, as for insert and delete.
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onDelete(int code, Uri uri, String selection, String[] selectionArgs) {
		switch (code) {
		case RECENT_BOOKS:
			return getDatabase().delete("t_recent", selection, selectionArgs);
		case RECENT_BOOK_BY_ID:
			return getDatabase().delete("t_recent", "ssid=?", new String[] { uri.getLastPathSegment() });
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}
}
