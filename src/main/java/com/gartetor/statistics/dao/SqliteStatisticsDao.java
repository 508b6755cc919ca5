/*
 * Reads and writes StatisticInfo rows in t_statistics through the shared DbAdapter.
 * getStatisticInfoFromCursor turns each row into an object, and wrapContentValues turns an object
 * into column values. insert and deleteById are synchronized on the single instance, while the
 * reads are not. The single-row queries use LIMIT 1 with no ORDER BY, so which matching row comes
 * back is left to SQLite.
 */
package com.gartetor.statistics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.statistics.dao.DbDescription.T_Statistics;

import java.util.ArrayList;
import java.util.List;

public class SqliteStatisticsDao {
    private DbAdapter dbAdapter;
    private static SqliteStatisticsDao instance;

    private SqliteStatisticsDao(Context context) {
        dbAdapter = DbAdapter.getInstance(context);
    }

    public synchronized static SqliteStatisticsDao getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteStatisticsDao(context);
        }
        return instance;
    }

    /**
     * Returns null if the database is not open, and an empty list if the table has no rows.
     */
    public List<StatisticInfo> getAll() {
        List<StatisticInfo> list = null;
        SQLiteDatabase db = dbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            list = new ArrayList<StatisticInfo>();
            Cursor cursor = db.query(T_Statistics.TABLE_NAME, null, null, null,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    StatisticInfo statistic = getStatisticInfoFromCursor(cursor);
                    list.add(statistic);
                }
                cursor.close();
            }
        }
        return list;
    }

    public StatisticInfo getFirst() {
        StatisticInfo statistic = null;
        SQLiteDatabase db = dbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query(T_Statistics.TABLE_NAME, null, null, null,
                    null, null, null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    statistic = getStatisticInfoFromCursor(cursor);
                }
                cursor.close();
            }
        }
        return statistic;
    }

    /**
     * Example: school 7 and user "amy" build "(schoolId = ? and username = ?) or username =
     * 'guest' " with args {"7", "amy"}. Rows whose username is 'guest' match for any school.
     */
    public StatisticInfo getFirstByUser(int schoolId, String username) {
        StatisticInfo statistic = null;
        SQLiteDatabase db = dbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = null;
            String where = "(" + T_Statistics.SCHOOL_ID + " = " + "?"
                + " and " + (username == null ? (T_Statistics.USERNAME + " is null") : (T_Statistics.USERNAME + " = ?")) + ")"
                + " or "
                + T_Statistics.USERNAME + " = " + "'guest' ";
            String[] whereArgs = username == null
                    ? new String[]{String.valueOf(schoolId)}
                    : new String[]{String.valueOf(schoolId), username};
            cursor = db.query(T_Statistics.TABLE_NAME, null, where,
                    whereArgs, null, null,
                    null, "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    statistic = getStatisticInfoFromCursor(cursor);
                }
                cursor.close();
            }
        }
        return statistic;
    }

    public synchronized boolean insert(StatisticInfo statisticInfo) {
        boolean result = false;
        SQLiteDatabase db = dbAdapter.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = wrapContentValues(statisticInfo);
            // SQLiteDatabase.insert returns the new row id or -1 on failure, so only a positive id
            // counts as success; a null record is not written.
            if (values != null && db.insert(T_Statistics.TABLE_NAME, null,
                    values) > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true only if a row with that id was removed; any exception is printed and gives
     * false.
     */
    public synchronized boolean deleteById(int _id) {
        boolean result = false;
        SQLiteDatabase db = dbAdapter.getReadableDatabase();
        if (db.isOpen()) {
            try {
                String where = T_Statistics.ID + "=?";
                if (db.delete(T_Statistics.TABLE_NAME, where,
                        new String[]{String.valueOf(_id)}) > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads by column name, so the cursor must include all six columns, as the queries here do by
     * passing a null projection.
     */
    public StatisticInfo getStatisticInfoFromCursor(Cursor cursor) {
        StatisticInfo statistic = new StatisticInfo();
        statistic.setId(cursor.getInt(cursor
                .getColumnIndex(T_Statistics.ID)));
        statistic.setUrl(cursor
                .getString(cursor.getColumnIndex(T_Statistics.URL)));
        statistic.setMethod(cursor.getString(cursor
                .getColumnIndex(T_Statistics.METHOD)));
        statistic.setParams(cursor.getString(cursor
                .getColumnIndex(T_Statistics.PARAMS)));
        statistic.setUsername(cursor
                .getString(cursor.getColumnIndex(T_Statistics.USERNAME)));
        statistic.setSchoolId(cursor.getInt(cursor
                .getColumnIndex(T_Statistics.SCHOOL_ID)));
        return statistic;
    }

    /**
     * id is never put, so the autoincrement primary key assigns it on insert.
     */
    public ContentValues wrapContentValues(StatisticInfo statisticInfo) {
        ContentValues values = null;
        if (statisticInfo == null) {
            return values;
        }
        values = new ContentValues();
        if (statisticInfo.getUrl() != null) {
            values.put(T_Statistics.URL, statisticInfo.getUrl());
        }
        // method and params are written only when url is non-null, so a record without a url
        // stores NULL in all three columns.
        if (statisticInfo.getUrl() != null) {
            values.put(T_Statistics.METHOD, statisticInfo.getMethod());
        }
        if (statisticInfo.getUrl() != null) {
            values.put(T_Statistics.PARAMS, statisticInfo.getParams());
        }
        if (statisticInfo.getUsername() != null) {
            values.put(T_Statistics.USERNAME, statisticInfo.getUsername());
        }
        // schoolId is always written, even when it is 0 or the -1 from a missing callback.
        values.put(T_Statistics.SCHOOL_ID, statisticInfo.getSchoolId());

        return values;
    }
}
