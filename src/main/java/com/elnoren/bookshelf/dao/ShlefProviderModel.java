/*
 * Maps shelf Uris onto t_shelf: the books Uris query t_shelf joined with t_books, the simple Uris
 * query t_shelf alone, and every insert, update and delete writes only t_shelf whichever form is
 * used. Id Uris narrow the request by putting an _id condition before any caller selection, with
 * the id bound as the first argument.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.dao.DbDescription;
import com.elnoren.util.ConstantModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 书架：shelf/books、shelf/book/* 为 t_shelf ⋈ t_books(书架上的书及其信息)，
 * shelf/simple/books、shelf/simple/book/* 为 t_shelf 本身
 */
public class ShlefProviderModel extends SqliteProviderModel {

	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;
	private static final int ALL_BOOKS = 1;
	private static final int BOOK_BY_ID = 2;
	private static final int ALL_BOOKS_S = 3;
	private static final int BOOK_BY_ID_S = 4;

	public static final Uri ALL_BOOKS_URI = ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;

	private static final String SHELF_JOIN_BOOKS = "t_shelf inner join t_books on t_shelf._id = t_books._id";
	/**
	 * Maps each bare column name to a qualified alias for the join. t_shelf columns are put after
	 * t_books ones, so a name present in both tables resolves to the t_shelf column.
	 */
	private static final Map<String, String> JOIN_COLUMNS = new HashMap<String, String>();
	static {
		for (String column : DbDescription.T_Books.COLUMNS) {
			JOIN_COLUMNS.put(column, "t_books." + column + " AS " + column);
		}
		for (String column : DbDescription.T_Shelf.COLUMNS) {
			JOIN_COLUMNS.put(column, "t_shelf." + column + " AS " + column);
		}
	}

	@Override
	public void createUriMap() {
		UriMatcher uriMatcher = getUriMatcher();
		uriMatcher.addURI(PACKAGE_NAME, "shelf/books", ALL_BOOKS);
		uriMatcher.addURI(PACKAGE_NAME, "shelf/book/*", BOOK_BY_ID);
		uriMatcher.addURI(PACKAGE_NAME, "shelf/simple/books", ALL_BOOKS_S);
		uriMatcher.addURI(PACKAGE_NAME, "shelf/simple/book/*", BOOK_BY_ID_S);
	}

	private static String and(String where, String selection) {
		// Wraps the caller's condition in parentheses so its own or clauses stay grouped:
		// and("_id=?", "a=1 or b=2") gives "_id=? and (a=1 or b=2)".
		return TextUtils.isEmpty(selection) ? where : where + " and (" + selection + ")";
	}

	/**
	 * The id goes first because its placeholder comes first in the text built by and; id 7 with
	 * {x} gives {7, x}.
	 */
	private static String[] args(String id, String[] selectionArgs) {
		if (selectionArgs == null) {
			return new String[] { id };
		}
		String[] args = new String[selectionArgs.length + 1];
		args[0] = id;
		System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		switch (code) {
		case ALL_BOOKS:
		case BOOK_BY_ID: {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(SHELF_JOIN_BOOKS);
			builder.setProjectionMap(JOIN_COLUMNS);
			if (code == BOOK_BY_ID) {
				selection = and("t_shelf._id=?", selection);
				selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
			}
			// A null projection selects every mapped column; a null sort order falls back to the
			// shelf default.
			if (projection == null) {
				projection = JOIN_COLUMNS.keySet().toArray(new String[0]);
			}
			return builder.query(getDatabase(), projection, selection, selectionArgs, null, null,
					sortOrder == null ? DbDescription.T_Shelf.DEFAULT_SORT_ORDER : sortOrder);
		}
		case ALL_BOOKS_S:
			// Simple Uris pass projection and sort order through unchanged.
			return getDatabase().query("t_shelf", projection, selection, selectionArgs, null, null, sortOrder);
		case BOOK_BY_ID_S:
			return getDatabase().query("t_shelf", projection, and("_id=?", selection),
					args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		switch (code) {
		case ALL_BOOKS:
		case ALL_BOOKS_S:
			// Both collection Uris insert into t_shelf; the returned Uri is built from the SSID
			// value in values.
			getDatabase().insertOrThrow("t_shelf", null, values);
			return Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI,
					values.getAsString(DbDescription.T_Shelf.SSID));
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onUpdate(int code, Uri uri, ContentValues values, String where, String[] whereArgs) {
		switch (code) {
		case ALL_BOOKS:
		case ALL_BOOKS_S:
			return getDatabase().update("t_shelf", values, where, whereArgs);
		case BOOK_BY_ID:
		case BOOK_BY_ID_S:
			// The id comes from the Uri path, and caller where args follow it.
			return getDatabase().update("t_shelf", values, and("_id=?", where),
					args(uri.getLastPathSegment(), whereArgs));
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onDelete(int code, Uri uri, String selection, String[] selectionArgs) {
		switch (code) {
		case ALL_BOOKS:
		case ALL_BOOKS_S:
			return getDatabase().delete("t_shelf", selection, selectionArgs);
		case BOOK_BY_ID:
		case BOOK_BY_ID_S:
			return getDatabase().delete("t_shelf", and("_id=?", selection),
					args(uri.getLastPathSegment(), selectionArgs));
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}
}
