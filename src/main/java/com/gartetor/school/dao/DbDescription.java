/*
 * Describes the SQLite schema for school lookup data: the database file name, integer constants
 * for the tables and the version, and one nested class per table. Each table class extends T_Base
 * and gives its table name, column names and column types. getColumns and getTypes return arrays
 * of equal length, and the type at position i belongs to the column at position i.
 */
package com.gartetor.school.dao;

import android.provider.BaseColumns;

public final class DbDescription {

	public static final String DBName = "ilibrary_db_sqlite.sqlite";

	/**
	 * Private constructor keeps DbDescription from being instantiated, so only its constants and
	 * nested classes are used.
	 */
	private DbDescription() {}
	public static final int TABLE_SCHOOL = 0x01000000;
	public static final int TABLE_AREAS = 0x02000000;
	public static final int TABLE_CITYS = 0x03000000;
	
	public static final int TABLE_CITY_MASK = 0x00111111;
	
	/**
	 * Evaluates to 0x03000008: TABLE_CITYS in the high byte with 0x08 in the low byte.
	 */
	public static final int CURRENT_VERSION = TABLE_CITYS | 0x08;//本版本
	
	/**
	 * Implementing BaseColumns also gives every table class the _ID and _COUNT constants, though
	 * the column lists use their own ID ("id") and UUID ("_uuid") names.
	 */
	public static abstract class T_Base implements BaseColumns {

		/**
		 * Private constructor, so only classes nested inside DbDescription can extend T_Base.
		 */
		private T_Base() {}

		/**
		 * Each type string starts with whitespace, so appending it to the matching column name
		 * gives a definition such as "name text".
		 */
		public abstract String[] getTypes();
		/**
		 * 得到每个表的字段名称
		 * @return
		 */
		public abstract String[] getColumns();
		/**
		 * 得到每个表的表名称
		 * @return
		 */
		public abstract String getTableName();
	}

	public final static class T_Schools extends T_Base {
		public static final String TABLE_NAME = "t_schools";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String LOGO = "logo";
		public static final String OPACURL = "opacUrl";
		public static final String DOMAIN = "domain";
		/**地区Id*/
		public static final String AREA_ID = "area_id";
		/**城市*/
		public static final String CITY_ID = "city_id";
		/**用户名提示*/
		public static final String USERNAME_NOTE = "username_note";
		/**密码提示*/
		public static final String PASSWORD_NOTE = "password_note";
		/**帮助指引*/
		public static final String LOGIN_NOTE = "login_note";
		/**数据库唯一id*/
		public static final String UUID = "_uuid";
		/**扩展字段*/
		public static final String EXTEND_FIELD = "extend_field";
		/**关键词所对应的拼音列表*/
		public static final String PINYIN = "pinyin";
		/**关键词的简短拼音*/
		public static final String PINYIN_SHORT = "pinyin_short";
		/**登录方式*/
		public static final String LOGIN_WAY = "login_way";

		/**
		 * Fifteen names. The types array below must keep the same order and length, so adding a
		 * column means adding its type at the same index.
		 */
		private String[] columns = new String[] {
				ID,
				UUID,
				NAME,
				LOGO,
				OPACURL,
				DOMAIN,
				AREA_ID,
				CITY_ID,
				USERNAME_NOTE,
				PASSWORD_NOTE,
				LOGIN_NOTE,
				EXTEND_FIELD,
				PINYIN,
				PINYIN_SHORT,
				LOGIN_WAY
				};
		/**
		 * ID, UUID, AREA_ID, CITY_ID and LOGIN_WAY are integers; all other columns are text.
		 */
		private String[] types = new String[] {
				" integer",
				" integer",
				" text",
				" text",
				" text",
				" text",
				" integer",
				" integer",
				" text",
				" text",
				" text",
				" text",
				" text",
				" text",
				" integer"
				};

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			// Returns the same array instance on every call, so a caller that changes it also
			// changes what later callers see; T_Areas behaves the same way.
			return columns;
		}

		@Override
		public String[] getTypes() {
			return types;
		}

	}

	public final static class T_Areas extends T_Base {
		public static final String ID = "id";
		public static final String UUID = "_uuid";
		public static final String NAME = "name";
		public static final String LOGO = "logo";
		/**默认移动馆*/
		public static final String DOMAIN = "domain";
		/**图书的域名*/
		public static final String BOOK_DOMAIN = "book_domain";
		/**外文期刊的域名*/
		public static final String ENG_DOMAIN = "eng_domain";
		/**中文期刊的域名*/
		public static final String JOUR_DOMAIN = "jour_domain";
		/**报纸的域名*/
		public static final String NP_DOMAIN = "np_domain";
		/**全文数据库的域名*/
		public static final String QW_DOMAIN = "qw_domain";
		/**wap文献的域名*/
		public static final String WAP_DOMAIN = "wap_domain";

		public static final String TABLE_NAME = "t_areas";
		/**
		 * Eleven columns matched by eleven types: the two ids are integers, and the name, logo and
		 * seven domain fields are text.
		 */
		private String[] columns = new String[] {
				ID,
				UUID,
				NAME,
				LOGO,
				DOMAIN,
				BOOK_DOMAIN,
				ENG_DOMAIN,
				JOUR_DOMAIN,
				NP_DOMAIN,
				QW_DOMAIN,
				WAP_DOMAIN
				};
		private String[] types = new String[] {
				" integer",
				" integer",
				" text",
				" text",
				" text",
				" text",
				" text",
				" text",
				" text",
				" text",
				" text"};

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			return columns;
		}

		@Override
		public String[] getTypes() {
			return types;
		}

	}

	public final static class T_Citys extends T_Base {
		public static final String ID = "id";
		public static final String UUID = "_uuid";
		public static final String NAME = "name";
		public static final String PINYIN = "pinyin";
		public static final String PINYIN_SHORT = "pinyin_short";
		
		public static final String TABLE_NAME = "t_citys";
		public static final String LEVEL = "level";
		public static final String PARENT_ID = "parent_uuid";
		//城市对应的学校数量
		public static final String SCHOOL_NUM = "school_mum";

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			// Unlike the other two tables, a fresh array is built on each call, so callers cannot
			// alter a shared copy.
			String[] columns = new String[] { ID,
					UUID,
					NAME,
					PINYIN,
					PINYIN_SHORT,
					LEVEL,
					PARENT_ID,
					SCHOOL_NUM};
			return columns;
		}

		@Override
		public String[] getTypes() {
			// Eight types in column order: ID, UUID, LEVEL, PARENT_ID and SCHOOL_NUM are integer
			// types, and the name and pinyin fields are text.
			String[] types = new String[] {
					" integer",
					" integer",
					" text",
					" text",
					" text",
					" integer",
					" int",
					"  integer" };
			return types;
		}

	}

}
