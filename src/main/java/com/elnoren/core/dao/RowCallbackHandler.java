package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Processes the current row of a {@link Cursor}.
 *
 * @see RowMapper
 */
public interface RowCallbackHandler {

    /**
     * Called for each row of data in the cursor.
     * @param rs the cursor positioned at the current row
     * @throws SQLiteException if reading the row fails
     */
    void processRow(Cursor rs) throws SQLiteException;

}
