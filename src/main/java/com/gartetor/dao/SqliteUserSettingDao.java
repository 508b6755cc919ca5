/*
 * Reads and writes rows of the "usersetting" table keyed by username, mapping each row to and from
 * a UserSettingInfo. A single shared instance wraps the database adapter. get and exist query by
 * username through the readable database, while insert, update and deleteAll use the writable one
 * and report success as a boolean. insertOrUpdate picks insert or update by calling exist first.
 * When the database is not open, each method returns null or false.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.UserSettingInfo;

public class SqliteUserSettingDao {

    /**
     * Obtained once in the constructor and reused by every query and write.
     */
    private RssDbAdapter mDbAdapter;

    private static SqliteUserSettingDao mInstance;

    private SqliteUserSettingDao(Context context) {
        mDbAdapter = RssDbAdapter.getInstance(context);
    }

    public static synchronized SqliteUserSettingDao getInstance(Context context) {
        if (mInstance == null) {
            // The application context is passed on, so the long-lived instance keeps it rather
            // than the caller's context.
            mInstance = new SqliteUserSettingDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null when no row matches or the database is not open; otherwise only the first
     * matching row is read, with each column looked up by name.
     */
    public UserSettingInfo get(String username) {
        UserSettingInfo userSettingInfo = null;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            String where = "username = ?";
            String[] whereArgs = new String[] { username };

            Cursor cursor = db.query("usersetting", null, where, whereArgs, null, null, null);

            if (cursor != null) {
                // An empty result closes the cursor and leaves userSettingInfo null, so callers
                // can tell "no settings" apart from default values.
                if (cursor.getCount() == 0) {
                    cursor.close();
                } else {
                    userSettingInfo = new UserSettingInfo();
                    if (cursor.moveToFirst()) {
                        userSettingInfo.setUsername(cursor.getString(cursor
                                .getColumnIndex("username")));
                        userSettingInfo.setWifiOnly(cursor.getInt(cursor
                                .getColumnIndex("wifi_only")));
                        userSettingInfo.setRssUpdated(cursor.getInt(cursor
                                .getColumnIndex("rss_updated")));
                        userSettingInfo.setRssFontLevel(cursor.getInt(cursor
                                .getColumnIndex("rss_font_level")));
                    }
                    cursor.close();
                }
            }
        }
        return userSettingInfo;
    }

    /**
     * Only the row count is used; it is read before the cursor is closed, and any count of one or
     * more gives true.
     */
    public boolean exist(String username) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        boolean exist = false;
        if (db.isOpen()) {
            String where = "username = ?";
            String[] whereArgs = new String[] { username };

            Cursor cursor = db.query("usersetting", null, where, whereArgs, null, null, null);

            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    exist = true;
                } else {
                    exist = false;
                }
            }
        }
        return exist;
    }

    /**
     * An existing username is rewritten in place and a new one gets a fresh row, so callers need
     * not check which case applies.
     */
    public boolean insertOrUpdate(UserSettingInfo userSettingInfo){
        if (exist(userSettingInfo.getUsername())) {
            return update(userSettingInfo);
        }else{
            return insert(userSettingInfo);
        }
    }

    public synchronized boolean insert(UserSettingInfo userSettingInfo) {
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("username", userSettingInfo.getUsername());
            values.put("wifi_only", userSettingInfo.getWifiOnly());
            values.put("rss_font_level", userSettingInfo.getRssFontLevel());
            values.put("rss_updated", userSettingInfo.getRssUpdated());

            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            long res = db.insert("usersetting", null, values);

            if (res > 0)
                result = true;
        }
        return result;
    }

    public synchronized boolean update(UserSettingInfo userSettingInfo) {
        boolean result = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            String where = "username = ?";
            ContentValues values = new ContentValues();
            values.put("username", userSettingInfo.getUsername());
            values.put("wifi_only", userSettingInfo.getWifiOnly());
            values.put("rss_font_level", userSettingInfo.getRssFontLevel());
            values.put("rss_updated", userSettingInfo.getRssUpdated());

            String[] whereArgs = new String[] { userSettingInfo.getUsername() };
            // The return value is the number of rows changed, so zero means no row had this
            // username.
            int res = db.update("usersetting", values, where, whereArgs);
            if (res > 0) {
                result = true;
            }
        }
        return result;
    }

    public synchronized boolean deleteAll() {
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        boolean result = false;
        if (db.isOpen()) {
            // A null where clause removes every row; the result is false when the table was
            // already empty.
            int res = db.delete("usersetting", null, null);
            if (res > 0) {
                result = true;
            }
        }
        return result;
    }
}
