/*
 * Runs a play-list load on a background thread and delivers the result through a Handler on the
 * thread that constructed the loader. loadPlayListAsync flags any running thread to stop, then
 * starts a new one that calls the subclass's loadPlayList. Unless it has been flagged, that thread
 * posts the filled list with the total and current page numbers. The handler passes non-empty
 * lists, together with the shared videoSeries, to the listener. Subclasses supply makeUrl and
 * loadPlayList.
 */
package com.elnoren.video.player;

import android.os.Handler;
import android.os.Message;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayListLoader {
	protected static final int PLAY_LIST_OK = 0;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
	 * be created on a thread that has one.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_LIST_OK:
				if (msg.obj != null && loadPlayListListener != null) {
					@SuppressWarnings("unchecked")
					List<SSVideoPlayListBean> list = (List<SSVideoPlayListBean>) msg.obj;
					// Empty lists are dropped, so a failed or empty load produces no callback at
					// all.
					if (list.size() > 0)
						loadPlayListListener.onPlayListOk(list, videoSeries,
								msg.arg1, msg.arg2);
				}
				break;
			}
		}
	};

	protected LoadPlayListThread loadThread;
	protected VideoSeriesInfo videoSeries;

	public void loadPlayListAsync(String url) {
		// Stopping only sets a flag: the old thread still finishes its network load but skips
		// posting its result.
		stopLoad();
		loadThread = new LoadPlayListThread(url);
		loadThread.start();
	}

	public void loadPlayListAsync(int page) {
		String url = makeUrl(page);
		loadPlayListAsync(url);
	}

	public void stopLoad() {
		if (loadThread != null)
			loadThread.stop = true;
	}

	public LoadPlayListListener getLoadPlayListListener() {
		return loadPlayListListener;
	}

	public void setLoadPlayListListener(
			LoadPlayListListener loadPlayListListener) {
		this.loadPlayListListener = loadPlayListListener;
	}

	public VideoSeriesInfo getVideoSeries() {
		return videoSeries;
	}

	public void setVideoSeries(VideoSeriesInfo videoSeries) {
		this.videoSeries = videoSeries;
	}

	protected LoadPlayListListener loadPlayListListener;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	protected boolean canDownload = true;

	public boolean isCanDownload() {
		return canDownload;
	}

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	class LoadPlayListThread extends Thread {
		private boolean stop = false;
		private String url;

		public LoadPlayListThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
			// Runs on this worker thread, so the subclass may block on network I/O.
			PageInfo pageInfo = loadPlayList(url, list);
			// The flag is checked after the load completes, so a superseded load's list is
			// discarded instead of reaching the listener.
			if (!stop)
				handler.obtainMessage(PLAY_LIST_OK, pageInfo.getTotalPage(),
						pageInfo.getCpage(), list).sendToTarget();
		}
	}

	protected abstract String makeUrl(int page);

	protected abstract PageInfo loadPlayList(String url,
			List<SSVideoPlayListBean> list);

	public interface LoadPlayListListener {
		public abstract void onPlayListOk(List<SSVideoPlayListBean> list,
				VideoSeriesInfo videoSeries, int totalPage, int currentPage);
	}
}
