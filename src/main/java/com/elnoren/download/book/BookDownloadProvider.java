/*
 * Client for the download service. Once bound, it keeps the service's binder and forwards task
 * creation, cancellation, deletion and listener changes to it. Each addTask variant uses book.ssid
 * as the task id and book.pdzUrl as the source, and pairs a shelf or reading listener with the
 * caller's optional one. Cover images are fetched separately through SimpleDownloadTask, with at
 * most one running per task id.
 */
package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.SimpleDownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;
import com.elnoren.download.util.MyIntents;
import com.elnoren.http.AbsServiceProvider;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadProvider extends AbsServiceProvider {

	/**
	 * Set only in onServiceConnected. Every method that uses it needs the service to be connected
	 * first, because until then it is still null.
	 */
	private DownloadService.DownloadBinder downloadBinder;
	private Map<String, SimpleDownloadTask> downloadCoverTasks = new HashMap<String, SimpleDownloadTask>();

	@Override
	protected String getAction() {
		return ConstantModule.BookDownloadManagerAction;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		downloadBinder = (DownloadService.DownloadBinder) service;
	}

	public void addTask(Book book, IShelfDao dao, DownloadListener listener,
			String userAgent, String username, String passwd) {
		DownloadListener myListener = new BookDownloadListenerDefault(context,
				book, dao);
		// The target path comes from Util.getBookFile, and the HTTP client is built from the
		// optional agent and credentials.
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book)
				.getAbsolutePath(), OpdsDefaultHttpClient.getInstance(userAgent,
				username, passwd), myListener, listener);
	}

	public void addTask(Book book, IShelfDao dao, DownloadListener listener) {
		// Passes a null agent and null credentials to the full overload.
		addTask(book, dao, listener, null, null, null);
	}

	public void addTask(Book book) {
		// Reading download with no shelf record and no caller listener. The file goes to the
		// external cache dir, named ssid plus the extension that bookType indexes in Book.exts.
		DownloadListener myListener = new BooksReadListenerDefault(context,
				book);
		downloadBinder
				.addTask(
						book.ssid,
						book.pdzUrl,
						new File(context.getExternalCacheDir(), book.ssid
								+ Book.exts[book.bookType]).getAbsolutePath(),
						OpdsDefaultHttpClient.getInstance(null, null, null), myListener,
						null);
	}

	public void addTask(Book book, IShelfDao dao, HttpClient client,
			DownloadListener listener) {
		DownloadListener myListener = new BookDownloadListenerDefault(context,
				book, dao);
		// Uses the caller's client as is instead of building one.
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book)
				.getAbsolutePath(), client, myListener, listener);
	}

	public void addTask(Book book, IShelfDao dao, Header[] headers,
			DownloadListener listener) {
		DownloadListener myListener = new BookDownloadListenerDefault(context,
				book, dao);
		// Sends the given headers in place of a client.
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book)
				.getAbsolutePath(), headers, myListener, listener);
	}

	public void cancelTask(String id) {
		downloadBinder.cancelTask(id);
	}

	public void deleteTask(String id) {
		downloadBinder.deleteTask(id);
	}

	public boolean isRunningTask(String id) {
		return downloadBinder.isRunningTask(id);
	}

	public void removeListener(String id, DownloadListener listener) {
		downloadBinder.removeListener(id, listener);
	}

	public void addListener(String id, DownloadListener listener) {
		downloadBinder.addListener(id, listener);
	}

	public void downloadCover(final Context context, final String taskId,
			String url, String filePath) {
		try {
			// A taskId already in the map means that cover is being fetched, so the call does
			// nothing.
			if (!downloadCoverTasks.containsKey(taskId)) {

				SimpleDownloadTask task = new SimpleDownloadTask(context, url,
						filePath);
				task.addListener(new DownloadListenerImpl() {

					@Override
					public void onError(String id, Throwable e) {
						// An existing file counts as done and is broadcast like a finished
						// download. Any error then frees the taskId so the cover can be requested
						// again.
						if (e instanceof FileAlreadyExistException) {
							onCompleted(id);
						}
						downloadCoverTasks.remove(taskId);
					}

					@Override
					public void onCompleted(String id) {
						Intent intent = new Intent(
								MyIntents.ACTION_COVER_FINISHED);
						// The broadcast carries the caller's taskId, not the listener's id.
						intent.putExtra("id", taskId);
						context.sendBroadcast(intent);
						downloadCoverTasks.remove(taskId);
					}
				});
				// Registered before execute, so a second call for the same taskId is ignored while
				// this one runs.
				downloadCoverTasks.put(taskId, task);
				task.execute();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
