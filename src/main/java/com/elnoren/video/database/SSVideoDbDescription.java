/*
 * Describes the schema of ssvideo.db with one nested class per table. Each class is a T_Base
 * subclass that exposes its table name and two parallel arrays, column names and SQL type clauses,
 * matched by index. SSVideoDatabaseAdapter reads them through getTableName, getColumns and
 * getTypes to build CREATE TABLE statements and to add columns when the version changes. To add a
 * column, append its name to COLUMNS and a type string at the same index in TYPES. Then raise
 * CURRENT_VERSION so existing installs run the upgrade.
 */
package com.elnoren.video.database;

import android.provider.BaseColumns;

public class SSVideoDbDescription {
	public final static String DB_NAME = "ssvideo.db";
	/**
	 * Passed to SQLiteOpenHelper; a database stored with any other version goes through onUpgrade
	 * or onDowngrade, and both of them add missing columns.
	 */
	public final static int CURRENT_VERSION = 6;


	private SSVideoDbDescription() {
	}

	/**
	 * The private constructor means only classes nested in SSVideoDbDescription can extend it.
	 */
	public static abstract class T_Base implements BaseColumns {
		private T_Base() {
		}

		abstract public String getTableName();

		/**
		 * Names returned here must line up index for index with getTypes.
		 */
		abstract public String[] getColumns();

		/**
		 * Each entry is appended straight after its column name, so it has to begin with a space.
		 */
		abstract public String[] getTypes();
	}

	/**
	 * 视频系列表
	 * 
	 * 阐述：该表用来保存课程系列(series)信息，不包括视频信息
	 */
	public static final class T_videoSeries extends T_Base {
		/**
		 * No column is declared as a primary key, so nothing in the schema makes series rows
		 * unique.
		 */
		public static String TABLE_NAME = "video_series";
		public static String CATE_ID = "cateId";// 课程系列所对应的学科id
		public static String ID = "id";// 课程系列id
		public static String TITLE = "title";// 课程系列标题
		public static String KEYWORDS = "keywords";// 视频关键词
		public static String SEARCH_TAG = "searchTag";// 搜索标签
		public static String INSTITUTION = "institution";// 机构
		public static String LECTURER = "lecturer";// 讲师姓名
		public static String LECTURER_POS = "lecturerPos";// 讲师职务
		public static String LECTURER_IMG = "lecturerImg";// 讲师头像
		public static String LECTURER_INTRO = "lecturerIntro"; // 讲师简介
		public static String SOURCE = "source"; // 来源
		public static String SUMMARY = "summary";// 系列简介
		public static String COVER = "cover";// 封面
		public static String COVER_LARGE = "coverLarge";// 大封面

		/**
		 * Fourteen columns, paired with the fourteen " text" entries in TYPES.
		 */
		public static final String[] COLUMNS = new String[] { CATE_ID, ID,
				TITLE, KEYWORDS, SEARCH_TAG, INSTITUTION, LECTURER,
				LECTURER_POS, LECTURER_IMG, LECTURER_INTRO, SOURCE, SUMMARY,
				COVER, COVER_LARGE };
		public final static String[] TYPES = new String[] { " text", " text",
				" text", " text", " text", " text", " text", " text", " text",
				" text", " text", " text", " text", " text" };

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMNS;
		}

