/*
 * Holds the name and version of a message database and the names of its three tables, with one
 * nested holder per table that lists its column names and a projection array of them. Each holder
 * implements BaseColumns, so it also has the inherited _ID constant, which leads every projection.
 * None of these classes can be instantiated; they only supply string constants.
 */
package com.gartetor.messagecenter;

import android.provider.BaseColumns;

public class MessageCenterData {
	public static final String DATABASE_NAME        = "db_message_center";
	public static final int    DATABASE_VERSION     = 1;
	/**
	 * These table names repeat the TABLE_NAME constant of the nested holder for the same table, so
	 * renaming a table means changing both.
	 */
	public static final String TABLE_NAME_MESSAGE_PROFILE  = "tb_message_profile"; 
	public static final String TABLE_NAME_MESSAGE_BODY  = "tb_message_body";
	public static final String TABLE_NAME_MESSAGE_CATEGORY = "tb_message_category";
	
	private MessageCenterData(){
		
	}
	/**
	 * TB_MESSAGE_PROFILE
	 */
	public static final class MessageProfileMetaData implements BaseColumns{
		private MessageProfileMetaData(){
			
		}
		public static final String TABLE_NAME  = "tb_message_profile";
		/**
		 * This is a separate column from the inherited _ID, so each row holds both an _id and an
		 * id value.
		 */
		public static final String COL_ID      = "id";
		public static final String COL_UID    = "uid";
		public static final String COL_CATA_ID  = "cata_id";
		public static final String COL_TYPE_ID     = "type_id";
		public static final String COL_TYPE_NAME   = "type_name";
		public static final String COL_TITLE      = "title";
		public static final String COL_SENDER     = "sender";
		public static final String COL_SENDER_NAME   = "sender_name";
		public static final String COL_SEND_TIME      = "send_time";
		public static final String COL_END_TIME     = "end_time";
		public static final String COL_UPDATE_TIME   = "update_time";
		public static final String COL_DESCRIPTION      = "description";
		public static final String COL_BODY     = "body";
		public static final String COL_LOGO_IMG   = "logo_img";
		public static final String COL_INVALID   = "invalid";
		public static final String COL_UNREAD = "unread";
		
		/**
		 * When this array is passed as a query projection, the result columns come back in this
		 * order, with _ID at index 0.
		 */
		public static final String[] PROJECTION = {_ID,COL_ID,COL_UID,COL_CATA_ID,
			COL_TYPE_ID,COL_TYPE_NAME,COL_TITLE,COL_SENDER,COL_SENDER_NAME,
			COL_SEND_TIME,COL_END_TIME,COL_UPDATE_TIME,COL_DESCRIPTION,COL_BODY,
			COL_LOGO_IMG,COL_INVALID,COL_UNREAD};
	}
	/**
	 * TB_MESSAGE_BODY
	 */
	public static final class MessageBodyMetaData implements BaseColumns{
		private MessageBodyMetaData(){
			
		}
		
		public static final String TABLE_NAME = "tb_message_body";
		public static final String COL_MSG_ID = "msg_id";
		public static final String COL_TYPE_ID = "type_id";
		/**
		 * This column is spelled cate_id, whereas the profile table uses cata_id.
		 */
		public static final String COL_CATE_ID = "cate_id";
		public static final String COL_BODY = "body";
		
		public static final String[] PROJECTION = {_ID,COL_CATE_ID,COL_MSG_ID,COL_TYPE_ID,COL_BODY};
	}
	
	/**
	 * TB_MESSAGE_CATEGORY
	 */
	public static final class MessageCategoryMetaData implements BaseColumns{
		private MessageCategoryMetaData(){
			
		}
		
		public static final String TABLE_NAME = "tb_message_category";
		/**
		 * As in the profile table, this id is a separate column from _ID.
		 */
		public static final String COL_ID = "id";
		public static final String COL_NAME = "name";
		public static final String COL_NEED_LOGIN = "need_login";
		public static final String COL_UNIT_ID = "unit_id";
		
		public static final String[] PROJECTION = {_ID,COL_ID,COL_NAME,COL_NEED_LOGIN,COL_UNIT_ID};
	}
}
