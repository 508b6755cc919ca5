/*
 * Exposes the shelf database through a content provider by handing every query, insert, update and
 * delete to one of four SqliteProviderModel instances. onCreate opens a single DbHelper and
 * initializes each model with it, so all four share one database. Each call then goes to the first
 * model whose UriMatcher accepts the Uri.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.dao.DbDescription;

/**
 * 书籍、书架、分类、最近阅读的内容提供者(authority 为 ConstantModule.provider_package_name)，
 * 每个模型有自己的 Uri 表，按 Uri 交给对应的模型处理
 */
public class BookShelfProvider extends ContentProvider {

	private SqliteProviderModel[] models;

	@Override
	public boolean onCreate() {
		DbHelper dbHelper = new DbHelper(getContext(), DbDescription.DBName, null,
				DbDescription.CURRENT_VERSION);
		models = new SqliteProviderModel[] { new BooksProviderModel(), new ShlefProviderModel(),
				new ClassifiesProviderModel(), new RecentProviderModel() };
		for (SqliteProviderModel model : models) {
			model.init(dbHelper);
		}
		return true;
	}

	/**
	 * Models are tried in array order; a Uri that no model matches throws IllegalArgumentException
	 * instead of returning null or zero.
	 */
	private SqliteProviderModel model(Uri uri) {
		for (SqliteProviderModel model : models) {
			if (model.match(uri) != UriMatcher.NO_MATCH) {
				return model;
			}
		}
		throw new IllegalArgumentException("Unknown Uri:" + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return model(uri).query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return model(uri).insert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return model(uri).update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return model(uri).delete(uri, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any Uri.
		return null;
	}
}
