/*
 * Base for table descriptions: subclasses fill column names and matching SQL type strings by index
 * and name their table.
 */
package com.gartetor.weibo.dao;

import android.provider.BaseColumns;

public abstract class T_Base implements BaseColumns {
	protected String[] columns;
	protected String[] types;
	
	protected T_Base(){
		
	}
	public abstract String getTableName();
	public String[] getColumns(){
		return columns;
	}
	public String[] getTypes(){
		return types;
	}

}
