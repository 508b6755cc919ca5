/*
 * Declares the cloud database's name, schema version and three table descriptors. Each descriptor
 * gives a table name plus parallel column-name and column-type arrays, which the database helper
 * passes to DbUtils for creation and upgrade. Named column constants are read from the COLUMNS
 * arrays, so queries and the schema share one spelling.
 */
package com.gartetor.cloud.dao;

import com.elnoren.core.dao.T_Base;

public class CloudDbDescription {

	private CloudDbDescription() {
	}

	public static final String DBName = "cloud.db";
	/**
	 * Passed to the open helper: on the next open, a database stored at a lower version goes
	 * through onUpgrade and one at a higher version through onDowngrade.
	 */
	public static final int CURRENT_VERSION = 2;

	public static final class T_upload extends T_Base {

		public static final String TABLE_NAME = "upload";

		/**
		 * TYPES must keep the same length and order as COLUMNS, since entry i is the SQL type for
		 * column i. For example, "type" at index 4 gets " integer default 1 " and "complete" at
		 * index 5 gets " integer default 0 ".
		 */
		public static final String[] COLUMNS = { "uid", "title", "autor",
				"localpath", "type", "complete", "owner", "uploadTime" };

		public static final String[] TYPES = { " text", " text", " text",
				" text", " integer default 1 ", " integer default 0 ",
				" text", " integer" };

		/**
		 * Each constant is taken from COLUMNS by position, so inserting a column mid-array shifts
		 * every later constant.
		 */
		public static final String UID = COLUMNS[0];
		public static final String TITLE = COLUMNS[1];
		public static final String AUTOR = COLUMNS[2];
		public static final String LOCALPATH = COLUMNS[3];
		public static final String TYPE = COLUMNS[4];
		public static final String COMPLETE = COLUMNS[5];
		public static final String OWNER = COLUMNS[6];
		public static final String UPLOAD_TIME = COLUMNS[7];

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

	public static final class T_settings extends T_Base {

		public static final String TABLE_NAME = "settings";

		/**
		 * SqliteSettingsDao looks rows up by "owner".
		 */
		public static final String[] COLUMNS = { "id", "name", "owner", "open" };

		public static final String[] TYPES = { " text", " text", " text",
				" integer" };

		public static final String ID = COLUMNS[0];
		public static final String NAME = COLUMNS[1];
		public static final String OWNER = COLUMNS[2];
		public static final String OPEN = COLUMNS[3];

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

	public static final class T_SearchHistory extends T_Base {

		public static final String TABLE_NAME = "search_history";

		/**
		 * Four columns matched by four types: keyword is text, and channel, count and searchTime
		 * are integers.
		 */
		public static final String[] COLUMNS = { "keyword", "channel",
				"count", "searchTime" };

		public static final String[] TYPES = { " text", " integer",
				" integer", " integer" };

		public static final String KEY_WORD = COLUMNS[0];
		public static final String CHANNEL = COLUMNS[1];
		public static final String COUNT = COLUMNS[2];
		public static final String SEARCH_TIME = COLUMNS[3];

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

}
