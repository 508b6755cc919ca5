/*
 * Bound service whose binder starts and controls multipart uploads. onCreate creates one
 * UploadBinder, and every client that binds receives that same binder. The binder turns an
 * UploadFileInfo into text fields, a file part and an optional Cookie header, then queues it on a
 * com.gartetor.upload.UploadManager built on the application context. Cancel, delete, running
 * checks and listener changes go through that class's static methods by task id. onDestroy stops
 * all tasks.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.UploadloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传服务(action ConstantModule.BookUploadManagerAction)：把 UploadFileInfo 做成 multipart 表单，
 * 交给 com.gartetor.upload.UploadManager 上传
 */
public class UploadService extends Service {

	/**
	 * Created once in onCreate and returned from every onBind, so all clients share one binder and
	 * one manager.
	 */
	private UploadBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new UploadBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Tasks are stopped before the service is torn down so uploads do not keep running after
		// it is gone.
		com.gartetor.upload.UploadManager.stopAllTask();
		super.onDestroy();
	}

	public static class UploadBinder extends Binder {

		private final Context context;
		private final com.gartetor.upload.UploadManager uploadManager;

		public UploadBinder(Context context) {
			// Keeping the application context stops the binder from holding on to the service or
			// to whatever context created it.
			this.context = context.getApplicationContext();
			// This instance is used only by addTask; the other binder methods call the class
			// statically by task id.
			uploadManager = new com.gartetor.upload.UploadManager(this.context);
		}

		/**
		 * 上传一个文件。表单字段：title、author、abstracts、fileType、crc(md5)，文件字段 file
		 */
		public void addTask(UploadFileInfo fileInfo, DownloadListener... listeners) {
			String id = fileInfo.getUpid();
			List<UploadloadListener> list = new ArrayList<UploadloadListener>();
			// A null array and null entries are skipped; each remaining listener is wrapped so the
			// manager sees an UploadloadListener.
			if (listeners != null) {
				for (DownloadListener l : listeners) {
					if (l != null) {
						list.add(new UploadManager.Listener(l));
					}
				}
			}
			// For a running task, the existing request keeps its form and this call only adds
			// listeners; the other fields of fileInfo are ignored.
			if (com.gartetor.upload.UploadManager.hasTask(id)) {
				for (UploadloadListener l : list) {
					com.gartetor.upload.UploadManager.addListener(id, l);
				}
				return;
			}
			// LinkedHashMap keeps the fields in the order title, author, abstracts, fileType, crc.
			Map<String, String> textEntry = new LinkedHashMap<String, String>();
			// valueOf turns null into an empty string, so every text field is present in the form.
			textEntry.put("title", valueOf(fileInfo.getTitle()));
			textEntry.put("author", valueOf(fileInfo.getAutor()));
			textEntry.put("abstracts", valueOf(fileInfo.getAbstracts()));
			textEntry.put("fileType", String.valueOf(fileInfo.getFileType()));
			textEntry.put("crc", valueOf(fileInfo.getMd5()));
			Map<String, File> fileEntry = new HashMap<String, File>();
			fileEntry.put("file", new File(valueOf(fileInfo.getLocalPath())));
			Map<String, String> heads = new HashMap<String, String>();
			// Reads the cookie stored for the upload URL from the WebView cookie store; the header
			// is added only when a value comes back.
			String cookie = getCookie(fileInfo.getUploadUrl());
			if (cookie != null) {
				heads.put("Cookie", cookie);
			}
			uploadManager.addTask(id, fileInfo.getUploadUrl(), textEntry, fileEntry, heads,
					list.toArray(new UploadloadListener[list.size()]));
		}

		/**
		 * Static call keyed by id, so it acts on the task whichever binder or client started it.
		 */
		public void cancelTask(String id) {
			com.gartetor.upload.UploadManager.cancelTask(id);
		}

		public void deleteTask(String id) {
			com.gartetor.upload.UploadManager.deleteTask(id);
		}

		/**
		 * True while the manager still knows the task, which is the same check addTask uses to
		 * avoid a duplicate upload.
		 */
		public boolean isRunningTask(String id) {
			return com.gartetor.upload.UploadManager.hasTask(id);
		}

		/**
		 * Routed through the facade so that a later removeListener with the same DownloadListener
		 * finds the wrapper.
		 */
		public void addListener(String id, DownloadListener listener) {
			UploadManager.addListener(id, listener);
		}

		public void removeListener(String id, DownloadListener listener) {
			UploadManager.removeListener(id, listener);
		}

		/** 登录会话的cookie(与网页共用的cookie仓库中) */
		private String getCookie(String url) {
			// Any exception is swallowed and treated as no cookie, so the upload still goes out
			// without the header.
			try {
				return android.webkit.CookieManager.getInstance().getCookie(url);
			} catch (Exception e) {
				return null;
			}
		}

		private static String valueOf(String s) {
			return s == null ? "" : s;
		}
	}
}
