/*
 * Bound service that exposes a DownloadManager through DownloadBinder. The manager is created in
 * onCreate and every task is stopped in onDestroy. Adding a task goes through the manager
 * instance, while cancelling, deleting, querying and listener changes use static DownloadManager
 * methods keyed by task id.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

/**
 * 书籍下载服务，通过 DownloadBinder 向界面提供下载队列(DownloadManager)
 */
public class DownloadService extends Service {

	private DownloadManager downloadManager;
	private final DownloadBinder binder = new DownloadBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager gets the service as its Context and lives as long as the service.
		downloadManager = new DownloadManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY tells the system not to recreate the service after it is killed while
		// no start request is pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops every running task before the service goes away.
		DownloadManager.stopAllTask();
		super.onDestroy();
	}

	public class DownloadBinder extends Binder {

		public void addTask(String id, String url, String path, HttpClient client,
				DownloadListener... listeners) {
			// The two overloads differ only in whether a custom HttpClient or extra headers are
			// passed; the other argument is null.
			downloadManager.addTask(id, url, path, client, null, listeners);
		}

		public void addTask(String id, String url, String path, Header[] headers,
				DownloadListener... listeners) {
			downloadManager.addTask(id, url, path, null, headers, listeners);
		}

		public void cancelTask(String id) {
			DownloadManager.cancelTask(id);
		}

		public void deleteTask(String id) {
			DownloadManager.deleteTask(id);
		}

		public boolean isRunningTask(String id) {
			return DownloadManager.hasRunningTask(id);
		}

		public void addListener(String id, DownloadListener listener) {
			DownloadManager.addListener(id, listener);
		}

		public void removeListener(String id, DownloadListener listener) {
			DownloadManager.removeListener(id, listener);
		}
	}
}
