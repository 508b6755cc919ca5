/*
 * Serves the t_books table through a content-provider model. createUriMap registers path patterns
 * on the base class's UriMatcher, and each onQuery, onInsert, onDelete and onUpdate call receives
 * the matched code and switches on it. Item paths take the book key from the last path segment and
 * bind it as the first or last query argument, merged with the caller's arguments by joinArgs. Any
 * code a method does not handle raises IllegalArgumentException.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.util.ConstantModule;

public class BooksProviderModel extends SqliteProviderModel {

	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;
	private static final int ALL_BOOKS = 1;
	private static final int BOOK_BY_ID = 2;
	private static final int BOOK_BY_PATH = 3;
	private static final int BOOK_BY_MD5 = 4;

	@Override
	public void createUriMap() {
		UriMatcher uriMatcher =getUriMatcher();
		uriMatcher.addURI(PACKAGE_NAME, "books", ALL_BOOKS);
		// UriMatcher's * matches a single segment, so book/md5/<hash> (three segments) reaches
		// BOOK_BY_MD5 and never BOOK_BY_ID.
		uriMatcher.addURI(PACKAGE_NAME, "book/md5/*", BOOK_BY_MD5);
		uriMatcher.addURI(PACKAGE_NAME, "book/*", BOOK_BY_ID);
		uriMatcher.addURI(PACKAGE_NAME, "bookpath/*", BOOK_BY_PATH);

	}

	// Joins two argument lists, either of which may be null
	private static String[] joinArgs(String[] head, String[] tail) {
		// Returns the other array itself without copying, so with both null the result is null,
		// which the database calls treat as no arguments.
		if (head == null) return tail;
		if (tail == null) return head;
		String[] args = new String[head.length + tail.length];
		System.arraycopy(head, 0, args, 0, head.length);
		System.arraycopy(tail, 0, args, head.length, tail.length);
		return args;
	}

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		
		
		Cursor cursor;
		switch (code) {
		case ALL_BOOKS: {			
			cursor = getDatabase().query("t_books", projection,
					selection, selectionArgs, null, null, sortOrder);
			break;
		}
		case BOOK_BY_ID: {
			String uuid = uri.getLastPathSegment();
			
			// The id placeholder comes first, so its value leads the argument list: for book/42
			// with selection read=? and args {1}, this yields _id=? and read=? bound to {42, 1}.
			String s="_id=?";
			if(!TextUtils.isEmpty(selection)){
				s=s+" and "+selection;
			}
			cursor = getDatabase().query("t_books", projection, s,
					joinArgs(new String[] { uuid }, selectionArgs), null, null, sortOrder);
			break;
		}
		case BOOK_BY_PATH:{
			String path = uri.getLastPathSegment();
			String ws = "bookPath= ?";
			if(!TextUtils.isEmpty(selection)){
				ws=ws+" and "+selection;
			}
			cursor = getDatabase().query("t_books", projection, ws,
				joinArgs(new String[] { path }, selectionArgs), null, null, sortOrder);
			break;
		}
		case BOOK_BY_MD5:{
			String md5 = uri.getLastPathSegment();
			String ws = "md5= ?";
			if(!TextUtils.isEmpty(selection)){
				ws=ws+" and "+selection;
			}
			cursor = getDatabase().query("t_books", projection, ws,
				joinArgs(new String[] { md5 }, selectionArgs), null, null, sortOrder);
			break;
		}

		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return cursor;

	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		switch (code) {
		case ALL_BOOKS: {
			// insertOrThrow raises SQLException instead of returning -1 on failure, so id is
			// always a real row id here.
			long id = getDatabase().insertOrThrow("t_books", "_id", values);
			return Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, "/" + id);

		}

		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}

	}

	@Override
	public int onDelete(int code, Uri uri, String selection,
			String[] selectionArgs) {
		int excuteNum;
		switch (code) {
		case ALL_BOOKS: {
			excuteNum = getDatabase().delete("t_books", selection, selectionArgs);
			break;
		}
		case BOOK_BY_ID: {
			// Only the id from the path filters this delete; the caller's selection and
			// selectionArgs are not applied.
			String ws = "_id=?";
									
			excuteNum = getDatabase().delete("t_books", ws,
					new String[] { uri.getLastPathSegment() });
			break;
		}
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		
		return excuteNum;
	}

	@Override
	public int onUpdate(int code, Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int num;
		switch (code) {
		case ALL_BOOKS:
			num = getDatabase().update("t_books", values, where, whereArgs);
			break;
		case BOOK_BY_ID: {
			String s = "_id=?";
			if (where != null) {
				// Here the caller's clause precedes the id, so joinArgs puts whereArgs before the
				// id to keep each value aligned with its placeholder.
				s = where + " and " + s;
			}
			num = getDatabase().update("t_books", values, s,
					joinArgs(whereArgs, new String[] { uri.getLastPathSegment() }));
			break;
		}
		// BOOK_BY_PATH and BOOK_BY_MD5 URIs land here, as they do on insert and delete, so they
		// can only be queried.
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return num;
	}
}
