/*
 * Keeps per-thread download progress for videos in a SQLite table, one row per video and thread
 * holding that thread's position and the file's total size. One shared instance opens the database
 * and has the adapter create the table; callers save the thread map first, update positions as
 * threads advance, read back the positions, their sum or the total, and delete the video's rows.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SqliteDownloadDataDao {
	private SSVideoDatabaseAdapter mDbAdapter;
	private SQLiteDatabase mDb;
	private static SqliteDownloadDataDao mInstance = null;
	
	private SqliteDownloadDataDao(Context context) {
		mDbAdapter = new SSVideoDatabaseAdapter(context); 
		try {
			mDb= mDbAdapter.open();
			this.mDbAdapter.createDownloadDataTable(mDb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public static SqliteDownloadDataDao getInstance(Context context) {
		if (mInstance == null) {
			// The application context is used because this instance lives as long as the process.
			mInstance = new SqliteDownloadDataDao(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public Map<Integer, Integer> getData(String videoId) {  
        Cursor cursor = mDb.rawQuery("select thread_id, thread_pos from download_data where video_id=?", new String[]{ videoId });  
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();  
        while (cursor.moveToNext()) {  
            // If a thread id appears in more than one row, the last row read replaces the earlier
            // ones in the map.
            data.put(cursor.getInt(0), cursor.getInt(1));  
        }  
        cursor.close();  
        return data;  
    }  
	
	public int getExistLength(String videoId) {  
        Cursor cursor = mDb.rawQuery("select thread_pos from download_data where video_id=?", new String[]{ videoId });
        // -1 means the video has no rows; rows with 100 and 250 give 0+100, then 350.
        int existLength = -1;
        while (cursor.moveToNext()) {  
            existLength = (existLength < 0 ? 0 : existLength) + cursor.getInt(0);  
        }  
        cursor.close();  
        return existLength;  
    }  
	
	public int getTotalLength(String videoId) {  
        Cursor cursor = mDb.rawQuery("select thread_total from download_data where video_id=?", new String[]{ videoId });
        int totalLength = -1;
        // Each row from one save holds the same fileSize, so the first row is enough; -1 means no
        // rows.
        if (cursor.moveToFirst()) {  
        	totalLength = cursor.getInt(0);  
        }  
        cursor.close();  
        return totalLength;  
    }  
  
    public synchronized void save(String videoId, Map<Integer, Integer> map, int fileSize) {  
        // The inserts commit together; if one throws, endTransaction runs without
        // setTransactionSuccessful and the batch rolls back.
        mDb.beginTransaction();  
        try {  
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {  
            	mDb.execSQL("insert into download_data(video_id, thread_id, thread_pos, thread_total) values(?,?,?,?)",  
                        new Object[] {videoId, entry.getKey(), entry.getValue(), fileSize});  
            }  
            mDb.setTransactionSuccessful();  
        } finally {  
        	mDb.endTransaction();  
        }  
    }  
  
    public synchronized void update(String videoId, int threadId, int pos) {  
    	// If no row matches the video and thread, nothing changes.
    	mDb.execSQL("update download_data set thread_pos=? where video_id=? and thread_id=?",  
                new Object[] { pos, videoId, threadId});  
    }  
  
    public synchronized void delete(String videoId) {  
    	mDb.execSQL("delete from download_data where video_id=?", new Object[] { videoId });  
    } 
  
}