		public String[] getTypes() {
			return TYPES;
		}
	}

	/**
	 * 视频列表
	 * 
	 * 阐述:收录我的听课中的视频及下载的视频,有多少视频
	 */
	public static final class T_PlayList extends T_Base {
		/**
		 * video_id gets the first TYPES entry, " VARCHAR PRIMARY KEY", so a second row with the
		 * same video id conflicts.
		 */
		public static final String TABLE_NAME = "play_list";// 表名

		public static final String VIDEO_NAME = "video_name";// 视频名称

		public static final String MODULE_ID = "module_id";// 模块id

		public static final String SPEAKER = "speaker";// 主讲人
		public static final String CATEGORY_ID = "category_id";// 学科名称id
		public static final String COVER_NAME = "cover_name";// 封面名

		public static final String VIDEO_FILE_NAME = "video_file_name";// 本地文件名

		public static final String CURRENT_PLAY_TIME = "current_play_time";// 当前播放

		public static final String VIDEO_TYPE = "video_type";// 视频类型：比如单独视频，或者系列视频的第一集
		public static final String REMOTE_COVER_URL = "remote_cover_url";// 远程封面地址
		public static final String VIDEO_LOCAL_PATH = "video_local_path";// 本地存放路径：比如/ssvideo/a/b
		public static final String M3U8_URL = "m3u8_url";// m3u8 URL
		public static final String SERIES_ID = "series_id";// 视频系列号

		public static final String CURRENT_PLAY = "current_play";// 当前正在播放"1",默认"0"

		
		public static final String PLAY_TIMES = "playtimes";//视频的播放次数
		public static final String DATE = "date";//下载时的系统保存的时间
		
		
		public static final String SCORE = "score";// 评分//服务器返回
		
		public static final String SCORE_COUNT = "scoreCount";// 评分总人数//服务器返回

		public static final String VIDEO_ABSTRACT = "video_abstract";// 视频资源简介//服务器返回
		
		public static final String LAST_PLAY = "last_play";//是否是最后播放的
		public static final String LAST_PROGRESS = "last_progress";//最后播放的进度
		public static final String TOTAL_COUNT = "total_count";//总播放的次数
		
		public static final String VIDEO_ID = "video_id";// 视频id
		/**
		 * Twenty-two columns paired by index with TYPES, for example current_play_time at index 6
		 * gets " INTEGER NOT NULL  DEFAULT 0" and module_id at index 21 gets " INTEGER".
		 */
		public static final String[] COLUMNS = new String[] { VIDEO_ID,
				VIDEO_NAME, SPEAKER, CATEGORY_ID, COVER_NAME, VIDEO_FILE_NAME,
				CURRENT_PLAY_TIME, VIDEO_TYPE, REMOTE_COVER_URL,
				VIDEO_LOCAL_PATH, M3U8_URL, SERIES_ID, CURRENT_PLAY,
				PLAY_TIMES,DATE,SCORE,SCORE_COUNT,VIDEO_ABSTRACT,LAST_PLAY,LAST_PROGRESS,TOTAL_COUNT,
				MODULE_ID };

		/**
		 * Each NOT NULL column also carries a DEFAULT, because SQLite will not ADD a NOT NULL
		 * column without a non-null default, and alterTable adds columns to existing tables this
		 * way.
		 */
		public final static String[] TYPES = new String[] {
				" VARCHAR PRIMARY KEY", " VARCHAR", " VARCHAR", " VARCHAR",
				" VARCHAR", " VARCHAR", " INTEGER NOT NULL  DEFAULT 0",
				" INTEGER NOT NULL  DEFAULT 0", " VARCHAR NOT NULL  DEFAULT 0",
				" VARCHAR", " VARCHAR NOT NULL  DEFAULT 0",
				" VARCHAR NOT NULL  DEFAULT 0", " INTEGER NOT NULL  DEFAULT 0",	
				" VARCHAR", " VARCHAR",
				" VARCHAR DEFAULT 0", " VARCHAR DEFAULT 0",//评分
				" VARCHAR", " INTEGER", " INTEGER", " INTEGER", " INTEGER", };

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMNS;
		}

		public String[] getTypes() {
			return TYPES;
		}
	}

	/**
	 * 视频类型表
	 */
	public static final class T_videoCategory extends T_Base {
		public final static String TABLE_NAME = "video_category";
		public static final String CATEGORY_ID = "category_id";
		public static final String CATEGORY_NAME = "category_name";
		/**
		 * getColumns returns this array; category_id is the primary key.
		 */
		public static final String[] COLUMS = new String[] { CATEGORY_ID,
				CATEGORY_NAME, };
		public final static String[] TYPES = new String[] {
				" VARCHAR PRIMARY KEY", " VARCHAR" };

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMS;
		}

		public String[] getTypes() {
			return TYPES;
		}

	}

	/**
	 * 视频观看记录表
	 * 
	 * 阐述：该表用来保存视频的观看记录，即听课记录，目的能够让下次观看的时候知道上次看到哪里了
	 */
	public static final class T_PlayRecord extends T_Base {
		/**
		 * No primary key is declared, so several records may share a series id and episode.
		 */
		public static final String TABLE_NAME = "play_record"; // 表名
		public static final String SERIES_ID = "series_id"; // 课程系列id
		public static final String VIDEO_EPISODE = "video_episode";// 课程系列集数
		public static final String PLAY_LENGTH = "play_length";// 视频已播放时长
		public static final String TOTAL_LENGTH = "total_length";// 总的视频长度
		public static final String LAST_UPDATE = "last_update"; // 更新的时间，精确到秒

		public final static String[] COLUMNS = new String[] { SERIES_ID,
				VIDEO_EPISODE, PLAY_LENGTH, TOTAL_LENGTH, LAST_UPDATE };

		/**
		 * last_update uses the type name LONG, which SQLite accepts with numeric affinity; NOT
		 * NULL with DEFAULT 0 lets alterTable add it to an older table.
		 */
		public final static String[] TYPES = new String[] { " VARCHAR",
				" VARCHAR", " VARCHAR", " VARCHAR",
				" LONG NOT NULL  DEFAULT 0" };

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMNS;
		}

		public String[] getTypes() {
			return TYPES;
		}
	}

	/**
	 * 视频表本地视频表
	 */
	public static final class T_localVideo extends T_Base {
		/**
		 * Fifteen columns for local videos and their download state; no primary key is declared.
		 */
		public static String TABLE_NAME = "local_video";
		public static String SERIES_ID = "series_id";
		public static String VIDEO_ID = "video_id";
		public static String VIDEO_NAME = "video_name";
		public static String VIDEO_FILE_LENGTH = "video_file_length";
		public static String SPEAKER = "speaker";
		public static String CATEGORY_ID = "category_id";
		public static String COVER_NAME = "cover_name";
		public static String VIDEO_FILE_NAME = "video_file_name";
		public static String VIDEO_LOCAL_PATH = "video_local_path";
		public static String VIDEO_DOWNLOAD_STATUS = "video_download_status";
		public static String VIDEO_DOWNLOAD_PROGRESS = "video_download_progress";
		public static String VIDEO_DOWNLOAD_REMOTE_FILE_URL = "video_download_remote_file_url";
		public static String VIDEO_DOWNLOAD_REMOTE_COVER_URL = "video_download_remote_cover_url";
		public static String VIDEO_ABSTRACT = "video_abstract";// 视频资源简介//服务器返回
		public static String MODULE_ID = "module_id";// 模块id
		
		public static final String[] COLUMNS = new String[] { SERIES_ID,
				VIDEO_ID, VIDEO_NAME, VIDEO_FILE_LENGTH, SPEAKER, CATEGORY_ID,
				COVER_NAME, VIDEO_FILE_NAME, VIDEO_LOCAL_PATH,
				VIDEO_DOWNLOAD_STATUS, VIDEO_DOWNLOAD_PROGRESS,
				VIDEO_DOWNLOAD_REMOTE_FILE_URL, VIDEO_DOWNLOAD_REMOTE_COVER_URL,VIDEO_ABSTRACT,MODULE_ID };
		/**
		 * Fifteen entries matching COLUMNS by index; the trailing space on the first two only adds
		 * whitespace to the generated SQL.
		 */
		public final static String[] TYPES = new String[] { " VARCHAR ",
				" VARCHAR ", " VARCHAR", " INTEGER NOT NULL DEFAULT 0",
				" VARCHAR", " VARCHAR", " VARCHAR", " VARCHAR", " VARCHAR",
				" INTEGER NOT NULL  DEFAULT 0", " INTEGER NOT NULL  DEFAULT 0",
				" VARCHAR DEFAULT 0", " VARCHAR DEFAULT 0"," VARCHAR"," INTEGER"};

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMNS;
		}

		public String[] getTypes() {
			return TYPES;
		}
	}

	/**
	 * Holds per-thread state for a video: video_id and the two thread counters are INTEGER and
	 * thread_id is TEXT, and all four are NOT NULL, so an insert must supply each column.
	 */
	public static final class T_DownloadData extends T_Base {
		public static String TABLE_NAME = "download_data";

		public static String VIDEO_ID = "video_id";// videoId
		public static String THREAD_ID = "thread_id";
		public static String THREAD_POS = "thread_pos";
		public static String THREAD_TOTAL = "thread_total";

		/**
		 * getColumns returns this array.
		 */
		public static final String[] COLUMS = new String[] { VIDEO_ID, THREAD_ID,
				THREAD_POS, THREAD_TOTAL, };
		public final static String[] TYPES = new String[] { " INTEGER NOT NULL",
				" TEXT NOT NULL", " INTEGER NOT NULL", " INTEGER NOT NULL" };

		public String getTableName() {
			return TABLE_NAME;
		}

		public String[] getColumns() {
			return COLUMS;
		}

		public String[] getTypes() {
			return TYPES;
		}
	}

}
