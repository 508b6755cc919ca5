package com.gartetor.dao;

import android.provider.BaseColumns;

public class RSSDbDescription {

    /*------------对数据库的描述(Description of Database)------------*/
    public static final String DBName = "rssCache.sqlite3";

    public static final int VERSION_1_0 = 1;

    public static final int VERSION_1_1 = 2;

    public static final int VERSION_2_0 = 3;

    /**
     * 当前数据库版本。
     * 当有数据库结构修改时，增加此值，会在客户端再次进入时自动更新数据库。
     */
    public static final int CURRENT_VERSION = 21;

    /**
     * Each UPDATE_TABLE_* constant is a distinct single bit, from bit 24 to bit 29, so several can
     * be ORed into one int and tested with &. For example, UPDATE_TABLE_SITE |
     * UPDATE_TABLE_COLLECITONS is 0x03000000, and masking that with UPDATE_TABLE_FAVORITE gives 0.
     * None reaches bit 31, so every value stays positive.
     */
    public static final int UPDATE_TABLE_COLLECITONS = 1 << 25;

    public static final int UPDATE_TABLE_SITE = 1 << 24;

    public static final int UPDATE_TABLE_FAVORITE = 1 << 26;

    public static final int UPDATE_TABLE_RSS_ACTION_HISTORY = 1 << 28;

    public static final int UPDATE_TABLE_USERSETTING = 1 << 27;

    public static final int UPDATE_TABLE_WEIBO_USER = 1 << 29;

    /**
     * Holds only static members; the private constructor prevents instances.
     */
    private RSSDbDescription(){}

    /**
     * Base of every table descriptor. Because it extends BaseColumns, each descriptor also
     * inherits the _ID and _COUNT names, though no COLUMNS array here lists them. The private
     * constructor means only classes nested in RSSDbDescription can subclass it.
     */
    public abstract static class T_Base implements BaseColumns {

        private T_Base() {}

        /**
         * Base table name. For per-site and per-user tables the adapter appends a suffix to it,
         * and alterTable falls back to it when it is given no explicit name.
         */
        public abstract String getTableName();

        /**
         * Column names in creation order. getCreateSql reads the type at the same index, so this
         * array must not be longer than the one from getTypes.
         */
        public abstract String[] getColumns();

        /**
         * SQL type and constraint fragment for each column. Each starts with a space because it is
         * appended directly after the column name.
         */
        public abstract String[] getTypes();

    }

    /**
     * 用户设置
     *
     */
    public static final class T_userSetting extends T_Base {
        /**
         * Created in onCreate and widened in onUpgrade. Username is the primary key, so the table
         * holds at most one row per user name, and a second plain insert with the same name is
         * rejected.
         */
        public static final String TABLE_NAME = "usersetting";

        public static final String USER_NAME = "username";

        /**
         * wifi_only, rss_updated and favorite_update are stored as integers that default to 0 when
         * an insert leaves them out.
         */
        public static final String WIFI_ONLY = "wifi_only";

        public static final String RSS_UPDATED = "rss_updated";

        public static final String FAVORITE_UPDATE = "favorite_update";

        /*
         * 0: 14号字体,1：18号字体,2：22号字体
         */
        public static final String RSS_FONT_LEVEL = "rss_font_level";


        /**
         * Traced through getCreateSql this becomes: username text not null primary key,wifi_only
         * integer default 0,rss_updated integer default 0 ,favorite_update integer default 0
         * ,rss_font_level integer default 1. SQLite ignores the trailing spaces before the commas.
         */
        public static final String[] COLUMNS = new String[]
                { USER_NAME,
                WIFI_ONLY,
                RSS_UPDATED,
                FAVORITE_UPDATE,
                RSS_FONT_LEVEL
                };

        /**
         * rss_font_level defaults to 1, the middle of the three levels listed above, when a row is
         * inserted without it.
         */
        public static final String[] TYPES = new String[]
                {" text" + " not null primary key",
                " integer default 0",
                " integer default 0 ",
                " integer default 0 ",
                " integer default 1 "
                };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    /**
     * 图书下载助手使用的dx号对应表
     *
     */
    public static final class T_BookDownloadAssist extends T_Base {
        /**
         * Created in onCreate and widened in onUpgrade when present. All four columns are plain
         * text with no key and no NOT NULL, so duplicate rows and rows with missing values are
         * accepted.
         */
        public static String TABLE_NAME = "bookDownloadAssist";

        public static String DX_NUMBER = "dxNumber";

