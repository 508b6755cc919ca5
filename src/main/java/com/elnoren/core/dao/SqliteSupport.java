/*
 * Turns Android cursors into mapped objects. The list query and get close the cursor in a finally
 * block. The query that fills a caller's list leaves the cursor open. A null cursor yields an
 * empty list or null instead of an error.
 */
package com.elnoren.core.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 游标结果的读取辅助：用RowMapper把游标中的行映射成对象
 */
public class SqliteSupport {

	/**
	 * 读取游标中所有行，读取后关闭游标
	 */
	public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
		List<T> list = new ArrayList<T>();
		if (cursor == null) {
			return list;
		}
		try {
			query(list, cursor, mapper);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 读取游标中所有行到list，游标由调用者管理
	 */
	public <T> void query(List<T> list, Cursor cursor, RowMapper<T> mapper) {
		if (cursor == null || cursor.isClosed()) {
			return;
		}
		// moveToFirst is false for an empty cursor, so nothing is added and the list stays as the
		// caller passed it.
		if (cursor.moveToFirst()) {
			do {
				list.add(mapper.mapRow(cursor));
			} while (cursor.moveToNext());
		}
	}

	/**
	 * 读取游标中的第一行，没有时返回null，读取后关闭游标
	 */
	public <T> T get(Cursor cursor, RowMapper<T> mapper) {
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return mapper.mapRow(cursor);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
