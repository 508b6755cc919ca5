/*
 * Opens one shared SQLite database of user data on first request and keeps it in a static field
 * until close() clears it. getUserDBInstance picks the public directory or the current user's root
 * directory by ConstantModule.oneUserDb, creates the file if absent and opens it. A file that did
 * not exist gets every table plus a version row and a default font row; for an existing file the
 * version in db_version is read, and if it is below DB_VERSION each table is altered or created
 * and the version updated. Both entry points are synchronized on the class, so opening and closing
 * cannot interleave.
 */
package com.elnoren.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.core.dao.DbUtils;
import com.elnoren.dao.UserDbDescription;

import java.io.File;
import java.io.IOException;

public class UsersDbHelper {
    public static final String DB_NAME = "user_data.db";
    public static final String TABLE_SETTINGS_CLOUD = "cloud_settings"; // 超星云配置表
    public static final String TABLE_NOTE_CLOUD_LOG = "note_cloud_log"; // 笔记云日志表
    public static final String TABLE_BOOK_MARK_CLOUD_LOG = "book_mark_cloud_log"; // 书签云日志表
    public static final String TABLE_SHARE_RECORDS = "share_records"; // 分享记录表
    public static final String TABLE_READ_SETTINGS = "read_settings"; // 阅读配置
    public static final String TABLE_DB_VERSION = "db_version"; // 数据库版本

    /**
     * A stored version below this, including 0 for a file without the version table, makes the
     * next open run updateUserDb.
     */
    public static final int DB_VERSION = 3;

    /**
     * Single connection shared by every caller; null means not yet opened, failed to open, or
     * closed.
     */
    private static SQLiteDatabase userDb = null;

    private UsersDbHelper() {
        userDb = null;
    }

    private UsersDbHelper(Context context) {
        userDb = null;
    }

    public synchronized static SQLiteDatabase getUserDBInstance() {
        if (userDb == null) {
            String dbPath = null;
            if (ConstantModule.oneUserDb) {
                dbPath = com.elnoren.reader.util.UsersUtil.getPublicDir();
            } else {
                dbPath = com.elnoren.reader.util.UsersUtil.getCurUserRootDir();
            }
            File fDb = new File(dbPath + "/" + DB_NAME);
            boolean isNewDb = false;
            // isNewDb depends on whether the file existed before this call, not on whether
            // createNewFile succeeded; openOrCreateDatabase creates a missing file anyway.
            if (!fDb.exists()) {
                try {
                    fDb.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isNewDb = true;
            }

            try {
                userDb = SQLiteDatabase.openOrCreateDatabase(fDb, null);
            } catch (Exception e) {
                e.printStackTrace();
                // userDb is still null here, so the caller gets null and the next call retries the
                // whole sequence.
                return null;
            }
            if (isNewDb) {
                initUserDb();
            } else {
                // Example: a stored version of 2, or a file without db_version (read as 0), is
                // below 3, so the tables are updated before the version is raised; a stored 3
                // skips both steps.
                int oldVersion = getDbVersion(userDb);
                if (oldVersion < DB_VERSION) {
                    updateUserDb();
                    updateDBVersion(DB_VERSION);
                }
            }
        }
        return userDb;
    }

    private static void initUserDb() {
        if (userDb != null) {
            // One timestamp serves both inserted rows; the tables are created first because the
            // inserts write into db_version and bookFont.
            final long currentTime = System.currentTimeMillis();
            DbUtils.createTable(userDb, new UserDbDescription.T_CloudSettings(), null); // 超星云配置表
            DbUtils.createTable(userDb, new UserDbDescription.T_NoteCloudLog(), null); // 笔记云日志表
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMarkCloudLog(), null); // 书签云日志表
            DbUtils.createTable(userDb, new UserDbDescription.T_ShareRecords(), null); // 分享记录表
            DbUtils.createTable(userDb, new UserDbDescription.T_ReadSettings(), null); // 阅读配置
            DbUtils.createTable(userDb, new UserDbDescription.T_DbVersion(), null); // 数据库版本表
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMark(), null); // 书签记录表
            DbUtils.createTable(userDb, new UserDbDescription.T_Font(), null); // 字体表
            insertDBVersion(DB_VERSION, currentTime);
            insertFont(currentTime);
        }
    }

    private static void updateUserDb() {
        // Each of the eight tables is passed to DbUtils.alterTable when present and created when
        // missing, so an older file lacking whole tables still ends with all of them.
        boolean isExist = DbUtils.isContainsTable(userDb, TABLE_SETTINGS_CLOUD);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_CloudSettings(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_CloudSettings(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, TABLE_NOTE_CLOUD_LOG);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_NoteCloudLog(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_NoteCloudLog(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, TABLE_BOOK_MARK_CLOUD_LOG);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_BookMarkCloudLog(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMarkCloudLog(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, TABLE_SHARE_RECORDS);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_ShareRecords(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_ShareRecords(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, TABLE_READ_SETTINGS);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_ReadSettings(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_ReadSettings(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, TABLE_DB_VERSION);
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_DbVersion(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_DbVersion(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, "bookMark");
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_BookMark(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMark(), null);
        }
        isExist = DbUtils.isContainsTable(userDb, "bookFont");
        if (isExist) {
            DbUtils.alterTable(userDb, new UserDbDescription.T_Font(), null);
        } else {
            DbUtils.createTable(userDb, new UserDbDescription.T_Font(), null);
        }
    }

    /**
     * Clearing the field makes the next getUserDBInstance reopen and choose the directory again.
     */
    public synchronized static void close() {
        if (userDb != null) {
            if (userDb.isOpen()) {
                userDb.close();
            }
            userDb = null;
        }
    }

    private static int getDbVersion(SQLiteDatabase db) {
        int version = 0;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_DB_VERSION, null, null, null, null, null, null);
        } catch (Exception e) {// 旧库可能没有版本表
            return version;
        }
        // An empty table also yields 0; with several rows only the first row's version column is
        // read.
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            version = cursor.getInt(cursor.getColumnIndex("version"));
        }
        cursor.close();
        return version;
    }

    private static void insertDBVersion(int version, long currentTime) {

        // remark is stored empty and update_time holds milliseconds since the epoch; %d formats
        // both the int and the long.
        String sql = String.format("INSERT INTO %s (version, remark, update_time) VALUES (%d, '', %d);",
            UsersDbHelper.TABLE_DB_VERSION, version, currentTime);
        userDb.execSQL(sql);
    }

    private static void updateDBVersion(int newVer) {
        if (userDb != null) {
            final long currentTime = System.currentTimeMillis();
            try {
                // With no WHERE clause every db_version row is updated; a failure is only logged,
                // so the old version stays and the upgrade runs again on a later open.
                userDb.execSQL("UPDATE db_version SET version=" + newVer + ", update_time=" + currentTime + ";");
            } catch (SQLException e) {
                Log.e("UsersDbHelper", "update database version failed. newVer =" + newVer);
            }
        }
    }

    /**
     * 插入默认字体记录
     */
    private static void insertFont(long currentTime) {
        // Seeds one default font with fontDefault 1 and equal insert and update times, into the
        // same bookFont table that updateUserDb checks by name.
        String sql = String
            .format(
                "INSERT INTO %s (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei.ttf', 1, %d, %d);",
                "bookFont", currentTime, currentTime);
        userDb.execSQL(sql);
    }

}
