/*
 * Binds to the upload service named by getAction, keeps its binder once connected, and forwards
 * each task and listener call to that binder. addTask also pairs the caller's listener with a
 * default one built from the context, file info and dao.
 */
package com.gartetor.cloud.upload;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.http.AbsServiceProvider;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.elnoren.util.ConstantModule;
import com.gartetor.cloud.dao.SqliteUploadDao;

public class BookUploadProvider extends AbsServiceProvider
{
	/**
	 * Stays null until onServiceConnected runs, so calling any task or listener method before the
	 * service connects throws NullPointerException.
	 */
	private UploadService.UploadBinder uploadBinder;

	@Override
	protected String getAction()
	{
		return ConstantModule.BookUploadManagerAction;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		super.onServiceConnected(className, service);
		// The cast expects the bound service to return an UploadService.UploadBinder; any other
		// binder type throws ClassCastException.
		uploadBinder = (UploadService.UploadBinder) service;
	}
	/**
	 * 添加任务
	 * @param uploadDao
	 * @param fileInfo
	 * @param l
	 */
	public void addTask(SqliteUploadDao uploadDao, UploadFileInfo fileInfo,DownloadListener l)
	{
		// A new default listener is made for each task and passed along with the caller's listener
		// l.
		BookUploadListenerDefault defaultListener = new BookUploadListenerDefault(context, fileInfo, uploadDao);
		uploadBinder.addTask(fileInfo,defaultListener, l);
	}
	/**
	 * 取消任务
	 * @param taskId
	 */
	public void cancelTask(String taskId)
	{
		uploadBinder.cancelTask(taskId);
	}
	/**
	 * 删除任务
	 * @param taskId
	 */
	public void deleteTask(String taskId)
	{
		uploadBinder.deleteTask(taskId);
	}
	/**
	 * 是否正在运行的任务
	 * @param taskId
	 * @return 是否正在运行
	 */
	public boolean isRunningTask(String taskId)
	{
		return uploadBinder.isRunningTask(taskId);
	}
	/**
	 * 移除Listener
	 * @param bookId
	 * @param l
	 */
	public void removeListener(String bookId, DownloadListener l)
	{
		// Uses the same bookId key that addListener registered under.
		uploadBinder.removeListener(bookId, l);
	}
	/**
	 * 添加Listener
	 * @param bookId
	 * @param l
	 */
	public void addListener(String bookId, DownloadListener l)
	{
		uploadBinder.addListener(bookId, l);
	}
}
