/*
 * Keeps downloaded cover images as raw bytes in a shared map, keyed by the MD5 of their URL, and
 * decodes them to bitmaps when asked. downloadCover first checks the cache through getCover. On a
 * miss it fetches the bytes on a new thread and sends the caller's Message once they are stored.
 * Both cache paths lock on the map. onCreate must run before either method is used, because the
 * map is created there.
 */
package com.gartetor.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;

import com.elnoren.util.Md5Util;
import com.gartetor.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class CoverService extends Service {
	public static Context context;

	public static final String ACTION = CoverService.class.getName();
	public static final String CMD = "commend";
	public static final String URL = "url";
	public static final String MSG = "message";

	public static final int CMD_DOWNLOAD = 1;

	public static Map<String, byte[]> coverCache;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		
		coverCache = new HashMap<String, byte[]>();
	}

	public void downloadCover(final String url, final Message msg) {
		if(url == null || "".equals(url)) {
			return;
		}
		
		Bitmap bitmap = getCover(url);
		if(bitmap != null) {
			//图片已存在
			if(msg != null) {
				msg.sendToTarget();
			}
		} else {
			//下载图片
			Thread thread = new Thread() {
				@Override
				public void run() {
					byte[] data = null;
					try {
						data = NetUtil.getByte(url);
					} catch (Throwable e) {
						// On OutOfMemoryError the whole cache is emptied to free memory; data
						// stays null, so the message is not sent.
						if(e instanceof OutOfMemoryError) {
							coverCache.clear();
							System.gc();
						}
						e.printStackTrace();
					}
					
					if(data != null) {
						String key = Md5Util.strToMd5(url);
						synchronized (coverCache) {
							coverCache.put(key, data);
						}
						
						if(msg != null) {
							msg.sendToTarget();
						}
					}
				}
			};
			thread.start();
		}
	}
	
	public Bitmap getCover(String url) {
		Bitmap bitmap = null;
		
		if(url == null || "".equals(url)) {
			return bitmap;
		}
		String key = Md5Util.strToMd5(url);
		
		synchronized (coverCache) {
			byte[] data = coverCache.get(key);
			if(data != null) {
				// Decoding happens on every call; bytes that BitmapFactory cannot decode give
				// null, so downloadCover would fetch that URL again.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		
		return bitmap;
	}

	@Override
	public void onDestroy() {
		coverCache.clear();
		
		context = null;
		super.onDestroy();
	}
	
}
