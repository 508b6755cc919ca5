/*
 * Contract that turns a database Cursor into one result of type T.
 */
package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

public interface ScrollableResultsExtractor<T> {

    T extractData(Cursor rs) throws SQLiteException;

}
