package com.gartetor.messagecenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.messagecenter.MessageCenterData.MessageBodyMetaData;
import com.gartetor.messagecenter.MessageCenterData.MessageCategoryMetaData;
import com.gartetor.messagecenter.MessageCenterData.MessageProfileMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the category, profile and body tables. Every method opens the database, runs one
 * statement and closes it in finally, so no connection or cursor stays open between calls. Any
 * exception is caught and printed, and the method then returns its default: 0, null or an empty
 * list.
 */
public class MessageCenterDao {
	private MessageCenterDatabaseHelper mOpenHelper;
	public MessageCenterDao(Context context){
		mOpenHelper = new MessageCenterDatabaseHelper(context);
	}
	
	/**************************************************************************************************
	 *                           TB_MESSAGE_CATEGORY  APIs                                             *
	 **************************************************************************************************/
	public long insertCategory(MessageCategory mc){
		// Stays 0 when mc is null or the insert throws. If SQLite rejects the row without
		// throwing, insert returns -1, so callers see 0 and -1 as two different failures.
		long rowId = 0;
		if(mc != null){
			SQLiteDatabase mDB = null;
			try{
				ContentValues cv = new ContentValues();
				cv.put(MessageCategoryMetaData.COL_ID, mc.getId());
				cv.put(MessageCategoryMetaData.COL_NAME, mc.getName());
				cv.put(MessageCategoryMetaData.COL_NEED_LOGIN, mc.getNeedLogin());
				cv.put(MessageCategoryMetaData.COL_UNIT_ID, mc.getUnitId());
				
				mDB = mOpenHelper.getWritableDatabase();
				// The null-column argument only matters for an empty ContentValues. Every column
				// is put above, so it never takes effect here.
				rowId = mDB.insert(MessageCategoryMetaData.TABLE_NAME, MessageCategoryMetaData.COL_ID, cv);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(mDB != null){
					mDB.close();
				}
			}
		}
		return rowId;
	}
	
