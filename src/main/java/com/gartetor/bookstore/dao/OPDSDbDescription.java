/*
 * Defines the schema constants for a SQLite store of OPDS libraries and their login details: the
 * database file name, version numbers, and one descriptor class per table. Each descriptor gives
 * its table name plus parallel arrays of column names and column types, so code can walk both
 * arrays by the same index to pair each column with its type.
 */
package com.gartetor.bookstore.dao;

import android.provider.BaseColumns;

public class OPDSDbDescription {

	public static final String DBName = "opds.sqlite3";

	public static final int VERSION_1_0 = 0x00000001;

	public static final int VERSION_1_1 = 0x00000002;

	public static final int VERSION_2_0 = 0x00000003;

	public static final int CURRENT_VERSION = 0x03000004;

	public static final int UPDATE_TABLE_LIBRARY = 0x01000000;

	public static final int UPDATE_TABLE_LOGININFO = 0x02000000;

	private OPDSDbDescription() {
	}

	/**
	 * Because the constructor is private, only descriptor classes nested inside OPDSDbDescription
	 * can extend this base; each descriptor also inherits the _ID and _COUNT column names from
	 * BaseColumns.
	 */
	public static abstract class T_Base implements BaseColumns {
		private T_Base() {
		}

		public abstract String getTableName();

		public abstract String[] getColumns();

		public abstract String[] getTypes();
	}

	public static final class T_Libraries extends T_Base {

		public static final String TABLE_NAME = "libraries";

		public static final String MAIN = "main";

		public static final String TITLE = "title";

		public static final String SUMMARY = "summary";

		public static final String UUID = "uuid";

		public static final String SEARCH = "search";

		public static final String SEARCHURL = "searchUrl";

		public static final String ORDER = "morder";

		/**
		 * Order matters here: TYPES below matches this array entry by entry, and both hold seven
		 * items.
		 */
		public static final String[] COLUMNS = new String[] { UUID, TITLE, SUMMARY, MAIN, SEARCH, SEARCHURL, ORDER };

		public static final String[] TYPES = new String[] { " text", " text", " text", " text", " text", " text", " text" };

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

	public static final class T_LibraryLoginInfo extends T_Base {

		public static final String TABLE_NAME = "login_info";

		public static final String UUID = "uuid";

		public static final String MAIN = "main";

		public static final String USERNAME = "username";

		public static final String PASSWORD = "password";

		/**
		 * Paired index by index with TYPES below, four entries each.
		 */
		public static String[] COLUMNS = new String[] { UUID, MAIN, USERNAME, PASSWORD };

		public static String[] TYPES = new String[] { " text", " text", " text", " text" };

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
