/*
 * Lists the app-specific services the bookshelf needs from its host: login checks and binding,
 * user and school identity, search, book adding, upload, ISBN scanning, and handling of expired
 * download paths and download errors. BookShelfManager forwards its calls to one implementation of
 * it.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.document.Book;
import com.gartetor.task.AsyncTaskListenerImpl;

public interface BookShelfActionCallBack {
	
	/** 执行地址失效过程*/
	public abstract void onExecutePathExpired(Context context, Book b,
											  AsyncTaskListenerImpl l);

	/** 在线搜索资源 */
	public void searchBook(Context context, Intent intent,int groupId);

	/** 获取学校ID */
	public int getSchoolId(Context context);

	/** 获取显示名称 */
	public String getDisplayName(Context context);

	/** 获取用户名 */
	public String getUserName(Context context);

	/** 刷新opds登录信息 */
	public void onSetOpdsLoginInfo(Context context, String backurl);

	/** 添加资源 */
	public void onAddBookAction(Context context);

	/** 设置上传图书信息 */
	public void onUploadAction(Context context,Intent intent);

	/**下载书籍删除*/
	public void onBookDownloadAssiteDaoDeleteBook(String bookSSId);

	/**扫描ISBN 进行加载等待*/
	public void onScannerAction(Context context);

	/**ISBN 加载等待处理*/
	public void onCaptureISBNLoading(Context context,String ISBN);
	
	/**检查是否登录*/
	public boolean checkLogin(Context context,int type);
	/**绑定登录*/
	public void bindLogin(Context context,ServiceConnection conn);
	/**解绑定登录*/
	public void unBindLogin(Context context,ServiceConnection conn);
	
	/**
	 * Receives an IBinder for login; BookShelfManager passes it through unchanged.
	 */
	public void setLoginServiceBinder(IBinder binder);
	/**处理下载错误*/
	public void onDownloadBookError(Context mContext, Book book, Throwable e);
}
