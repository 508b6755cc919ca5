/*
 * Started with op 0 and a serialized local-video bean. It fills in the default local path, marks
 * the video as downloading, and saves it by updating the row or inserting a new one. It then hands
 * the video to FileDownloadService through that service's binder. Requests that arrive before the
 * binder is connected are queued and started when the connection arrives. The download service is
 * started as well as bound, so it keeps running after this service unbinds.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.util.VideoModuleConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单个视频的下载：op=0 时把 "localVideoBean" 记为下载中，交给 FileDownloadService 下载
 */
public class FileService extends Service implements ServiceConnection {
	public static final int OP_DOWNLOAD = 0;

	private FileDownloadService.FileDownloadBinder mBinder;
	private final List<SSVideoLocalVideoBean> pending = new ArrayList<SSVideoLocalVideoBean>();
	private boolean bound = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns no binder, so clients can only reach this service through startService intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("op", -1) == OP_DOWNLOAD) {
			SSVideoLocalVideoBean localVideo = (SSVideoLocalVideoBean) intent.getSerializableExtra("localVideoBean");
			if (localVideo != null) {
				// Uses the same default path that the download task builds when the path is null,
				// so the stored row and the downloaded file agree.
				if (localVideo.getLocalPath() == null) {
					localVideo.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + localVideo.getFileName() + ".mp4");
				}
				localVideo.setDownloadStatus(1);
				SqliteLocalVideoDao localVideoDao = SqliteLocalVideoDao.getInstance(this);
				if (localVideoDao.exist(localVideo.getVideoId())) {
					localVideoDao.update(localVideo);
				} else {
					localVideoDao.insert(localVideo);
				}
				if (mBinder != null) {
					mBinder.start(localVideo, null);
				} else {
					pending.add(localVideo);
					// Binds only once. Requests that arrive while the binding is still pending
					// just join the queue.
					if (!bound) {
						Intent service = new Intent(this, FileDownloadService.class);
						startService(service);
						bound = bindService(service, this, BIND_AUTO_CREATE);
					}
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mBinder = (FileDownloadService.FileDownloadBinder) service;
		// Starts every queued video in arrival order, then empties the queue.
		for (SSVideoLocalVideoBean localVideo : pending) {
			mBinder.start(localVideo, null);
		}
		pending.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// bound stays true, so later requests are queued, and they start when the system
		// reconnects and onServiceConnected runs again.
		mBinder = null;
	}

	@Override
	public void onDestroy() {
		if (bound) {
			unbindService(this);
			bound = false;
		}
		super.onDestroy();
	}
}
