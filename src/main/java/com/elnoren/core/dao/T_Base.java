package com.elnoren.core.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class T_Base implements BaseColumns {
	public static final String INTEGER = " integer";
	public static final String TEXT = " text";
	/** 表名 */
	public abstract String getTableName();
	/** 字段名 */
	public abstract String[] getColumns();
	/** 字段类型 */
	public abstract String[] getTypes(); 
	/**
	 * 数据库版本更新时调用
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 * @return true 为更新了表结构，false为未更新表结构
	 */
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { return false; }
}
