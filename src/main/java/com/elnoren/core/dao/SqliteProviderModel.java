/*
 * Base for one data model inside a ContentProvider. init stores the database helper and registers
 * the model's Uris once through createUriMap. The provider uses match to pick a model, then calls
 * query, insert, update or delete. Each of these turns the Uri into its registered code and passes
 * that code to the subclass's on* method.
 */
package com.elnoren.core.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * ContentProvider的一个数据模型：登记自己处理的Uri，并在数据库上执行增删改查。
 * ContentProvider持有若干个模型，用{@link #match(Uri)}找到处理该Uri的模型后调用query/insert/update/delete。
 */
public abstract class SqliteProviderModel {

	/**
	 * Each model has its own matcher; unregistered Uris give NO_MATCH.
	 */
	private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private SQLiteOpenHelper dbHelper;

	/**
	 * Ensures createUriMap runs once per instance even if init is called again; the helper is
	 * replaced on every call.
	 */
	private boolean uriMapCreated = false;

	/**
	 * 设置数据库，并登记Uri
	 */
	public void init(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		// The lock stops two concurrent init calls from both registering the Uris.
		synchronized (uriMatcher) {
			if (!uriMapCreated) {
				createUriMap();
				uriMapCreated = true;
			}
		}
	}

	public UriMatcher getUriMatcher() {
		return uriMatcher;
	}

	public SQLiteDatabase getDatabase() {
		// Requires init first; each call asks the helper for a writable database.
		return dbHelper.getWritableDatabase();
	}

	/**
	 * @return Uri对应的代码，本模型不处理时返回 -1
	 */
	public int match(Uri uri) {
		// Gives the code passed to addURI, or -1 when this model does not handle the Uri.
		return uriMatcher.match(uri);
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return onQuery(checkedMatch(uri), uri, projection, selection, selectionArgs, sortOrder);
	}

	public Uri insert(Uri uri, ContentValues values) {
		return onInsert(checkedMatch(uri), uri, values);
	}

	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		return onUpdate(checkedMatch(uri), uri, values, where, whereArgs);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return onDelete(checkedMatch(uri), uri, selection, selectionArgs);
	}

	/**
	 * An unregistered Uri is rejected with IllegalArgumentException, so the on* methods only ever
	 * receive registered codes.
	 */
	private int checkedMatch(Uri uri) {
		int code = match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return code;
	}

	/** 用getUriMatcher().addURI(...)登记本模型处理的Uri */
	public abstract void createUriMap();

	/**
	 * code is the matcher's result for uri, so an implementation can switch on it instead of
	 * parsing the Uri again.
	 */
	public abstract Cursor onQuery(int code, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder);

	public abstract Uri onInsert(int code, Uri uri, ContentValues values);

	public abstract int onUpdate(int code, Uri uri, ContentValues values, String where,
			String[] whereArgs);

	public abstract int onDelete(int code, Uri uri, String selection, String[] selectionArgs);
}
