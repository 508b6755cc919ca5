/*
 * Holds the names used to create and query the feedback database: its name, its version and its
 * table name. A nested metadata class adds the column names and a projection array listing them.
 * Both classes have private constructors and expose only constants.
 */
package com.gartetor.dao;

import android.provider.BaseColumns;

public class FeedbackData {

	/** Database Name **/
	public static final String DATABASE_NAME = "db_feedback";
	
	/** Database Version **/
	public static final int DATABASE_VERSION = 1;
	
	/** Table Name**/
	public static final String TABLE_NAME_FEEDBACK = "tb_feedback";
	
	/**
	 * Private so this constant holder cannot be instantiated.
	 */
	private FeedbackData() {
		super();
	}
	
	/**
	 * Implements BaseColumns to inherit _ID, which is a column separate from COL_ID. PROJECTION
	 * lists _ID first and then the columns in declaration order, so a cursor built from it has
	 * content at index 4. TABLE_NAME has the same value as TABLE_NAME_FEEDBACK.
	 */
	public static final class FeedbackMetaData implements BaseColumns {

		/**
		 * Private so the nested constant holder cannot be instantiated either.
		 */
		private FeedbackMetaData() {
			super();
		}
		
		/** Table Name **/
		public static final String TABLE_NAME = "tb_feedback";
		
		/** Column Name **/
		public static final String COL_ID = "id";//反馈消息id
		public static final String COL_MESSAGE_TYPE = "message_type";//反馈消息类型
		public static final String COL_MEDIA_TYPE = "media_type";//反馈媒体类型
		public static final String COL_CONTENT = "content";//反馈消息内容
		public static final String COL_IMAGE_URL = "image_url";//反馈图片路径
		public static final String COL_IMAGE_NAME = "image_name";//反馈图片名称
		public static final String COL_OWNER = "owner";//消息所有者
		public static final String COL_SCHOOL_ID = "school_id";//学校Id
		public static final String COL_TIME = "time";//反馈统计时间
		public static final String COL_STATE = "state";//反馈统计自动回复的标记
		public static final String COL_SIGN = "sign";//反馈统计消息发送的标记(1-已发)
		public static final String COL_INFO = "info";//反馈消息备用字段
		
		/** Table projection **/
		public static final String[] PROJECTION = {
			_ID,
			COL_ID,
			COL_MESSAGE_TYPE,
			COL_MEDIA_TYPE,
			COL_CONTENT,
			COL_IMAGE_URL,
			COL_IMAGE_NAME,
			COL_OWNER,
			COL_SCHOOL_ID,
			COL_TIME,
			COL_STATE,
			COL_SIGN,
			COL_INFO
		};
		
	}
	
}
