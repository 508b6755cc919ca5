/*
 * Turns a cloud disk file into a Book record and queues it on the BookDownloadProvider handed in,
 * then offers a dialog that leads to the bookshelf. The constructor injects the preferences and
 * DAOs through RoboGuice, so those fields are usable only once construction returns. download
 * builds the Book, beginDownload adds the stored classify preference and queues the task, and on
 * success a statistic is sent and the dialog shown. Choosing the bookshelf starts the main
 * activity and finishes the current one.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.util.Md5Util;
import com.gartetor.cloud.CloudFile;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.google.inject.Inject;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class CloudFileDownload {
	
	@Inject 
	private SharedPreferences preferences;
	
	@Inject
	private IBookDao bookDao;
	
	@Inject
	protected IShelfDao shelfDao;
	
	private Activity activity;
	
	private BookDownloadProvider bookDownloadProvider;
	
	private DownloadListener downloadListener;
	
	public CloudFileDownload(Activity activity, BookDownloadProvider bookDownloadProvider) {
		this.activity = activity;
		this.bookDownloadProvider = bookDownloadProvider;
		RoboInjector injector = RoboGuice.getInjector(activity);
		injector.injectMembersWithoutViews(this);
	}
	
	public void download(CloudFile cloudFile) {
		// Uses the listener stored by setDownloadListener, which is null if it was never set.
		download(cloudFile, downloadListener);
	}
	
	public void download(CloudFile cloudFile, DownloadListener downloadListener) {
		String url = cloudFile.getUrl();
		Book book = new Book();
		// The book id is the MD5 of the file's MD5 joined with its name; CloudFileListAdapter
		// derives the same key to look up running tasks, so both places must change together.
		String ssid = Md5Util.strToMd5(cloudFile.getMd5() + cloudFile.getName());
		book.setSsid(ssid);
		book.book_source = 2;
		book.title = cloudFile.getName();
		book.bookProtocol = url;
		book.bookType = Book.getBookType("." + cloudFile.getSuffix());
		book.md5 = cloudFile.getMd5();
		boolean success = beginDownload(book, url, downloadListener);
		if (success) {
			// 图书下载统计
			StatWrapper.onDownloadBook(activity, NetUtil.encodeParams(book.toNameValuePairs()));
			showBookShelfDialog(R.string.already_add_to_bookshelf);
		}
	}
	
	private boolean beginDownload(Book book, String url, DownloadListener downloadListener) {
		boolean success = false;
		// An empty ssid skips queueing and returns false, which also suppresses the statistic and
		// the dialog in download.
		if (!TextUtils.isEmpty(book.ssid)) {
			// If the classify preference was never stored, classify is set to null.
			String cls = preferences.getString("classify", null);
			book.classify = cls;
			book.pdzUrl = url;
			
			bookDownloadProvider.addTask(book, shelfDao, downloadListener);
			success = true;
		}
		return success;
	}
	
	private void showBookShelfDialog(int msgId) {
		new CustomerDialog(activity).setMessage(msgId)
									.setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											gotoBookShelf();
										}
									})
									.setNegativeButton(R.string.i_know, null)
									.show();
	}
	
	private void gotoBookShelf() {
		Intent intent = new Intent(activity, YuTuMainActivity.class);
		intent.putExtra("tag", "bookshelf");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		activity.finish();
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
}