	public MessageCategory findCategoryById(int id,int unitId){
		MessageCategory mc = null;
		SQLiteDatabase mDB = null;
		Cursor c = null;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			String selection = MessageCategoryMetaData.COL_ID + " = ? AND " +MessageCategoryMetaData.COL_UNIT_ID+" = ? ";
			String[] selectionArgs = {id + "",unitId + ""};
			c = mDB.query(MessageCategoryMetaData.TABLE_NAME, 
					MessageCategoryMetaData.PROJECTION, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					null);
			// Only the first matching row is read; the break ends the loop. mc stays null when
			// nothing matches or the query fails.
			while(c.moveToNext()){
				mc = new MessageCategory();
				mc.setId(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_ID)));
				mc.setName(c.getString(c.getColumnIndex(MessageCategoryMetaData.COL_NAME)));
				mc.setNeedLogin(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_NEED_LOGIN)));
				mc.setUnitId(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_UNIT_ID)));
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return mc;
	}
	
	public List<MessageCategory> findAllCategory(int unitId){
		List<MessageCategory> list = new ArrayList<MessageCategory>();
		SQLiteDatabase mDB = null;
		Cursor c = null;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			String selection = MessageCategoryMetaData.COL_UNIT_ID + " = ? ";
			String[] selectionArgs = {unitId + ""};
			c = mDB.query(MessageCategoryMetaData.TABLE_NAME, 
					MessageCategoryMetaData.PROJECTION, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					null);
			while(c.moveToNext()){
				MessageCategory mc = new MessageCategory();
				mc.setId(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_ID)));
				mc.setName(c.getString(c.getColumnIndex(MessageCategoryMetaData.COL_NAME)));
				mc.setNeedLogin(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_NEED_LOGIN)));
				mc.setUnitId(c.getInt(c.getColumnIndex(MessageCategoryMetaData.COL_UNIT_ID)));
				list.add(mc);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return list;
	}
	
	/**
	 * A null mc throws when the values are built. The exception is caught and 0 is returned
	 * without opening the database.
	 */
	public int updateCategory(MessageCategory mc){
		int row = 0;
		SQLiteDatabase mDB = null;
		try{
			ContentValues cv = new ContentValues();
			cv.put(MessageCategoryMetaData.COL_ID, mc.getId());
			cv.put(MessageCategoryMetaData.COL_NAME, mc.getName());
			cv.put(MessageCategoryMetaData.COL_NEED_LOGIN, mc.getNeedLogin());
			cv.put(MessageCategoryMetaData.COL_UNIT_ID, mc.getUnitId());
			
			// Id and unit id are written back with the same values they are matched on, so only
			// name and need-login actually change. Returns 0 when no category has this id in this
			// unit.
			String whereClause = MessageCategoryMetaData.COL_ID + " = ? AND " + MessageCategoryMetaData.COL_UNIT_ID + " = ? ";
			String[] whereArgs = {mc.getId() + "",mc.getUnitId() + ""};
			mDB = mOpenHelper.getWritableDatabase();
			
			row = mDB.update(MessageCategoryMetaData.TABLE_NAME, cv, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return row;
	}
	
	/**
	 * Only categories of this unit are removed. Their profiles and bodies stay in their own
	 * tables.
	 */
	public int deleteAllCategory(int unitId){
		int count = 0;
		SQLiteDatabase mDB = null;
		try{
			mDB = mOpenHelper.getWritableDatabase();
			String whereClause = MessageCategoryMetaData.COL_UNIT_ID + " = ? ";
			String[] whereArgs = {unitId + ""};
			count = mDB.delete(MessageCategoryMetaData.TABLE_NAME, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return count;
	}
	
	/**************************************************************************************************
	 *                           TB_MESSAGE_PROFILE  APIs                                             *
	 **************************************************************************************************/
	public long insertMessageProfile(MessageProfile msgPro){
		long rowId = 0;
		if(msgPro != null){
			SQLiteDatabase mDB = null;
			try{
				ContentValues cv = new ContentValues();
				cv.put(MessageProfileMetaData.COL_ID, msgPro.getId());
				cv.put(MessageProfileMetaData.COL_UID, msgPro.getUid());
				cv.put(MessageProfileMetaData.COL_CATA_ID, msgPro.getCataid());
				cv.put(MessageProfileMetaData.COL_TYPE_ID, msgPro.getTypeid());
				cv.put(MessageProfileMetaData.COL_TYPE_NAME, msgPro.getTypename());
				cv.put(MessageProfileMetaData.COL_TITLE, msgPro.getTitle());
				cv.put(MessageProfileMetaData.COL_SENDER, msgPro.getSender());
				cv.put(MessageProfileMetaData.COL_SENDER_NAME, msgPro.getSendername());
				cv.put(MessageProfileMetaData.COL_SEND_TIME, msgPro.getSendtime());
				cv.put(MessageProfileMetaData.COL_END_TIME, msgPro.getEndtime());
				cv.put(MessageProfileMetaData.COL_UPDATE_TIME, msgPro.getUpdatetime());
				cv.put(MessageProfileMetaData.COL_DESCRIPTION, msgPro.getDescription());
				cv.put(MessageProfileMetaData.COL_BODY, msgPro.getBody());
				cv.put(MessageProfileMetaData.COL_LOGO_IMG, msgPro.getLogoimg());
				cv.put(MessageProfileMetaData.COL_INVALID, msgPro.getInvaild());
				cv.put(MessageProfileMetaData.COL_UNREAD, msgPro.getUnread());
				
				mDB = mOpenHelper.getWritableDatabase();
				rowId = mDB.insert(MessageProfileMetaData.TABLE_NAME, MessageProfileMetaData.COL_ID, cv);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(mDB != null){
					mDB.close();
				}
			}
		}
		return rowId;
	}
	
	/**
	 * A profile is found only when both the id and the uid match. A profile with this id but
	 * another uid gives null.
	 */
	public MessageProfile findMessageProfileById(int id,String uid){
		MessageProfile msgPro = null;
		SQLiteDatabase mDB = null;
		Cursor c = null;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			String selection = MessageProfileMetaData.COL_ID + " = ? AND " +MessageProfileMetaData.COL_UID+" = ? ";
			String[] selectionArgs = {id + "",uid};
			c = mDB.query(MessageProfileMetaData.TABLE_NAME, 
					MessageProfileMetaData.PROJECTION, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					null);
			while(c.moveToNext()){
				msgPro = new MessageProfile();
				msgPro.setId(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_ID)));
				msgPro.setUid(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_UID)));
				msgPro.setCataid(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_CATA_ID)));
				msgPro.setTypeid(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_TYPE_ID)));
				msgPro.setTypename(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_TYPE_NAME)));
				msgPro.setTitle(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_TITLE)));
				msgPro.setSender(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_SENDER)));
				msgPro.setSendername(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_SENDER_NAME)));
				msgPro.setSendtime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_SEND_TIME)));
				msgPro.setEndtime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_END_TIME)));
				msgPro.setUpdatetime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_UPDATE_TIME)));
				msgPro.setDescription(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_DESCRIPTION)));
				msgPro.setBody(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_BODY)));
				msgPro.setLogoimg(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_LOGO_IMG)));
				msgPro.setInvaild(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_INVALID)));
				msgPro.setUnread(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_UNREAD)));
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return msgPro;
	}
	
	public List<MessageProfile> findAllMessageProfile(int categoryId,String uid){
		List<MessageProfile> list = new ArrayList<MessageProfile>();
		SQLiteDatabase mDB = null;
		Cursor c = null;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			String selection = MessageProfileMetaData.COL_CATA_ID + " = ? AND "+MessageProfileMetaData.COL_UID+" = ? ";
			String[] selectionArgs = {categoryId+"",uid};
			c = mDB.query(MessageProfileMetaData.TABLE_NAME, 
					MessageProfileMetaData.PROJECTION, 
					selection, 
					selectionArgs, 
					null, 
					null, 
					MessageProfileMetaData.COL_SEND_TIME + " DESC");
			while(c.moveToNext()){
				MessageProfile msgPro = new MessageProfile();
				msgPro.setId(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_ID)));
				msgPro.setUid(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_UID)));
				msgPro.setCataid(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_CATA_ID)));
				msgPro.setTypeid(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_TYPE_ID)));
				msgPro.setTypename(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_TYPE_NAME)));
				msgPro.setTitle(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_TITLE)));
				msgPro.setSender(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_SENDER)));
				msgPro.setSendername(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_SENDER_NAME)));
				msgPro.setSendtime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_SEND_TIME)));
				msgPro.setEndtime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_END_TIME)));
				msgPro.setUpdatetime(c.getLong(c.getColumnIndex(MessageProfileMetaData.COL_UPDATE_TIME)));
				msgPro.setDescription(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_DESCRIPTION)));
				msgPro.setBody(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_BODY)));
				msgPro.setLogoimg(c.getString(c.getColumnIndex(MessageProfileMetaData.COL_LOGO_IMG)));
				msgPro.setInvaild(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_INVALID)));
				msgPro.setUnread(c.getInt(c.getColumnIndex(MessageProfileMetaData.COL_UNREAD)));
				list.add(msgPro);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return list;
	}
	
	/**
	 * A null msgPro throws while the values are built. It is caught and 0 is returned. The return
	 * value is the number of rows changed, 0 when no profile has this id.
	 */
	public int updateMessageProfile(MessageProfile msgPro){
		int row = 0;
		SQLiteDatabase mDB = null;
		try{
			ContentValues cv = new ContentValues();
			cv.put(MessageProfileMetaData.COL_ID, msgPro.getId());
			cv.put(MessageProfileMetaData.COL_UID, msgPro.getUid());
			cv.put(MessageProfileMetaData.COL_CATA_ID, msgPro.getCataid());
			cv.put(MessageProfileMetaData.COL_TYPE_ID, msgPro.getTypeid());
			cv.put(MessageProfileMetaData.COL_TYPE_NAME, msgPro.getTypename());
			cv.put(MessageProfileMetaData.COL_TITLE, msgPro.getTitle());
			cv.put(MessageProfileMetaData.COL_SENDER, msgPro.getSender());
			cv.put(MessageProfileMetaData.COL_SENDER_NAME, msgPro.getSendername());
			cv.put(MessageProfileMetaData.COL_SEND_TIME, msgPro.getSendtime());
			cv.put(MessageProfileMetaData.COL_END_TIME, msgPro.getEndtime());
			cv.put(MessageProfileMetaData.COL_UPDATE_TIME, msgPro.getUpdatetime());
			cv.put(MessageProfileMetaData.COL_DESCRIPTION, msgPro.getDescription());
			cv.put(MessageProfileMetaData.COL_BODY, msgPro.getBody());
			cv.put(MessageProfileMetaData.COL_LOGO_IMG, msgPro.getLogoimg());
			cv.put(MessageProfileMetaData.COL_INVALID, msgPro.getInvaild());
			cv.put(MessageProfileMetaData.COL_UNREAD, msgPro.getUnread());
			
			// Only COL_ID is matched here, while the lookups also require the uid, so the stored
			// uid is replaced by msgPro's uid on whichever row has this id.
			String selection = MessageProfileMetaData.COL_ID + " = ?";
			String[] selectionArgs = {msgPro.getId() + ""};
			mDB = mOpenHelper.getWritableDatabase();
			
			row = mDB.update(MessageProfileMetaData.TABLE_NAME, cv, selection, selectionArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return row;
	}
	
	/**
	 * Deletes every profile in the category for all uids, since there is no uid filter. Bodies of
	 * the category are kept and are removed separately by deleteMessageBodyByCategoryId.
	 */
	public int deleteMessageProfileByCategoryId(int categoryId){
		int count = 0;
		SQLiteDatabase mDB = null;
		try{
			mDB = mOpenHelper.getWritableDatabase();
			String whereClause = MessageProfileMetaData.COL_CATA_ID + " = ? ";
			String[] whereArgs = {categoryId + ""};
			count = mDB.delete(MessageProfileMetaData.TABLE_NAME, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return count;
	}
	
	/**
	 * A null where clause removes every profile row for every uid and category.
	 */
	public int deleteAllMessageProfile(){
		int count = 0;
		SQLiteDatabase mDB = null;
		try{
			mDB = mOpenHelper.getWritableDatabase();
			count = mDB.delete(MessageProfileMetaData.TABLE_NAME, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return count;
	}
	
	public long getMessageProfileTotalCount(){
		long result = 0;
		SQLiteDatabase mDB = null;
		Cursor c = null;
		// COUNT over COL_ID skips rows whose id is NULL. The result is aliased "c" so that it can
		// be read by name below. The query always returns exactly one row, so the loop runs once.
		String sql = "SELECT COUNT(" + MessageProfileMetaData.COL_ID + ") c FROM "
				+ MessageProfileMetaData.TABLE_NAME;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			c = mDB.rawQuery(sql, null);
			while(c.moveToNext()){
				result = c.getInt(c.getColumnIndex("c"));
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return result;
	}
	/**************************************************************************************************
	 *                           TB_MESSAGE_BODY  APIs                                                *
	 **************************************************************************************************/
	public long insertMessageBody(MessageBody messageBody){
		long rowId = 0;
		if(messageBody != null){
			SQLiteDatabase mDB = null;
			try{
				ContentValues cv = new ContentValues();
				cv.put(MessageBodyMetaData.COL_CATE_ID, messageBody.getCateId());
				cv.put(MessageBodyMetaData.COL_MSG_ID, messageBody.getMsgId());
				cv.put(MessageBodyMetaData.COL_TYPE_ID, messageBody.getTypeId());
				cv.put(MessageBodyMetaData.COL_BODY, messageBody.getBody());
				
				mDB = mOpenHelper.getWritableDatabase();
				rowId = mDB.insert(MessageBodyMetaData.TABLE_NAME, MessageBodyMetaData.COL_MSG_ID, cv);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(mDB != null){
					mDB.close();
				}
			}
		}
		return rowId;
	}
	
	/**
	 * id is compared with the message id column, not the table's row id. When several bodies share
	 * a message id, only the first one returned is read.
	 */
	public MessageBody findMessageBodyById(int id){
		MessageBody messageBody = null;
		SQLiteDatabase mDB = null;
		Cursor c = null;
		try{
			mDB = mOpenHelper.getReadableDatabase();
			String selection = MessageBodyMetaData.COL_MSG_ID + " = ? ";
			String[] selectionArgs = {id + ""};
			
			c = mDB.query(MessageBodyMetaData.TABLE_NAME, 
					MessageBodyMetaData.PROJECTION, selection, selectionArgs, null, null, null);
			while(c.moveToNext()){
				messageBody = new MessageBody();
				messageBody.setCateId(c.getInt(c.getColumnIndex(MessageBodyMetaData.COL_CATE_ID)));
				messageBody.setMsgId(c.getInt(c.getColumnIndex(MessageBodyMetaData.COL_MSG_ID)));
				messageBody.setTypeId(c.getInt(c.getColumnIndex(MessageBodyMetaData.COL_TYPE_ID)));
				messageBody.setBody(c.getString(c.getColumnIndex(MessageBodyMetaData.COL_BODY)));
				
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null){
				c.close();
			}
			if(mDB != null){
				mDB.close();
			}
		}
		return messageBody;
	}
	
	/**
	 * Deletes bodies by category for all messages in it, with no uid or message filter. The
	 * matching profiles are removed separately by deleteMessageProfileByCategoryId.
	 */
	public int deleteMessageBodyByCategoryId(int categoryId){
		int count = 0;
		SQLiteDatabase mDB = null;
		try{
			mDB = mOpenHelper.getWritableDatabase();
			String whereClause = MessageBodyMetaData.COL_CATE_ID + " = ? ";
			String[] whereArgs = {categoryId + ""};
			count = mDB.delete(MessageBodyMetaData.TABLE_NAME, whereClause, whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mDB != null){
				mDB.close();
			}
		}
		return count;
	}
}
