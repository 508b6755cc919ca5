/*
 * Bound Android service that hands callers an UploadBinder through which upload tasks are added,
 * cancelled, deleted, queried and given listeners. onCreate builds the UploadManager and the
 * binder, so both exist before onBind returns the binder. onDestroy stops every task before the
 * service goes away.
 */
package com.gartetor.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.upload.UploadManager;
import com.gartetor.upload.UploadloadListener;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {
	private UploadManager uploadManager;
	private UploadBinder binder;
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		uploadManager = new UploadManager(this);
		binder = new UploadBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// Stops all tasks before the superclass teardown so no upload outlives the service.
		UploadManager.stopAllTask();
		super.onDestroy();
	}

	public class UploadBinder extends Binder {

		/**
		 * Only addTask goes through the UploadManager instance made in onCreate; the other binder
		 * methods call static UploadManager methods.
		 */
		public void addTask(String taskId, String url, Map<String, String> textEntry,
				Map<String, File> fileEntry, Map<String, String> heads,
				UploadloadListener... listener){
			uploadManager.addTask(taskId, url, textEntry, fileEntry, heads, listener);
		}
		
		public void cancelTask(String taskId){
			UploadManager.cancelTask(taskId);
		}
		
		public void deleteTask(String taskId){
			UploadManager.deleteTask(taskId);
		}
		
		public boolean isRunningTask(String taskId){
			return UploadManager.hasTask(taskId);
		}
		
		public void removeListener(String taskId, UploadloadListener listener){
			UploadManager.removeListener(taskId, listener);
		}
		
		public void addListener(String taskId, UploadloadListener listener){
			UploadManager.addListener(taskId, listener);
		}
		
		public void stopAllTask(){
			UploadManager.stopAllTask();
		}
	}
}
