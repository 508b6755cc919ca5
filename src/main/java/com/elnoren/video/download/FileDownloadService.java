/*
 * Downloads videos for bound clients through a binder that starts, pauses and cancels tasks keyed
 * by video id. Each task is a thread that splits the file into THREAD_NUM byte ranges, one per
 * part thread. Every chunk written is saved to the download data table, so a later start resumes
 * from the saved offsets. The task map and the listener map are each guarded by locking the map
 * itself. Progress, completion and errors are posted to the main thread and delivered to a copy of
 * the listeners registered for that video.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载服务：每个视频分几个线程断点续传(Range)，各线程的进度存在 download_data 表中，
 * 暂停后再开始从已下载处继续。同时下载的视频数有上限，超出时通知该视频等待。
 */
public class FileDownloadService extends Service {
	private static final String TAG = FileDownloadService.class.getSimpleName();

	/** 同时下载的最大视频数 */
	private static final int MAX_TASK_NUM = 2;
	/** 每个视频的下载线程数 */
	private static final int THREAD_NUM = 3;
	/**
	 * Milliseconds the task waits on a part thread before posting progress again, so the UI
	 * refreshes about every 0.3 s while parts run.
	 */
	private static final int TIME_TO_NOTIFY = 300;

	/**
	 * Video id to running task. An entry is removed by stopTask, by onDestroy, or by the task's
	 * own finally block when it ends.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private final Map<String, List<FileDownloadListener>> listeners = new HashMap<String, List<FileDownloadListener>>();
	private final FileDownloadBinder binder = new FileDownloadBinder();
	private Handler handler;
	private SqliteDownloadDataDao downloadDataDao;
	private SqliteLocalVideoDao localVideoDao;

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the main looper, so every listener callback runs on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		downloadDataDao = SqliteDownloadDataDao.getInstance(this);
		localVideoDao = SqliteLocalVideoDao.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Copies and clears the map under its lock, then stops the tasks outside it. stopDownload
		// only sets a flag, so threads still running finish their current chunk and exit on their
		// own.
		List<DownloadTask> running;
		synchronized (tasks) {
			running = new ArrayList<DownloadTask>(tasks.values());
			tasks.clear();
		}
		for (DownloadTask task : running) {
			task.stopDownload();
		}
		super.onDestroy();
	}

	public class FileDownloadBinder extends Binder {

		/** 开始(或继续)下载；已在下载时只登记监听 */
		public void start(SSVideoLocalVideoBean localVideo, FileDownloadListener downloadView) {
			// The listener is registered before the duplicate check, so a second view for a video
			// that is already downloading still gets callbacks. When MAX_TASK_NUM tasks are
			// running, the video is not queued; the caller is told through onTaskNumLimit, outside
			// the lock, and must call start again later.
			if (localVideo == null || localVideo.getVideoId() == null) {
				return;
			}
			String videoId = localVideo.getVideoId();
			if (downloadView != null) {
				addDownloadListener(videoId, downloadView);
			}
			boolean limited = false;
			synchronized (tasks) {
				if (tasks.containsKey(videoId)) {
					return;
				}
				if (tasks.size() >= MAX_TASK_NUM) {
					limited = true;
				} else {
					DownloadTask task = new DownloadTask(localVideo);
					tasks.put(videoId, task);
					task.start();
				}
			}
			if (limited && downloadView != null) {
				downloadView.onTaskNumLimit(videoId);
			}
		}

		/** 暂停下载，已下载的部分保留 */
		public void pause(SSVideoLocalVideoBean localVideo) {
			if (localVideo != null) {
				stopTask(localVideo.getVideoId());
			}
		}

		/** 取消下载，删除已下载的部分 */
		public void cancel(SSVideoLocalVideoBean localVideo) {
			if (localVideo == null) {
				return;
			}
			// Stops first and waits up to the join timeout before deleting the saved offsets and
			// the file, so part threads have had a chance to stop writing.
			stopTask(localVideo.getVideoId());
			downloadDataDao.delete(localVideo.getVideoId());
			if (localVideo.getLocalPath() != null) {
				new File(localVideo.getLocalPath()).delete();
			}
		}

		public boolean isRuning(String videoId) {
			synchronized (tasks) {
				return tasks.containsKey(videoId);
			}
		}

		public void addDownloadListener(String videoId, FileDownloadListener listener) {
			synchronized (listeners) {
				List<FileDownloadListener> list = listeners.get(videoId);
				if (list == null) {
					list = new ArrayList<FileDownloadListener>();
					listeners.put(videoId, list);
				}
				if (!list.contains(listener)) {
					list.add(listener);
				}
			}
		}

