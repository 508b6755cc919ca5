/*
 * Creates and upgrades the SQLite database the message center uses, taking its name and version
 * from MessageCenterData. onCreate builds three tables, for categories, message profiles and
 * message bodies. Each table has its own autoincrement _ID row key, separate from the server id
 * columns. onUpgrade drops all three tables and recreates them, so every cached row is lost
 * whenever the version rises.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.messagecenter.MessageCenterData.MessageBodyMetaData;
import com.gartetor.messagecenter.MessageCenterData.MessageCategoryMetaData;
import com.gartetor.messagecenter.MessageCenterData.MessageProfileMetaData;

/**
 * 消息中心数据库：消息分类、消息概要、消息正文三张表
 */
public class MessageCenterDatabaseHelper extends SQLiteOpenHelper {

	public MessageCenterDatabaseHelper(Context context) {
		super(context, MessageCenterData.DATABASE_NAME, null, MessageCenterData.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse this method after its drops without failing on a
		// table that is still present.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCategoryMetaData.TABLE_NAME + " ("
				+ MessageCategoryMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MessageCategoryMetaData.COL_ID + " INTEGER,"
				+ MessageCategoryMetaData.COL_NAME + " TEXT,"
				+ MessageCategoryMetaData.COL_NEED_LOGIN + " INTEGER,"
				+ MessageCategoryMetaData.COL_UNIT_ID + " INTEGER)");
		// One row per message in a list: send, end and update times are INTEGER columns, and
		// invalid and unread are integer flags.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageProfileMetaData.TABLE_NAME + " ("
				+ MessageProfileMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MessageProfileMetaData.COL_ID + " INTEGER,"
				+ MessageProfileMetaData.COL_UID + " TEXT,"
				+ MessageProfileMetaData.COL_CATA_ID + " INTEGER,"
				+ MessageProfileMetaData.COL_TYPE_ID + " INTEGER,"
				+ MessageProfileMetaData.COL_TYPE_NAME + " TEXT,"
				+ MessageProfileMetaData.COL_TITLE + " TEXT,"
				+ MessageProfileMetaData.COL_SENDER + " TEXT,"
				+ MessageProfileMetaData.COL_SENDER_NAME + " TEXT,"
				+ MessageProfileMetaData.COL_SEND_TIME + " INTEGER,"
				+ MessageProfileMetaData.COL_END_TIME + " INTEGER,"
				+ MessageProfileMetaData.COL_UPDATE_TIME + " INTEGER,"
				+ MessageProfileMetaData.COL_DESCRIPTION + " TEXT,"
				+ MessageProfileMetaData.COL_BODY + " TEXT,"
				+ MessageProfileMetaData.COL_LOGO_IMG + " TEXT,"
				+ MessageProfileMetaData.COL_INVALID + " INTEGER,"
				+ MessageProfileMetaData.COL_UNREAD + " INTEGER)");
		// Message bodies are linked to their message by the category, message and type id columns;
		// no constraint stops the same message from being stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageBodyMetaData.TABLE_NAME + " ("
				+ MessageBodyMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MessageBodyMetaData.COL_CATE_ID + " INTEGER,"
				+ MessageBodyMetaData.COL_MSG_ID + " INTEGER,"
				+ MessageBodyMetaData.COL_TYPE_ID + " INTEGER,"
				+ MessageBodyMetaData.COL_BODY + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table regardless of oldVersion, so no upgrade path keeps old cached data.
		db.execSQL("DROP TABLE IF EXISTS " + MessageCategoryMetaData.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageProfileMetaData.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageBodyMetaData.TABLE_NAME);
		onCreate(db);
	}
}
