/*
 * Names the database file, its schema version and the user table's columns with their SQL types.
 */
package com.gartetor.weibo.dao;

public class WeiboDbDescription {
	public static final int CURRENT_VERSION = 1;
	public static final String DBName = "weibo.sqlite3";
	
	private WeiboDbDescription() {
	}
	
	/**
	 * column description of the weibo user table
	 */
	public static final class T_WeiboUser extends T_Base {
		
		/**
		 * Columns and types are paired by index, and each type starts with a space so
		 * WeiboDbAdapter can append it straight after the name.
		 */
		public T_WeiboUser() {
			columns = new String[]{TOKEN, SECRET, PLATFORM, 
					EXPIRES_TIME, OWNER, USERNAME, IS_OPEN};
			types = new String[]{" text", " text", " integer", 
					" integer", " text", " text", " integer"};
		}
		
		public static final String TABLE_NAME = "t_weibouser";				
		public static final String TOKEN = "token";
		public static final String SECRET = "secret";
		public static final String PLATFORM = "platform";
		public static final String EXPIRES_TIME = "expires_time";
		public static final String OWNER = "owner";
		public static final String USERNAME = "username";
		/**
		 * Stored as an integer column and read back with getInt.
		 */
		public static final String IS_OPEN = "isOpen";
		
		@Override
		public String getTableName(){
			return TABLE_NAME;
		}
		
	}


}