		public void removeDownloadListener(String videoId, FileDownloadListener listener) {
			synchronized (listeners) {
				List<FileDownloadListener> list = listeners.get(videoId);
				if (list != null) {
					list.remove(listener);
				}
			}
		}
	}

	/**
	 * Removes the entry before waiting, so a new start for the same id is possible at once. The
	 * join waits at most 2 s and then returns whether or not the thread has ended.
	 */
	private void stopTask(String videoId) {
		DownloadTask task;
		synchronized (tasks) {
			task = tasks.remove(videoId);
		}
		if (task != null) {
			task.stopDownload();
			try {
				task.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a copy, so callbacks can add or remove listeners without changing the list being
	 * iterated and without holding the lock.
	 */
	private List<FileDownloadListener> listenersOf(String videoId) {
		synchronized (listeners) {
			List<FileDownloadListener> list = listeners.get(videoId);
			return list == null ? new ArrayList<FileDownloadListener>() : new ArrayList<FileDownloadListener>(list);
		}
	}

	private void postProgress(final String videoId, final int downloadLength, final int fileLength) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (FileDownloadListener l : listenersOf(videoId)) {
					l.onProgress(videoId, downloadLength, fileLength);
				}
			}
		});
	}

	private void postComplete(final String videoId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (FileDownloadListener l : listenersOf(videoId)) {
					l.onComplete(videoId);
				}
			}
		});
	}

	private void postException(final String videoId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (FileDownloadListener l : listenersOf(videoId)) {
					l.onException(videoId);
				}
			}
		});
	}

	/**
	 * Each connection waits up to 15 s to connect and 30 s for each read before throwing.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("User-Agent", NetUtil.USER_AGENT);
		return conn;
	}

	/**
	 * 一个视频的下载任务
	 */
	class DownloadTask extends Thread {
		private final SSVideoLocalVideoBean localVideo;
		private final String videoId;
		/**
		 * Volatile because it is set from the binder's thread and read by the task and its part
		 * threads in their loops.
		 */
		private volatile boolean stoped = false;
		private int fileLength;
		/**
		 * Bytes written so far across all parts, including the bytes restored from the saved
		 * offsets when resuming.
		 */
		private int downloadLength;
		private boolean failed = false;

		DownloadTask(SSVideoLocalVideoBean localVideo) {
			this.localVideo = localVideo;
			this.videoId = localVideo.getVideoId();
		}

		void stopDownload() {
			stoped = true;
		}

		@Override
		public void run() {
			// An error is reported only when the task was not stopped, so a pause that breaks a
			// connection is not shown as a failure.
			try {
				download();
			} catch (Exception e) {
				L.e(TAG, "download " + videoId + " error:" + e);
				if (!stoped) {
					postException(videoId);
				}
			} finally {
				// Removes the entry only if it still points to this task, so a newer task started
				// for the same id after stopTask is left in place.
				synchronized (tasks) {
					if (tasks.get(videoId) == this) {
						tasks.remove(videoId);
					}
				}
			}
		}

		private void download() throws Exception {
			String localPath = localVideo.getLocalPath();
			if (localPath == null) {
				localPath = VideoModuleConfig.videoFolderPath + File.separator + localVideo.getFileName() + ".mp4";
			}
			File file = new File(localPath);
			Map<Integer, Integer> data = downloadDataDao.getData(videoId);
			fileLength = downloadDataDao.getTotalLength(videoId);
			// Starts from zero when there are no saved offsets, no saved length, or no file on
			// disk. Any stale rows are deleted first.
			if (data.isEmpty() || fileLength <= 0 || !file.exists()) {
				// 新的下载
				downloadDataDao.delete(videoId);
				HttpURLConnection conn = open(localVideo.getRemoteFileUrl());
				// getContentLength connects and returns -1 when the server sends no length; the
				// check below turns that into a failure.
				fileLength = conn.getContentLength();
				conn.disconnect();
				if (fileLength <= 0) {
					throw new IOException("unknown file length");
				}
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				// Sizing the file up front lets each part seek to its own offset and write in any
				// order.
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				raf.setLength(fileLength);
				raf.close();
				data = new HashMap<Integer, Integer>();
				// Parts are numbered from 1, each with 0 bytes done; the numbers feed the range
				// arithmetic below.
				for (int i = 1; i <= THREAD_NUM; i++) {
					data.put(i, 0);
				}
				downloadDataDao.save(videoId, data, fileLength);
				localVideoDao.updateFileLength(videoId, fileLength);

				Intent intent = new Intent(VideoModuleConfig.ACTION_DOWNLAOD_VIDEO);
				intent.putExtra("module", localVideo.getModuleId());
				intent.putExtra("videoId", videoId);
				sendBroadcast(intent);
			}
			// Sums the saved per-part offsets, so the first progress post of a resumed download
			// already shows what was done before.
			for (Integer pos : data.values()) {
				downloadLength += pos;
			}
			postProgress(videoId, downloadLength, fileLength);

			// Range per part, rounded up. For example, fileLength 10 gives block 4: part 1 covers
			// 0..3, part 2 covers 4..7 and part 3 covers 8..9. If part 2 had saved 2 bytes, it
			// restarts at 6.
			int block = (fileLength + THREAD_NUM - 1) / THREAD_NUM;
			List<PartThread> parts = new ArrayList<PartThread>();
			for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
				int threadId = entry.getKey();
				int start = (threadId - 1) * block + entry.getValue();
				int end = Math.min(threadId * block, fileLength) - 1;
				// A part whose range is already complete gets no thread. For example, length 2
				// gives block 1, and part 3 gets start 2 and end 1, so it is skipped.
				if (start <= end) {
					PartThread part = new PartThread(file, threadId, entry.getValue(), start, end);
					parts.add(part);
					part.start();
				}
			}
			boolean alive = true;
			// Waits on the parts in order, at most TIME_TO_NOTIFY each, and restarts the pass at
			// the first one still alive. The loop ends only after a pass finds all parts finished,
			// with progress posted after each pass.
			while (alive) {
				alive = false;
				for (PartThread part : parts) {
					part.join(TIME_TO_NOTIFY);
					if (part.isAlive()) {
						alive = true;
						break;
					}
				}
				if (!stoped) {
					postProgress(videoId, downloadLength, fileLength);
				}
			}
			// A stopped task returns without errors and keeps its saved offsets, so the next start
			// resumes there.
			if (stoped) {
				return;
			}
			// A failed part or a short total makes run report an error. The saved offsets stay, so
			// a later start resumes from them.
			if (failed || downloadLength < fileLength) {
				throw new IOException("download not finished " + downloadLength + "/" + fileLength);
			}
			// On success the offsets are dropped and the local video status is set to 0, which
			// FileDownloadView treats as complete.
			downloadDataDao.delete(videoId);
			localVideoDao.updateDownloadStatus(videoId, 0);
			postProgress(videoId, fileLength, fileLength);
			postComplete(videoId);
		}

		/**
		 * Synchronized on the task because all its part threads add to the same counter.
		 */
		private synchronized void addLength(int n) {
			downloadLength += n;
		}

		/**
		 * 下载文件的一段
		 */
		class PartThread extends Thread {
			private final File file;
			private final int threadId;
			private int threadPos;
			private final int start;
			private final int end;

			/**
			 * start is the absolute first byte still to fetch, end is the inclusive last byte of
			 * the part, and threadPos is how many bytes of the part are already on disk.
			 */
			PartThread(File file, int threadId, int threadPos, int start, int end) {
				this.file = file;
				this.threadId = threadId;
				this.threadPos = threadPos;
				this.start = start;
				this.end = end;
			}

			@Override
			public void run() {
				HttpURLConnection conn = null;
				RandomAccessFile raf = null;
				try {
					conn = open(localVideo.getRemoteFileUrl());
					conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
					// getInputStream sends the request, so the response code is known by the next
					// line.
					InputStream in = conn.getInputStream();
					// Without a 206 reply the body starts at byte 0, so the first start bytes are
					// read and discarded to reach this part's range.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// 服务器不支持断点，跳过前面的部分
						long skip = start;
						while (skip > 0) {
							long n = in.skip(skip);
							if (n <= 0) {
								throw new IOException("cannot skip to " + start);
							}
							skip -= n;
						}
					}
					raf = new RandomAccessFile(file, "rw");
					raf.seek(start);
					byte[] buffer = new byte[8192];
					int remain = end - start + 1;
					int n;
					// Each read is capped by remain, so a part never writes into the next part's
					// range. The offset is saved after every chunk, so a resume repeats at most
					// the chunk in flight.
					while (!stoped && remain > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
						raf.write(buffer, 0, n);
						remain -= n;
						threadPos += n;
						addLength(n);
						downloadDataDao.update(videoId, threadId, threadPos);
					}
					// The stream ending before the range is filled counts as a failure, unless the
					// task was stopped.
					if (!stoped && remain > 0) {
						throw new IOException("stream ended early");
					}
				} catch (Exception e) {
					L.e(TAG, "part " + threadId + " of " + videoId + " error:" + e);
					// One failing part marks the whole task as failed; the other parts keep
					// running until they finish.
					failed = true;
				} finally {
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
	}
}
