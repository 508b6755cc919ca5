/*
 * Accepts directories and MP3 files under 50 MB for the audio upload scan, and looks up a file's
 * MediaStore audio record to build an AudioItem.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;

public class UploadAudioFileFilter implements FileFilter {
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, and the check is a strict less-than.
	 */
	private long MaxFileLength = 50 * 1024 * 1024; 

	@Override
	public boolean accept(File pathname) {
		// A file at or over the limit falls through to isDirectory, which is false for it, so the
		// file is rejected.
		if (pathname.isFile() && pathname.length() < MaxFileLength) {
			return isMp3File(pathname);
		} else {
			return pathname.isDirectory();
		}
	}

	@SuppressLint("DefaultLocale")
	public static boolean isMp3File(File file) {
		// Case-insensitive check of the extension on the absolute path, so ".MP3" matches too.
		return file.getAbsolutePath().toLowerCase().endsWith(".mp3");
	}
	
	 /**
	  * Queries external audio for an exact DATA path match and builds the item from the first row
	  * only; returns null if the query fails or finds no row.
	  */
	 public static AudioItem getAudioInfoByPath(Context context, String path){  
	        ContentResolver cr = context.getContentResolver();   
	        String where = MediaStore.Audio.Media.DATA + "=?";  
	        String[] selectionArgs = new String[] { path };  
	        Cursor cursor = cr.query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,  
	                where, selectionArgs, null);
	        if (cursor == null) {
	            //query fail  
	            return null; 
	        } else if (cursor != null && cursor.moveToFirst()) {  
	            //query success  
	            AudioItem item = new AudioItem();  
	            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); 
	            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
	            String arrtist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
	            // MediaStore's "<unknown>" artist is replaced by a fixed string constant.
	            if ("<unknown>".equals(arrtist)) { 
	                arrtist = "\u672a\u77e5\u827a\u672f\u5bb6";  
	            }
	            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
	            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
	            String name= cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
	            
	            item.setTitle(title);
	            item.setArrtist(arrtist);
	            item.setAlbum(album);
	            item.setSize(size); 
	            item.setUrl(url);
	            item.setName(name);
	            item.setId(id);
	            // The cursor is closed on both the found and not-found paths before returning.
	            cursor.close();
	            return item;  
	        }  
	        cursor.close();
	        return null;  
	    }  
}
