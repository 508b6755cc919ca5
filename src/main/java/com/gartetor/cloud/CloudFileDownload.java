/*
 * Turns a CloudFile into a Book record, queues it on the BookDownloadProvider given by the caller,
 * and then shows a dialog offering to open the bookshelf. The constructor injects the preferences
 * and DAOs through RoboGuice from the activity before any download can run. download builds the
 * book, beginDownload adds the classification and queues the task, and only a queued book triggers
 * the statistics event and the dialog.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.google.inject.Inject;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class CloudFileDownload {

	private Activity activity;
	@Inject
	private SharedPreferences preferences;
	@Inject
	protected IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	private BookDownloadProvider bookDownloadProvider;
	private DownloadListener downloadListener;

	public CloudFileDownload(Activity activity, BookDownloadProvider downloadProvider) {
		this.activity = activity;
		bookDownloadProvider = downloadProvider;
		// Injection must happen here, because beginDownload reads preferences and shelfDao.
		RoboInjector inject = RoboGuice.getInjector(activity);
		inject.injectMembersWithoutViews(this);
	}

	/**
	 * Uses the listener set through setDownloadListener, which stays null until one is set.
	 */
	public void download(CloudFile cloudFile) {
		download(cloudFile, downloadListener);
	}

	public void download(CloudFile cloudFile, DownloadListener downloadListener) {
		String bookUrl = cloudFile.getUrl();
		Book book = new Book();
		// Hashing the file's md5 together with its name gives the same ssid each time the same
		// file is downloaded under the same name.
		String ssid = Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName());
		book.setSsid(ssid);
		book.book_source = 2;
		book.title = cloudFile.getName();
		book.bookProtocol = bookUrl;
		// Example: suffix "epub" is passed as ".epub", the dotted form getBookType is given here.
		book.bookType = Book.getBookType("." + cloudFile.getSuffix());
		book.md5 = cloudFile.getMd5();
		// The statistics event and the dialog happen only when the book was actually queued.
		if (beginDownload(book, bookUrl, downloadListener)) {
			StatWrapper.onDownloadBook(activity, NetUtil.encodeParams(book.toNameValuePairs()));
			showBookShelfDialog(R.string.already_add_to_bookshelf);
		}
	}


	private boolean beginDownload(Book book, String bookUrl, DownloadListener downloadListener) {
		boolean result = false;
		if (!TextUtils.isEmpty(book.ssid)) {
			// The shelf classification comes from the "classify" preference and is null when none
			// is stored.
			final String classifyId = preferences.getString("classify", null);
			book.classify = classifyId;
			book.pdzUrl = bookUrl;
			bookDownloadProvider.addTask(book, shelfDao, downloadListener);
			result = true;
		}
		return result;
	}

	private void showBookShelfDialog(int message) {
		new CustomerDialog(activity).setMessage(message).setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				gotoBookShelf();
			}
		}).setNegativeButton(R.string.i_know, null).show();
	}

	private void gotoBookShelf() {
		Intent intent = new Intent(activity, BookShelf.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a bookshelf activity already in the task and closes the
		// activities above it instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

}
