/*
 * Serves the t_classifys table through content URIs. createUriMap ties three path patterns to
 * codes, and the onQuery, onInsert, onDelete and onUpdate callbacks switch on that code, throwing
 * IllegalArgumentException for any code they do not handle. Queries cover the whole table, one row
 * by uuid, and a lookup from name to uuid; insert and update accept only the table URI.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.util.ConstantModule;

public class ClassifiesProviderModel extends SqliteProviderModel {

	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;
	private static final int ALL_CLASSIFYS = 1;
	private static final int CLASSIFY_BY_ID = 2;
	private static final int SINGLE_UUID = 3;

	@Override
	public void createUriMap() {
		UriMatcher uriMatcher = getUriMatcher();
		uriMatcher.addURI(PACKAGE_NAME, "classifys", ALL_CLASSIFYS);
		uriMatcher.addURI(PACKAGE_NAME, "classify/queryID", SINGLE_UUID);
		uriMatcher.addURI(PACKAGE_NAME, "classify/*", CLASSIFY_BY_ID);

	}

	public static final Uri ALL_CLASSIFYS_URI = Uri.parse("content://"
			+ PACKAGE_NAME + "/classifys");
	public static final Uri CLASSIFY_BY_ID_URI = Uri.parse("content://"
			+ PACKAGE_NAME + "/classify/");
	public static final Uri SINGLE_UUID_URI = Uri.parse("content://"
			+ PACKAGE_NAME + "/classify/queryID");

	@Override
	public Cursor onQuery(int code, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {

		Cursor cursor;
		switch (code) {
		case ALL_CLASSIFYS: {
			cursor = getDatabase().query("t_classifys", projection, selection,
					selectionArgs, null, null,
					sortOrder == null ? "insertTime" : sortOrder);
			break;
		}
		case CLASSIFY_BY_ID: {
			String uuid = uri.getLastPathSegment();

			String s = "uuid=?";
			// The uuid test always comes first so that its argument leads the array: selection
			// name=? with args [x] becomes uuid=? and name=? with args [uuid, x].
			if (!TextUtils.isEmpty(selection)) {
				s = s + " and " + selection;
			}
			String[] args;
			if (selectionArgs == null) {
				args = new String[] { uuid };
			} else {
				args = new String[selectionArgs.length + 1];
				args[0] = uuid;
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			cursor = getDatabase().query("t_classifys", projection, s,
					args, null, null, null);
			break;
		}
		case SINGLE_UUID:
			// Only selectionArgs is used here, with its first value bound to name; projection,
			// selection and sortOrder are ignored, and the cursor has a single uuid column.
			cursor = getDatabase().rawQuery(
					"select uuid from t_classifys where name=?", selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return cursor;

	}

	@Override
	public Uri onInsert(int code, Uri uri, ContentValues values) {
		switch (code) {
		case ALL_CLASSIFYS: {
			// _id and orderBy are overwritten with 0 on every insert, whatever the caller passed.
			values.put("_id", "0");
			values.put("orderBy", "0");
			getDatabase().insertOrThrow("t_classifys",
					"uuid", values);
			return Uri.withAppendedPath(CLASSIFY_BY_ID_URI,
					"/" + values.get("uuid"));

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
		case ALL_CLASSIFYS: {
			excuteNum = getDatabase().delete("t_classifys", selection,
					selectionArgs);
			break;
		}
		case CLASSIFY_BY_ID: {
			String ws = "uuid=?";

			excuteNum = getDatabase().delete("t_classifys", ws,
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
		switch (code) {
		case ALL_CLASSIFYS:
			return getDatabase().update("t_classifys", values, where,
					whereArgs);
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}
}
