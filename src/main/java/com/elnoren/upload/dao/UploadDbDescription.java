/*
 * Describes the upload cache database: its file name and schema version, and the upload table as
 * parallel arrays of column names and SQL type suffixes that the adapter turns into CREATE and
 * ALTER statements.
 */
package com.elnoren.upload.dao;

import android.provider.BaseColumns;

public class UploadDbDescription {

	private UploadDbDescription() {

	}

	public static final int VERSION_1_0 = 1;
	public static final int CURRENT_VERSION = VERSION_1_0;
	public static final String DBName = "uploadCache.sqlite3"; // 数据库名称

	public static final class T_upload extends T_Base {
		public static final String TABLE_NAME = "upload";// 表名称
		public static final String UID = "uid";
		public static final String TITLE = "title";
		public static final String AUTOR = "autor";
		public static final String LOCALPATH = "localpath";
		public static final String TYPE = "type";

		public static final String[] COLUMNS = { UID,TITLE,AUTOR,LOCALPATH,TYPE };
		/**
		 * Each entry pairs with the COLUMNS entry at the same index and begins with a space,
		 * because the adapter appends it directly after the column name.
		 */
		public static final String[] TYPES = { " text"," text", " text", " text"," integer default 1 " };//1为正在上传,0为上传完成

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}

	public abstract static class T_Base implements BaseColumns {
		private T_Base() {
		}

		public abstract String getTableName();

		public abstract String[] getColumns();

		public abstract String[] getTypes();
	}
}
