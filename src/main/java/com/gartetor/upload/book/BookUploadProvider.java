/*
 * Forwards book upload task and listener calls to UploadService. It binds by
 * ConstantModule.BookUploadManagerAction and keeps the service's binder once connected. Every
 * method besides getAction and onServiceConnected uses uploadBinder, so they may only be called
 * after onServiceConnected has run.
 */
package com.gartetor.upload.book;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.http.AbsServiceProvider;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.elnoren.util.ConstantModule;

public class BookUploadProvider extends AbsServiceProvider {

	private UploadService.UploadBinder uploadBinder;

	@Override
	protected String getAction() {
		return ConstantModule.BookUploadManagerAction;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		uploadBinder = (UploadService.UploadBinder) service;
	}

	/**
	 * Each task gets a new BookUploadListenerDefault for persistence and notices, built with the
	 * context inherited from the base provider and passed to the binder together with the caller's
	 * listener.
	 */
	public void addTask(SqliteUploadingDao uploadingDao, UploadFileInfo task,DownloadListener listener) {
		DownloadListener _listener = new BookUploadListenerDefault(context, task,uploadingDao);
		uploadBinder.addTask(task, _listener, listener);
	}

	public void cancelTask(String path) {
		uploadBinder.cancelTask(path);
	}

	public void deleteTask(String path) {
		uploadBinder.deleteTask(path);
	}

	public boolean isRunningTask(String path) {
		return this.uploadBinder.isRunningTask(path);
	}

	public void removeListener(String path, DownloadListener listener) {
		uploadBinder.removeListener(path, listener);
	}

	public void addListener(String path, DownloadListener listener) {
		uploadBinder.addListener(path, listener);
	}
	

}
