/*
 * Cover bitmaps are cached by key and decoded from a cover file on a miss. A miss with no readable
 * file returns null. The book-based method keys on the book's ssid and falls back to an external
 * cover beside the book. Both methods lock the cache instance.
 */
package com.elnoren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elnoren.core.util.LRUCache;
import com.elnoren.document.Book;
import com.elnoren.util.Util;
import com.elnoren.util.UtilBookFileCover;

import java.io.File;

public class CoverBitmapCache extends LRUCache<String, Bitmap> {
	public CoverBitmapCache(int cacheSize) {
		super(cacheSize);
	}

	public synchronized Bitmap createIfNotExist(String bitmapKey) {
		Bitmap bitmap = null;
		bitmap = super.get(bitmapKey);
		if (bitmap == null) {
			File file = UtilBookFileCover.getCoverFile(bitmapKey);
			if (file != null && file.exists()) {
				try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				put(bitmapKey, bitmap);
				}catch(java.lang.OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
					
				}
			}
		}

		return bitmap;
	}

	public synchronized Bitmap createIfNotExistByBook(Book book) {
		String bitmapKey = null;
		if (book == null) {
			return null;
		}
		bitmapKey = book.ssid;

		Bitmap bitmap = null;
		bitmap = super.get(bitmapKey);
		if (bitmap == null) {
			File file = UtilBookFileCover.getCoverFile(bitmapKey);
			// The external cover is used only when no cover file exists for the ssid, yet it is
			// cached under the ssid.
			if(file == null || !file.exists()){
				if(book.bookPath != null){
					file = Util.getExternCoverFile(book.bookPath);
				}
			}
			if (file != null && file.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					put(bitmapKey, bitmap);
				} catch (java.lang.OutOfMemoryError e) {
					Log.e("CoverBitmapCache", "OutOfMemoryError");
				}
			}
		}
		return bitmap;
	}
}
