/*
 * Opens the app's SQLite database. On first use it creates the book, shelf, classify and recent
 * tables from their DbDescription definitions, and on any version increase it passes each of them
 * to DbUtils.alterTable.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbUtils;
import com.elnoren.dao.DbDescription;

public class DbHelper extends SQLiteOpenHelper{
	public DbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DbUtils.createTable(db, new DbDescription.T_Books(), null);
		DbUtils.createTable(db, new DbDescription.T_Shelf(), null);
		
		DbUtils.createTable(db, new DbDescription.T_Classifys(), null);
		DbUtils.createTable(db, new DbDescription.T_Recent(), null);
		// The unique index makes inserting a second classify row with an existing name fail.
		db.execSQL("CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same four alterations whatever oldVersion and newVersion are.
		DbUtils.alterTable(db, new DbDescription.T_Shelf(), null);
		DbUtils.alterTable(db, new DbDescription.T_Books(), null);
		DbUtils.alterTable(db, new DbDescription.T_Classifys(), null);
		DbUtils.alterTable(db, new DbDescription.T_Recent(), null);
	}
	
	/**
	 * Left empty so that a lower requested version opens without change instead of hitting the
	 * base class's default exception.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	
}
