/*
 * Defines the SQLite schema as constants: the database file name, the numbered schema versions,
 * and one nested T_Base subclass per table. Each nested class names its table and columns and
 * returns them through getTableName, getColumns and getTypes. COLUMNS and TYPES are parallel
 * arrays matched by index. Every TYPES entry begins with a space, so appending it to the column at
 * the same index gives a column definition, such as "_id" plus " TEXT PRIMARY KEY" for T_Books.
 * Changing one array without the other shifts every later column onto the wrong type.
 */
package com.elnoren.dao;

import com.elnoren.core.dao.T_Base;

/**
 * 该数据库描述了书籍，书架，分类，最近阅读，同步等
 * 
 */
public final class DbDescription {
	public static final int VERSION_1_0 = 1;
	public static final int VERSION_1_1 = 2;
	public static final int VERSION_2_0 = 3;
	public static final int VERSION_2_0_1 = 4;
	public static final int VERSION_2_0_2 = 5;
	public static final int VERSION_2_0_2_1 = 6;
	/**
	 * This is 10, not 7, so version checks should compare against these names rather than assume
	 * consecutive numbers.
	 */
	public static final int VERSION_2_0_2_2 = 10;

	/** 当前数据库版本 */
	public static final int CURRENT_VERSION = VERSION_2_0_2_2;
	/** 数据库文件名 */
	public static final String DBName = "ssreader_db_sqlite.sqlite";

	/**
	 * The class only carries constants and nested descriptors, and this private constructor keeps
	 * it from being instantiated.
	 */
	private DbDescription() {
	}

	/** 图书籍分类信息保存类 */
	public static final class T_Classifys extends T_Base {
		/** 分类的唯一标识 */
		public static final String UUID = "uuid";
		/** 分类的名称 */
		public static final String NAME = "name";
		/** 最后更新时间 */
		public static final String UPDATETIME = "updateTime";
		/** classify order */
		public static final String ORDER = "orderBy";
		/**
		 * DEFAULT_SORT_ORDER reuses this name, so classifications sort by insertion time by
		 * default.
		 */
		public static final String INSERTTIME = "insertTime";
		/** The name of the table within a database to store classifys' info. */
		public static final String TABLE_NAME = "t_classifys";
		/** The DEFAULT_SORT_ORDER */
		public static final String DEFAULT_SORT_ORDER = INSERTTIME; // 默认按照时间排序
		/**
		 * _ID comes from T_Base; here it is a plain integer defaulting to 0, while UUID carries
		 * the primary key. The six columns pair with the six TYPES entries.
		 */
		public static final String[] COLUMNS = { _ID, UUID, NAME, ORDER, INSERTTIME, UPDATETIME };
		/**
		 * The ORDER column is named orderBy rather than ORDER, which is an SQL keyword.
		 */
		public static final String[] TYPES = { " INTEGER NOT NULL DEFAULT 0", " TEXT PRIMARY KEY", " TEXT NOT NULL",
			" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL", " INTEGER NOT NULL" };
		public static final String TYPE = "type";

		/**
		 * These overrides return the static constants, so every instance describes the same table.
		 */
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

	/** 图书籍信息保存类 */
	public static final class T_Books extends T_Base {
		/** 图书的ssid，主键 */
		public static final String SSID = "_id";
		/** 图书的类型. An integer. */
		public static final String BOOKTYPE = "bookType";
		/** 图书的存放路径 */
		public static final String BOOK_PATH = "bookPath";
		/** 图书的书名 */
		public static final String TITLE = "title";
		/** 图书的源地址 */
		public static final String BOOK_SOURCE = "bookSource";
		/** 图书的作者 */
		public static final String AUTHOR = "author";
		/** 图书发行商 */
		public static final String PUBLISHER = "publisher";
		/** 图书主题 */
		public static final String SUBJECT = "subject";
		/** 图书发布时间 */
		public static final String PUBLISHDATE = "publishdate";
		/** 图书总页数 */
		public static final String PAGENUM = "pageNum";
		/** 图书起始偏移页 */
		public static final String STARTPAGE = "startPage";
		/** cover */
		public static final String COVER = "cover";
		/** 图书文件的md5 */
		public static final String MD5 = "md5";
		/** The name of the table within a database to store books' info. */
		public static final String TABLE_NAME = "t_books";
		/**
		 * SSID is named _id, so the book's ssid string is stored in the _id column as a TEXT
		 * primary key. Thirteen columns pair with thirteen TYPES entries.
		 */
		public static final String[] COLUMNS = { SSID, BOOKTYPE, BOOK_PATH, TITLE, AUTHOR, SUBJECT, PUBLISHER, PUBLISHDATE,
			PAGENUM, STARTPAGE, BOOK_SOURCE, COVER ,MD5};
		/**
		 * This order follows COLUMNS, not the order the fields are declared in; indices 8 to 10
		 * are the integer entries.
		 */
		public static final String[] TYPES = { " TEXT PRIMARY KEY", " INTEGER NOT NULL DEFAULT 0", " TEXT", " TEXT",
			" TEXT", " TEXT", " TEXT", " TEXT", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0",
			" TEXT",  " TEXT" };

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
	
