/*
 * Describes the columns of nine SQL tables, one nested T_Base subclass per table. Each subclass
 * keeps its table and column names as string constants, lists column names in COLUMNS with a type
 * string at the same index in TYPES, and hands these out through its overridden getTableName,
 * getColumns and getTypes. Apart from those getters the classes hold no logic, and the outer class
 * only groups them.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.T_Base;

/**
 * Has no fields or methods of its own; the nested classes are static, so callers use them without
 * an instance of this class.
 */
public class UserDbDescription {
	
	/**
	 * Empty constructor; creating an instance sets nothing up.
	 */
	public UserDbDescription(){
		
	}
	
	/**
	 * 笔记一览表
	 *
	 */
	public static class T_BookComment extends T_Base{
		/**
		 * Returned by getTableName; CREATE_TABLE_BOOKCOMMON is built from TABLE_COMMONT, not from
		 * this constant.
		 */
		public static final String TABLE_NAME = "commentTable";
		public static final String TABLE_COMMONT = "CommentTable";
		public static final String SSID = "ssid";
		public static final String TITLE = "title";
		public static final String TIMER = "timer";
		public static final String PUBLISHER = "publisher";
		/**
		 * Concatenates to CREATE TABLE CommentTable(ssid int , title TEXT ,timer TEXT ,publisher
		 * TEXT); which spells out its own column types instead of reading TYPES.
		 */
		public static final String CREATE_TABLE_BOOKCOMMON ="CREATE TABLE "+TABLE_COMMONT+"("+SSID+" int , "+TITLE+" TEXT ,"+TIMER
							+" TEXT ,"+PUBLISHER+" TEXT);";
		
		/**
		 * TYPES holds one entry for each COLUMNS entry at the same index (four each here), so
		 * adding or moving a column means editing both arrays the same way.
		 */
		public static String[] COLUMNS = {SSID,TITLE,TIMER,PUBLISHER};
		/**
		 * Every type string begins with a space, so it can follow a column name directly, as in
		 * "ssid TEXT".
		 */
		public static String[] TYPES = {" TEXT" ," TEXT" ," TEXT" ," TEXT"};

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getColumns() {
			// Returns the shared static array itself; the field is neither final nor copied, so a
			// caller that writes into it or reassigns COLUMNS changes what every later call
			// returns.
			return COLUMNS;
		}

		@Override
		public String[] getTypes() {
			return TYPES;
		}
	}
	
	/**
	 * 书签一览表
	 *
	 */
	public static class T_BookMark extends T_Base{
		public static final String TABLE_NAME = "bookMark";
		public static final String SSID = "ssid";
		public static final String TITLE = "title";
		public static final String PAGE_TYPE = "pageType";
		public static final String PAGE_NO = "pageNo";
		public static final String REMARK = "remark";
		public static final String BOOKMARK_TYPE = "bmType";
		public static final String INSERT_TIME = "insertTime";
		public static final String UPDATE_TIME = "updateTime";
		public static final String FONT_TYPE = "fontType";
		public static final String FONT_NO = "fontNo";
		public static final String FONT_NAME = "fontName";
		public static final String FONT_TITLE = "fontTitle";
		public static final String ISDEFAULT = "isDefault";
		/** 阅读记录 */
        public static final String BOOKMARK_RECORD = "readRecord";

