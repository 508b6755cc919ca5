/*
 * Creates and upgrades the SQLite database for feedback messages, with one table whose columns
 * match FeedbackMessage's fields. The name and version come from FeedbackData.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.dao.FeedbackData.FeedbackMetaData;

/**
 * 意见反馈数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, FeedbackData.DATABASE_NAME, null, FeedbackData.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID is the local auto-increment key, and COL_ID is a separate integer column holding its
		// own id value.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + FeedbackMetaData.TABLE_NAME + " ("
				+ FeedbackMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ FeedbackMetaData.COL_ID + " INTEGER,"
				+ FeedbackMetaData.COL_MESSAGE_TYPE + " INTEGER,"
				+ FeedbackMetaData.COL_MEDIA_TYPE + " INTEGER,"
				+ FeedbackMetaData.COL_CONTENT + " TEXT,"
				+ FeedbackMetaData.COL_IMAGE_URL + " TEXT,"
				+ FeedbackMetaData.COL_IMAGE_NAME + " TEXT,"
				+ FeedbackMetaData.COL_OWNER + " TEXT,"
				+ FeedbackMetaData.COL_SCHOOL_ID + " INTEGER,"
				+ FeedbackMetaData.COL_TIME + " INTEGER,"
				+ FeedbackMetaData.COL_STATE + " INTEGER,"
				+ FeedbackMetaData.COL_SIGN + " INTEGER,"
				+ FeedbackMetaData.COL_INFO + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On any version change the table is dropped and rebuilt, so all stored feedback messages
		// are deleted.
		db.execSQL("DROP TABLE IF EXISTS " + FeedbackMetaData.TABLE_NAME);
		onCreate(db);
	}
}
