/*
 * Single shared entry point that forwards bookshelf requests to one host-supplied
 * BookShelfActionCallBack. Until setCallBack is called, every forwarding method does nothing or
 * returns an empty default, so the shelf can run without a host. Shelf initialization is the one
 * operation that bypasses the callback and works directly through BookShelfInitializer.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.bookshelf.imports.BookShelfInitializer;
import com.elnoren.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

public class BookShelfManager {

	/**
	 * Created on the first getInstance call and reused for every later call.
	 */
	private static BookShelfManager mInstance;
	
	/**
	 * Null until setCallBack; setting it again replaces the previous host.
	 */
	private BookShelfActionCallBack callBack;

	private BookShelfManager() {

	}

	public static BookShelfManager getInstance() {
		if (mInstance == null) {
			mInstance = new BookShelfManager();
		}
		return mInstance;
	}
	
	public void onExecutePathExpired(Context mContext, Book b, AsyncTaskListenerImpl l) {
		if (callBack != null) {
			callBack.onExecutePathExpired(mContext, b, l);
		}
	}

	public BookShelfActionCallBack getCallBack() {
		return callBack;
	}

	/**
	 * No null check here; passing null switches all forwarding back to defaults.
	 */
	public void setCallBack(BookShelfActionCallBack callBack) {
		this.callBack = callBack;
	}

	public void onSetOpdsLoginInfo(Context mContext, String string) {
		if (callBack != null) {
			callBack.onSetOpdsLoginInfo(mContext, string);
		}
	}

	public String getUserName(Context context) {
		// Defaults without a host: empty string for names here and below, school id 0, and false
		// from checkLogin.
		return callBack != null ? callBack.getUserName(context) : "";
	}

	public int getSchoolId(Context context) {
		return callBack != null ? callBack.getSchoolId(context) : 0;
	}

	public String getDisplayName(Context context) {
		return callBack != null ? callBack.getDisplayName(context) : "";
	}

	public void onAddBookAction(Context context) {
		if(callBack != null) {
			callBack.onAddBookAction(context);
		}
	}

	public void onUploadAction(Context context, Intent intent) {
		if(callBack != null) {
			callBack.onUploadAction(context, intent);
		}
	}

	public void onBookDownloadAssiteDaoDeleteBook(String ssid) {
		if(callBack != null){
			callBack.onBookDownloadAssiteDaoDeleteBook(ssid);
		}
	}

	public void onScannerAction(Context context) {
		if(callBack != null) {
			callBack.onScannerAction(context);
		}
	}

	public void onCaptureISBNLoading(Context mContext, String ISBN) {
		if(callBack != null) {
			callBack.onCaptureISBNLoading(mContext, ISBN);
		}
	}

	public boolean checkLogin(Context context,int t){
		return callBack != null ? callBack.checkLogin(context,t) :false;
	}
	/**绑定登录*/
	public void bindLogin(Context context,ServiceConnection conn){
		if(callBack != null) {
			callBack.bindLogin(context,conn);
		}
	}
	/**解绑定登录*/
	public void unBindLogin(Context context,ServiceConnection conn){
		if(callBack != null) {
			callBack.unBindLogin(context,conn);
		}
	}
	/**设置binder*/
	public void setLoginServiceBinder(IBinder binder) {
		if(callBack != null) {
			callBack.setLoginServiceBinder(binder);
		}
	}
	/**处理下载错误*/
	public void onDownloadBookError(Context context, Book book, Throwable e) {
		if(callBack != null) {
			callBack.onDownloadBookError(context, book, e);
		}
	}

	public void searchBook(Context context, Intent intent,int groupId) {
		if(callBack != null) {
			callBack.searchBook(context, intent,groupId);
		}
	}
	
	/**书架的初始化*/
	public void initializeBookShelf(Context context, int bookRawId) {
		// Builds a new initializer on each call and passes it the given raw id, whether or not a
		// callback is set.
		BookShelfInitializer shelfInit = new BookShelfInitializer(context);
		shelfInit.initialize(bookRawId);
	}
	
}