		/**
		 * Eleven entries matched by index with TYPES: ssid is TEXT NOT NULL, pageType and bmType
		 * default to 0, pageNo defaults to 1, insertTime and updateTime are LONG, and fontNo
		 * defaults to 0.
		 */
		public static String[] COLUMNS = {SSID, TITLE, PAGE_TYPE, PAGE_NO, REMARK, BOOKMARK_TYPE, INSERT_TIME, UPDATE_TIME, FONT_TYPE, FONT_NO, BOOKMARK_RECORD};
		public static String[] TYPES = {" TEXT NOT NULL" ," TEXT", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 1", " TEXT", " INTEGER NOT NULL DEFAULT 0", " LONG", " LONG", " TEXT", " INTEGER NOT NULL DEFAULT 0", " TEXT"};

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
	
	/**
	 * 字体管理表
	 *
	 */
	public static class T_Font extends T_Base{
		public static final String TABLE_NAME = "bookFont";
		public static final String FONT_TITLE = "fontTitle";
		public static final String FONT_NAME = "fontName";
		public static final String FONT_DEFALUT = "fontDefault";
		public static final String INSERT_TIME = "insertTime";
		public static final String UPDATE_TIME = "updateTime";

		public static String[] COLUMNS = {FONT_TITLE, FONT_NAME, FONT_DEFALUT, INSERT_TIME, UPDATE_TIME};
		/**
		 * fontDefault is the only column here with NOT NULL, defaulting to 0; both time columns
		 * use LONG.
		 */
		public static String[] TYPES = {" TEXT" ," TEXT", " INTEGER NOT NULL DEFAULT 0", " LONG", " LONG"};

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
	
	/**
	 * 笔记云同步日志表
	 * 
	 */
	public static class T_NoteCloudLog extends T_Base{
		public static final String TABLE_NAME = "note_cloud_log";
		public static final String USER_NAME = "user_name";
		public static final String SSID = "ssid";
		public static final String REVISION = "revision";
		public static final String LAST_UPDATE_MD5 = "last_update_md5";
		public static final String UPDATE_TIME = "update_time";
		
		/**
		 * Same column names, order and types as T_BookMarkCloudLog; only TABLE_NAME tells the two
		 * tables apart.
		 */
		public static String[] COLUMNS = {SSID, USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
		public static String[] TYPES = {" TEXT", " TEXT", " int", " TEXT", " INTEGER"};
		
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
	
	/**
	 * 书签云同步日志表
	 * 
	 */
	public static class T_BookMarkCloudLog extends T_Base{
		/**
		 * This name is the only thing that separates this table from T_NoteCloudLog, whose columns
		 * are otherwise identical.
		 */
		public static final String TABLE_NAME = "book_mark_cloud_log";
		public static final String USER_NAME = "user_name";
		public static final String SSID = "ssid";
		public static final String REVISION = "revision";
		public static final String LAST_UPDATE_MD5 = "last_update_md5";
		public static final String UPDATE_TIME = "update_time";
		
		public static String[] COLUMNS = {SSID, USER_NAME, REVISION, LAST_UPDATE_MD5, UPDATE_TIME};
		public static String[] TYPES = {" TEXT", " TEXT", " int", " TEXT", " INTEGER"};
		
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
	
	/**
	 * 设置同步设置表
	 * 
	 */
	public static class T_CloudSettings extends T_Base{
		public static final String TABLE_NAME = "cloud_settings";
		public static final String AUTO_CLOUD = "auto_cloud";
		public static final String CLOUD_NOTE = "cloud_note";
		public static final String CLOUD_BOOKMARK = "cloud_bookmark";
		public static final String CLOUD_CLASSIFY = "cloud_classify";
		public static final String CLOUD_BOOKS = "cloud_books";
		
		/**
		 * Unlike the log and share tables, there is no ssid or user_name column, and all five
		 * columns are typed int.
		 */
		public static String[] COLUMNS = {AUTO_CLOUD, CLOUD_NOTE, CLOUD_BOOKMARK, CLOUD_CLASSIFY, CLOUD_BOOKS};
		public static String[] TYPES = {" int", " int", " int", " int", " int"};
		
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
	
	/**
	 * 分享记录表
	 * 
	 */
	public static class T_ShareRecords extends T_Base{
		public static final String TABLE_NAME = "share_records";
		public static final String USER_NAME = "user_name";
		public static final String SSID = "ssid";
		public static final String SHARE = "share";
		public static final String DATA_TYPE = "data_type";
		public static final String UPDATE_TIME = "update_time";
		
		/**
		 * Pairs by index with TYPES: ssid and user_name are TEXT, share and data_type are int,
		 * update_time is INTEGER.
		 */
		public static String[] COLUMNS = {SSID, USER_NAME, SHARE, DATA_TYPE, UPDATE_TIME};
		public static String[] TYPES = {" TEXT", " TEXT", " int", " int", " INTEGER"};
		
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
	
	/**
	 * 阅读设置表
	 * 
	 */
	public static class T_ReadSettings extends T_Base{
		public static final String TABLE_NAME = "read_settings";
		public static final String FONT = "font";
		public static final String FONT_NAME = "font_name";
		public static final String FONT_PATH = "font_path";
		public static final String FONT_DEFAULT = "font_default";
		public static final String FONT_SIZE = "font_size";
		public static final String LINE_SPACE = "line_space";
		public static final String WORD_SPACE = "word_space";
		public static final String PAGE_LEFT_SPACE = "page_left_space";
		public static final String PAGE_RIGHT_SPACE = "page_right_space";
		public static final String PAGE_TOP_SPACE = "page_top_space";
		public static final String PAGE_BOTTOM_SPACE = "page_bottom_space";
		public static final String FOREGROUND_COLOR = "foreground_color";
		public static final String BACKGROUND_COLOE = "background_color";
		public static final String BACKGROUND = "background";
		public static final String PAGE_TURN_MODE = "page_turn_mode";
		public static final String UPDATE_TIME = "update_time";
		
		/**
		 * Sixteen names matched by index with the sixteen TYPES entries: font, font_name and
		 * font_path are TEXT, font_default through background_color are int, background is TEXT,
		 * page_turn_mode is int and update_time is INTEGER.
		 */
		public static String[] COLUMNS = {FONT, FONT_NAME, FONT_PATH, FONT_DEFAULT, FONT_SIZE, LINE_SPACE, WORD_SPACE, 
				PAGE_LEFT_SPACE, PAGE_RIGHT_SPACE, PAGE_TOP_SPACE, PAGE_BOTTOM_SPACE, FOREGROUND_COLOR, BACKGROUND_COLOE,
		        BACKGROUND, PAGE_TURN_MODE, UPDATE_TIME};
		public static String[] TYPES = {" TEXT", " TEXT", " TEXT", " int", " int", " int", " int", " int", " int", " int", 
			" int", " int", " int", " TEXT", " int", " INTEGER"};
		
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
	
	/**
	 * 数据库版本表
	 * 
	 */
	public static class T_DbVersion extends T_Base{
		public static final String TABLE_NAME = "db_version";
		public static final String VERSION = "version";
		public static final String REMARK = "remark";
		public static final String UPDATE_TIME = "update_time";
		
		public static String[] COLUMNS = {VERSION, REMARK, UPDATE_TIME};
		public static String[] TYPES = {" int", " TEXT", " INTEGER"};
		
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