	/** 书架表 */
	public static final class T_Shelf extends T_Base {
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

		/**
		 * 图书的id字段
		 */
		public static final String SSID = "_id";
		/**
		 * 是否下载完成
		 */
		public static final String DOWNLOAD_COMPLETED = "completed";
		/** 图书的协议地址 */
		public static final String BOOK_PROTOCOL = "bookProtocol";
		public static final String INSERTTIME = "insertTime";
		/** 图书类别 */
		public static final String CLASSIFY = "classify";
		/** Most recent update */
		public static final String UPDATETIME = "updateTime";
		/** order */
		public static final String ORDER = "orderBy";
		/** The name of the table within a database to store shelf bookid list. */
		public static final String TABLE_NAME = "t_shelf";
		/**
		 * Both sort constants are ready ORDER BY clauses: highest orderBy first, and most recently
		 * updated first.
		 */
		public static final String DEFAULT_SORT_ORDER = ORDER + " desc";
		public static final String UPDATE_LASTEST_SORT_ORDER = UPDATETIME + " desc";
		/**
		 * Seven columns, with _id as a TEXT primary key holding the book id; completed is an
		 * integer flag that defaults to 0.
		 */
		public static final String[] COLUMNS = { SSID, DOWNLOAD_COMPLETED, BOOK_PROTOCOL, CLASSIFY, ORDER, INSERTTIME, UPDATETIME };
		public static final String[] TYPES = { " TEXT PRIMARY KEY", " INTEGER NOT NULL DEFAULT 0", " TEXT", " TEXT",
			" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL", " INTEGER NOT NULL" };
	}

	/** 最近看过的书籍纪录 */
	public static final class T_Recent extends T_Base {
		/** 图书的ssid，主键 */
		public static final String SSID = "ssid";
		/** 图书的页面类型. An integer. */
		public static final String PageType = "pageType";
		/** 图书的页号. An integer. */
		public static final String PageNo = "pageNo";
		/** 来自于 An integer. */
		public static final String FromType = "fromType";
		/** 附加的属性信息，当图书来自于网络时 */
		public static final String ExtInfo = "extInfo";
		/** 图书插入时间 */
		public static final String InsertTime = "insertTime";
		/** 图书更新时间 */
		public static final String UpdateTime = "updateTime";
		/** The name of the table within a database to store recent books. */
		public static final String TABLE_NAME = "t_recent";
		/**
		 * ssid is the primary key, so each book has at most one recent row, and a second insert
		 * for the same ssid conflicts instead of adding a row. pageType, pageNo and fromType
		 * default to 0.
		 */
		public static final String[] COLUMNS = { SSID, PageType, PageNo, FromType, ExtInfo, InsertTime, UpdateTime };
		public static final String[] TYPES = { " TEXT PRIMARY KEY", " INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL DEFAULT 0",
			" INTEGER NOT NULL DEFAULT 0", " TEXT", " INTEGER NOT NULL", " INTEGER NOT NULL" };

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

	/** 图书同步表 */
	public static final class T_Book_Sync extends T_Base {
		/** user id */
		public final static String uId = "uid";
		public final static String operate = "operate";
		public final static String key = "key";
		public final static String source = "source";
		public final static String content = "content";
		/** The name of the table within a database. */
		public static final String TABLE_NAME = "tb_book_sync";
		/** The list of all columns. A single row contains all the columns */
		public static final String[] COLUMNS = { _ID, uId, operate, key, source, content };
		/**
		 * _ID is declared INTEGER PRIMARY KEY, which SQLite treats as an alias for the rowid, so
		 * it is assigned automatically when omitted. operate defaults to 0, and source is the only
		 * other integer column.
		 */
		public static final String[] TYPES = { " INTEGER PRIMARY KEY", " TEXT", " INTEGER NOT NULL DEFAULT 0", " TEXT",
			" INTEGER", " TEXT" };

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
