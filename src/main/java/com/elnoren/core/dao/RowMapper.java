package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Maps the current row of a {@link Cursor} to a result object.
 *
 * @see RowCallbackHandler
 */
public interface RowMapper<T> {

	/**
	 * Maps the values of the current row.
	 * @param rs the cursor positioned at the current row
	 * @return the result object for the current row
	 * @throws SQLiteException if reading the row fails
	 */
	T mapRow(Cursor rs) throws SQLiteException;

}