        public static String UNIT_ID = "unitId";

        public static String SSID = "ssid";

        public static String D = "d";

        /**
         * getCreateSql turns these into dxNumber text,unitId text,ssid text,d text.
         */
        public static final String[] COLUMNS = new String[] {
                DX_NUMBER, UNIT_ID,
                SSID,
                D
        };

        public static final String[] TYPES = new String[] {
                " text", " text",
                " text",
                " text"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName(){
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    /**
     * 订阅表
     *
     */
    public static final class T_collections extends T_Base {
        /**
         * 订阅表名
         */
        public static final String TABLE_NAME = "collections";

        /**订阅栏目id，唯一*/
        public static final String CATA_ID = "cataID";

        /**订阅站点id，唯一*/
        public static final String SITE_ID = "siteID";

        /**订阅站点名*/
        public static final String SITE_NAME = "siteName";

        /**
         * 站点封面
         */
        public static final String COVER = "cover";

        /**
         * 订阅站点内容
         */
        public static final String DATA = "data";

        /**
         * 最后阅读更新时间（一般用于首页显示）
         */
        public static final String LAST_UPDATE = "lastUpdate";

        /**
         * 订阅内容摘要（最近一次内容更新时未读文章标题）
         */
        public static final String ABSTRACT = "abstract";

        /**
         * 是否用于离线阅读
         */
        public static final String READ_OFFLINE = "readOffline";

        /**
         * 拥有者id
         */
        public static final String OWNER = "owner";

        /**
         * 栏目顺序
         */
        public static final String ORDER = "siteOrder";

        /**
         * 资源的类型
         */
        public static final String RESOURCETYPE = "resourceType";

        /**
         * 是否可用 0为可用 -1为不可用
         */
        public static final String AVAILABLE = "available";

        /**
         * 栏目url
         */
        public static final String URL = "url";

        /**
         * 所属学校id
         */
        public static final String SCHOOL_ID = "schoolID";

        /**
         * 是否需要登录
         */
        public static final String NEED_LOGIN = "needLogin";

        /**
         * 是否需要注册
         */
        public static final String NEED_REGIST = "needRegist";

        /**
         * 用户ID
         */
        public static final String ACCOUNT_ID = "accountID";

        /**
         * 屏蔽删除
         */
        public static final String FOCUS = "canDelete";

        /**
         * 是否默认使用客户端维护
         */
        public static final String USE_CLIENT_TOOL = "useClientTool";

        /**
         * 音频节目号
         */
        public static final String AUDIOEPISODE = "audioepisode";

        /**
         * Stored as text and placed last in both arrays. Appending any new column at the end of
         * both COLUMNS and TYPES keeps every existing index pairing intact.
         */
        public static final String MSG = "msg";

        /**
         * 21 names, matched one-to-one with TYPES. The ORDER constant names the column siteOrder
         * because ORDER is a reserved SQL word, and the CREATE and ALTER statements do not quote
         * column names. To add a column, append it to both arrays at the same index and raise
         * CURRENT_VERSION; onUpgrade's alterTable then adds it to existing databases.
         */
        public static String[] COLUMNS = new String[] {
                CATA_ID, SITE_ID, SITE_NAME, COVER, DATA, LAST_UPDATE,
                ABSTRACT, READ_OFFLINE, OWNER, ORDER, RESOURCETYPE,
                AVAILABLE, URL, SCHOOL_ID, NEED_LOGIN, NEED_REGIST, ACCOUNT_ID, FOCUS, USE_CLIENT_TOOL
                , AUDIOEPISODE
                ,MSG
        };


        /**
         * Pairing examples: lastUpdate at index 5 is integer and receives
         * System.currentTimeMillis() in updateCollectionSchoolId, and schoolID at index 13 is
         * integer and is filled by that method where it is null or not positive. No column carries
         * a key or UNIQUE constraint, so any uniqueness of cataID or siteID depends on the code
         * that writes rows.
         */
        public static String[] TYPES = new String[] {
                " text", " text", " text", " text", " text", " integer",
                " text", " integer", " text", " integer", " integer",
                " integer", " text", " integer", " integer", " integer", " integer", " integer", " integer"
                , " integer"," text"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }

    }

    /**
     * Descriptor for per-site news tables. createSiteTable names each one site followed by the
     * siteID (siteId 42 gives site42), and alterSiteTables upgrades every table whose name starts
     * with site.
     */
    public static final class T_site extends T_Base {
        /**
         * Used as the prefix of each per-site table name.
         */
        public static final String TABLE_NAME = "site";

        /**新闻栏目id*/
        public static final String CATA_ID = "cataID";

        /**
         * 文章首发时间
         */
        public static final String PUB_DATA = "pubData";

        /**新闻id*/
        public static final String NEWS_ID = "newsID";

        /**
         * 文章标题
         */
        public static final String TITLE = "title";

        /**
         * 文章封面
         */
        public static final String COVER = "cover";

        /**
         * 文章内容
         */
        public static final String ARTICLE = "article";

        /**
         * 文章图片链接，保存文章内容中使用的外链图片
         */
        public static final String ARTICLE_LINK = "articleLink";

        /**
         * 文章摘要
         */
        public static final String ABSTRACT = "abstract";

        /**
         * 新闻类别
         */
        public static final String RESOURCETYPE = "resourceType";

        /**
         * 已阅用户
         */
        public static final String ALREADYREADEDUSERS = "alreadyreadedusers";

        /**
         * Declared integer not null with no default, so every insert into a site table must supply
         * it or SQLite rejects the row.
         */
        public static final String INSERT_TIME = "insertTime";

        public static final String SOURCE = "source";

        public static final String SOURCEURL = "sourceUrl";

        public static final String NEWS_ORDER = "newsOrder";

        /**
         * version defaults to 0 when an insert omits it; reversion is text with no default.
         */
        public static final String VERSION = "version";

        public static final String REVERSION = "reversion";

        /**
         * The order here differs from the declaration order: newsID comes before pubData. TYPES
         * follows this array, not the declarations, so newsID is text, and resourceType at index 8
         * is the first integer column.
         */
        public static final String[] COLUMNS = new String[] {
                CATA_ID, NEWS_ID, TITLE, COVER, PUB_DATA, ARTICLE,
                ARTICLE_LINK, ABSTRACT, RESOURCETYPE, ALREADYREADEDUSERS, INSERT_TIME, SOURCE, SOURCEURL,
                VERSION, REVERSION
        };

        /**
         * 15 fragments, one per column. insertTime at index 10 is the only not null column, and
         * version at index 13 is the only one with a numeric default.
         */
        public static final String[] TYPES = new String[] {
                " text", " text", " text", " text", " text", " text",
                " text", " text", " integer", " text default \"\"", " integer not null", " text", " text",
                " integer default 0", " text"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }

    }

    /**
     * 收藏表
     *
     */
    public static final class T_favorite extends T_Base {
        /**
         * Prefix of the per-user favorite tables. createFavoriteTable appends the owner, so owner
         * reader gets the table favoritereader, and alterFavoriteTables finds these tables by the
         * favorite prefix during upgrades.
         */
        public static final String TABLE_NAME = "favorite";

        /**新闻栏目id*/
        public static final String CATA_ID = "cataID";

        /**新闻id*/
        public static final String NEWS_ID = "newsID";

        /**
         * 文章标题
         */
        public static final String TITLE = "title";

        /**
         * 文章封面
         */
        public static final String COVER = "cover";

        /**
         * 文章首发时间
         */
        public static final String PUB_DATA = "pubData";

        /**
         * 文章内容
         */
        public static final String ARTICLE = "article";

        /**
         * 文章摘要
         */
        public static final String ABSTRACT = "abstract";

        /**
         * 新闻类别
         */
        public static final String RESOURCETYPE = "resourceType";

        /**
         * 收藏时间
         */
        public static final String INSERT_TIME = "insertTime";

        /**
         * 出处
         */
        public static final String SOURCE = "source";

        public static final String SOURCEURL = "sourceUrl";

        /**
         * 拥有者id
         */
        public static final String OWNER = "owner";

        public static final String AUTHOR = "author";

        public static final String ISBN = "isbn";

        public static final String DETAILURL = "detailUrl";

        public static final String SITE_ID = "siteId";


        /**
         * Defaults to 0 when an insert omits it.
         */
        public static final String VERSION = "version";

        /**
         * 17 names paired with TYPES. resourceType at index 7 is integer, and insertTime at index
         * 8 is integer not null with no default, so every favorite insert must supply a time.
         * author, isbn, detailUrl and siteId are text.
         */
        public static String[] COLUMNS = new String[] {
                CATA_ID, NEWS_ID, TITLE, COVER, PUB_DATA, ARTICLE,
                ABSTRACT, RESOURCETYPE, INSERT_TIME, OWNER, AUTHOR, ISBN, DETAILURL, SOURCE, SOURCEURL,
                SITE_ID, VERSION
        };

        public static String[] TYPES = new String[] {
                " text", " text", " text", " text", " text", " text",
                " text", " integer", " integer not null", " text", " text", " text", " text", " text", " text"
                , " text", " integer default 0"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }

    }

    /**
     * Descriptor for per-user scan history tables, created by createScannedRecordsTable and named
     * scannedRecords followed by the owner.
     */
    public static final class T_scannedRecords extends T_Base {
        public static final String TABLE_NAME = "scannedRecords";

        /**条形码号*/
        public static final String SSNUM = "ssnum";

        /**
         * 名称
         */
        public static final String TITLE = "title";

        /**
         * 作者
         */
        public static final String AUTHOR = "author";

        /**
         * isbn号
         */
        public static final String ISBN = "isbn";

        /**
         * dx号
         */
        public static final String DXID = "dxid";

        /**
         * 图书封面
         */
        public static final String COVER_URL = "coverUrl";

        /**
         * 出版年
         */
        public static final String YEAR = "year";

        /**
         * 出版者
         */
        public static final String PUBLISHER = "publisher";

        /**
         * 作品简介
         */
        public static final String INTRODUCE = "introduce";

        /**
         * 用户名
         */
        public static final String OWNER = "owner";

        /**
         * 插入时间
         */
        public static final String INSERT_TIME = "insertTime";

        /**
         * ssnum is the primary key, so storing the same ssnum twice conflicts with the existing
         * row unless the writer replaces it. isbn and dxid are not null, so a record lacking
         * either one cannot be inserted.
         */
        public static String[] COLUMNS = new String[] {
                SSNUM, TITLE, AUTHOR, ISBN, DXID, COVER_URL,
                YEAR,PUBLISHER, INTRODUCE, OWNER, INSERT_TIME
        };


        /**
         * insertTime, the last column, is a plain integer here with no not null constraint, unlike
         * in the favorite and site tables.
         */
        public static String[] TYPES = new String[] {
                " text" + " not null primary key", " text", " text", " text" + " not null", " text" + " not null", " text",
                " text", " text", " text", " text", " integer"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }

    }

    /**
     * rss操作历史
     *
     */
    public static final class T_rssActionHistory extends T_Base {
        /**
         * A single table with no owner suffix, created on demand by createRssActionHistoryTable
         * with IF NOT EXISTS and widened in onUpgrade when present. Ownership is kept in the owner
         * column rather than in the table name.
         */
        public static final String TABLE_NAME = "rss_action_history";

        /**
         * Declared integer primary key, which makes it an alias for SQLite's rowid, so an insert
         * without an id gets the next free value.
         */
        public static final String ID = "id";

        public static final String TYPE = "type";

        public static final String ACTION = "action";

        public static final String ACTION_TYPE = "actiontype";

        /**
         * 栏目id
         */
        public static final String CATA_ID = "cataid";

        /**
         * 直接书目可以进行详情查询的id
         */
        public static final String UUID = "uuid";

        /**
         * dx号
         */
        public static final String DXID = "dxid";

        /**
         * 直接书目图片地址
         */
        public static final String COVER = "cover";

        /**
         * 直接书目的ssnum
         */
        public static final String SSNUM = "ssnum";

        /**
         * 作者信息, string
         */
        public static final String AUTHOR = "author";

        /**
         * 拥有者id
         */
        public static final String OWNER = "owner";

        public static final String BOOK_NAME = "bookname";

        /**
         * 12 columns. type is text, action and actiontype are integers (TYPES indexes 1 to 3), and
         * all the remaining columns are text.
         */
        public static final String[] COLUMNS = new String[] {
                ID,TYPE,ACTION,ACTION_TYPE, CATA_ID, UUID, DXID,  COVER, SSNUM, BOOK_NAME
                , AUTHOR
                , OWNER
        };

        public static final String[] TYPES = new String[] {
                " integer primary key",
                " text",
                " integer",
                " integer",
                " text", " text" , " text", " text"
                , " text"," text"," text"," text"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    /**
     * favorite操作历史
     *
     */
    public static final class T_FavoriteActionHistory extends T_Base {
        /**
         * A single table created on demand by createFavoriteActionHistoryTable. Its id is also an
         * integer primary key, so it is a rowid alias that SQLite fills in automatically.
         */
        public static final String TABLE_NAME = "favorite_action_history";

        public static final String ID = "id";

        public static final String DXID = "dxid";

        public static final String CONTENTID="contentID";

        public static final String RESOURCETYPE="resourceType";

        public static final String COVER = "cover";

        public static final String CATAID = "cataid";

        public static final String CHANNEL = "channel";

        public static final String INSERTTIME = "inserttime";

        public static final String LINKURL = "linkurl";

        public static final String TITLE = "title";

        public static final String SSNUM = "ssnum";

        /**
         * 收藏或取消收藏的操作
         */
        public static final String ACITON = "action";

        public static final String OWNER = "owner";

        /**
         * 13 columns paired with TYPES. resourceType, inserttime and action are integers, and
         * every other column except id is text. The ACITON constant keeps its spelling but names
         * the column action.
         */
        public static final String[] COLUMNS = new String[] {
                ID,DXID,CONTENTID,RESOURCETYPE,COVER,CATAID, CHANNEL, INSERTTIME,  LINKURL, TITLE
                , SSNUM
                , ACITON
                , OWNER
        };

        public static final String[] TYPES = new String[] {
                " integer primary key",
                " text",
                " text",
                " integer",
                " text", " text" , " text", " integer"
                , " text"," text"," text",
                " integer"
                , " text"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    /**
     * 微博用户表
     *
     */
    public static final class T_WeiboUser extends T_Base {
        /**
         * Created on demand by createWeiboUserTable and widened in onUpgrade if it exists. It has
         * no key, so several rows for the same owner and platform can coexist.
         */
        public static final String TABLE_NAME = "t_weibouser";

        public static final String TOKEN="token";

        public static final String SECRET="secret";

        public static final String PLATFORM = "platform";

        public static final String EXPIRES_TIME = "expires_time";

        public static final String OWNER = "owner";

        public static final String USERNAME = "username";


        public static final String IS_OPEN = "isOpen";

        /**
         * platform, expires_time and isOpen are integers; token, secret, owner and username are
         * text.
         */
        public static final String[] COLUMNS = new String[] {
                TOKEN,SECRET,PLATFORM, EXPIRES_TIME, OWNER, USERNAME
                , IS_OPEN
        };

        public static final String[] TYPES = new String[] {
                " text",
                " text",
                " integer",
                " integer",
                " text", " text" , " integer"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    public static final class T_FeedBackMessage extends T_Base {
        public static final String TABLE_NAME = "feedBackMessage";

        /**id*/
        public static final String ID = "id";

        /**
         * 消息类型（系统，反馈，回复）
         */
        public static final String MESSAGE_TYPE = "messageType";

        /**
         * 媒体类型（文本，图片，语音）
         */
        public static final String MEDIA_TYPE = "mediaType";

        /**
         * 内容（文本，url，文件地址）
         */
        public static final String CONTENT = "content";

        public static final String IMAGE_URL = "imageUrl";

        public static final String OWNER = "owner";

        public static final String TIME = "time";

        public static final String SCHOOL_ID = "schoolId";

        public static final String[] COLUMNS = new String[] {
                ID, MESSAGE_TYPE, MEDIA_TYPE, CONTENT, IMAGE_URL,
                SCHOOL_ID, OWNER, TIME
        };

        public static final String[] TYPES = new String[] {
                " integer", " text", " text", " text", " integer"
                , " integer"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }

    /**
     * 推送消息表
     */
    public static final class T_PushMessage extends T_Base {
        /**
         * Push messages stored with the five columns listed in COLUMNS below.
         */
        public static final String TABLE_NAME = "pushMessage";

        /**id*/
        public static final String ID = "id";

        /**
         * 消息类型（文本或网页）
         */
        public static final String TYPE = "type";

        /**
         * 标题（可为空）
         */
        public static final String TITLE = "title";

        /**
         * 内容（文本或URL）
         */
        public static final String CONTENT = "content";

        /**
         * 推送时间
         */
        public static final String TIME = "time";

        public static final String OWNER = "owner";

        public static final String SCHOOL_ID = "schoolId";

        /**
         * id is a plain integer, not a primary key, so SQLite does not assign it. An insert
         * without an id leaves it null, and duplicate ids are not rejected.
         */
        public static final String[] COLUMNS = new String[] {
                ID, TYPE, TITLE, CONTENT, TIME
        };

        /**
         * One fragment per column; time is stored as an integer.
         */
        public static final String[] TYPES = new String[] {
                " integer", " text", " text", " text", " integer"
        };

        /**
         * 数据库属性：表名
         */
        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * 数据库属性：列名
         */
        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * 数据库属性：类型
         */
        @Override
        public String[] getTypes() {
            return TYPES;
        }
    }
}
