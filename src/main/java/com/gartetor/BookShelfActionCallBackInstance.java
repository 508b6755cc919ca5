/*
 * Implements the bookshelf callbacks by routing each one to the rest of the app. They start
 * activities for search, upload and barcode scanning, read stored school login values, act on the
 * database, and use the login service. Most methods act at once on the given context. checkLogin
 * needs setLoginServiceBinder to have received the binder from the connection passed to bindLogin;
 * until then it returns false.
 */
package com.gartetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.elnoren.bookshelf.BookShelfActionCallBack;
import com.elnoren.core.DroidApplication;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;
import com.gartetor.dao.RSSDbDescription;
import com.gartetor.dao.RssDbAdapter;
import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.logic.RequestBookPathTask;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.CaptureISBNLoading;
import com.google.zxing.client.android.CaptureActivity2;

/**
 * 书架对应用其他部分的调用：登录信息、扫描ISBN、在线找书、下载地址过期后重新获取等
 */
public class BookShelfActionCallBackInstance implements BookShelfActionCallBack {

	/** 扫描条码的请求码(书架收到结果后进入ISBN查询) */
	public static final int CAPTURE_REQUEST_CODE = 991;
	/**
	 * Request code for the ISBN lookup screen started by onCaptureISBNLoading.
	 */
	public static final int CAPTURE_LOADING_CODE = 993;

	private LoginService.LoginServiceBinder loginServiceBinder;

	/** 从 bookDownloadAssist 重新取得书籍的下载地址 */
	@Override
	public void onExecutePathExpired(Context context, Book b, AsyncTaskListenerImpl l) {
		RequestBookPathTask task = new RequestBookPathTask();
		task.setBookDownloadAssistDao(SqliteBookDownloadAssistDao.getInstance(context));
		task.setTaskListener(l);
		// The book's ssid is the task's only argument, and results reach the given listener.
		task.execute(b.ssid);
	}

	/** 在线搜索书籍 */
	@Override
	public void searchBook(Context context, Intent intent, int requestCode) {
		intent.setClass(context, com.gartetor.ui.ContentSearchActivity.class);
		intent.putExtra("channel", 8);
		// A non-negative request code needs an Activity context, because the context is cast to
		// start for a result. -1 starts without a result.
		if (requestCode > -1) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public int getSchoolId(Context context) {
		return SaveLoginInfo.getSchoolId(context);
	}

	@Override
	public String getDisplayName(Context context) {
		return SaveLoginInfo.getName(context);
	}

	@Override
	public String getUserName(Context context) {
		return SaveLoginInfo.getUsername(context);
	}

	/** 下载书馆藏书籍时使用该图书馆保存的登录名和密码 */
	@Override
	public void onSetOpdsLoginInfo(Context context, String backurl) {
		if (backurl == null) {
			return;
		}
		for (OpdsLoginInfo info : SqliteLibraryLoginInfoDao.getInstance(context).getAll()) {
			String mainUrl = info.getMainUrl();
			// Entries without a dot are skipped, since the match uses the part of mainUrl from its
			// first dot on.
			if (mainUrl == null || mainUrl.indexOf('.') < 0) {
				continue;
			}
			// Example: a mainUrl of "a.b.c" matches any backurl containing ".b.c". The loop
			// doesn't stop at a match, so the last matching entry sets the static login values.
			// With no match those values keep whatever they held before.
			if (backurl.contains(mainUrl.substring(mainUrl.indexOf('.')))) {
				ConstantModule.LoginName = info.getUsername();
				ConstantModule.LoginPw = info.getPassword();
			}
		}
	}

	/** 添加书籍：在线搜索书籍 */
	@Override
	public void onAddBookAction(Context context) {
		searchBook(context, new Intent(), -1);
	}

	/** 上传书籍到云盘 */
	@Override
	public void onUploadAction(Context context, Intent intent) {
		intent.setClassName(context, "com.gartetor.cloud.upload.UploadActivity");
		context.startActivity(intent);
	}

	@Override
	public void onBookDownloadAssiteDaoDeleteBook(String bookSSId) {
		// Deletes every download-assist row for this ssid, using the application context rather
		// than a caller's.
		RssDbAdapter.getInstance(DroidApplication.getContext()).getWritableDatabase().delete(
				RSSDbDescription.T_BookDownloadAssist.TABLE_NAME,
				RSSDbDescription.T_BookDownloadAssist.SSID + "=?", new String[] { bookSSId });
	}

	@Override
	public void onScannerAction(Context context) {
		Intent intent = new Intent(context, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		((Activity) context).startActivityForResult(intent, CAPTURE_REQUEST_CODE);
	}

	@Override
	public void onCaptureISBNLoading(Context context, String ISBN) {
		Intent intent = new Intent(context, CaptureISBNLoading.class);
		intent.putExtra("CaptureIsbn", ISBN);
		((Activity) context).startActivityForResult(intent, CAPTURE_LOADING_CODE);
	}

	/** 需要登录时打开登录界面并返回 true */
	@Override
	public boolean checkLogin(Context context, int type) {
		// False while no binder has been set.
		return loginServiceBinder != null && loginServiceBinder.checkNeedLogin(context, type);
	}

	@Override
	public void bindLogin(Context context, ServiceConnection conn) {
		context.bindService(new Intent(context, LoginService.class), conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void unBindLogin(Context context, ServiceConnection conn) {
		context.unbindService(conn);
	}

	@Override
	public void setLoginServiceBinder(IBinder binder) {
		// The cast fails for any binder other than LoginService's own.
		loginServiceBinder = (LoginService.LoginServiceBinder) binder;
	}

	@Override
	public void onDownloadBookError(Context context, Book book, Throwable e) {
		Toast.makeText(context, "《" + book.title + "》下载失败", Toast.LENGTH_SHORT).show();
	}
}
