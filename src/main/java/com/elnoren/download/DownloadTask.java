/*
 * Downloads one URL to a file on a daemon thread, resuming from an existing path.temp with an HTTP
 * Range header and renaming it to path when complete. The run loop writes progress to the
 * downloading table through SqliteDownloadingDao. It posts every listener callback to the main
 * looper. Before the body is read, waitForConfirm lets a listener ask the user about data usage
 * and blocks until setConfirmStatus or onCancelled answers. The cancelled flag, the confirm status
 * and the live request are shared between the worker thread and the callers of onCancelled and
 * setConfirmStatus. That is why cancelling both notifies the monitor and aborts the request.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.download.dao.SqliteDownloadingDao;
import com.elnoren.download.error.FileAlreadyExistException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 一个文件的下载任务：断点续传(先写入 path.temp，完成后改名为 path)，进度记入 downloading 表，
 * 监听回调在主线程执行。
 */
public class DownloadTask implements Runnable {

	private static final String TAG = "DownloadTask";
	/**
	 * Bytes read per call; each read is appended to the temp file.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Minimum milliseconds between progress reports, both to the table and to the listeners.
	 */
	private static final long PROGRESS_INTERVAL = 300;

	/** 流量确认：等待用户确认 */
	public static final int CONFIRM_WAIT = 0;
	/** 流量确认：继续下载 */
	public static final int CONFIRM_OK = 1;
	/** 流量确认：不下载 */
	public static final int CONFIRM_REFUSED = 2;

	private final Context context;
	private final String id;
	private final String url;
	private final String path;
	private HttpClient client;
	private Header[] headers;
	private final DownloadListenerProxy listeners = new DownloadListenerProxy();
	/**
	 * Bound to the main looper, so every listener callback runs on the UI thread in the order it
	 * was posted.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because the worker loop reads it while other threads set it; once true it ends the
	 * copy loop and silences progress and error reports.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Guarded by this object's monitor; waitForConfirm waits on it and setConfirmStatus changes
	 * it.
	 */
	private int confirmStatus = CONFIRM_WAIT;
	/**
	 * Kept in a field so that onCancelled, on another thread, can abort a blocked execute or read.
	 */
	private HttpGet request;

	public DownloadTask(Context context, String id, String url, String path)
			throws MalformedURLException {
		// Rejects a null or malformed URL in the constructor, so run never sees one.
		checkUrl(url);
		this.context = context;
		this.id = id;
		this.url = url;
		this.path = path;
	}

	/** 地址为空或不是合法的 URL 时抛出 MalformedURLException */
	static void checkUrl(String url) throws MalformedURLException {
		if (url == null) {
			throw new MalformedURLException("url is null");
		}
		try {
			// URI.create signals bad syntax with IllegalArgumentException, which is rewrapped
			// below. A URL with an unknown scheme fails in toURL with MalformedURLException, which
			// propagates directly.
			URI.create(url).toURL();
		} catch (IllegalArgumentException e) {
			throw new MalformedURLException(url);
		}
	}

	public void setClient(HttpClient client) {
		this.client = client;
	}

	public void setHeader(Header[] headers) {
		this.headers = headers;
	}

	public String getId() {
		return id;
	}

	public DownloadListener getListeners() {
		return listeners;
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.removeAll();
	}

	/** 在后台线程开始下载 */
	public void execute(Void... params) {
		// The varargs parameter is ignored; each call starts a new daemon thread named after the
		// task id.
		Thread t = new Thread(this, "DownloadTask-" + id);
		t.setDaemon(true);
		t.start();
	}

	/** 停止下载，已下载部分保留以便续传 */
	public void onCancelled() {
		// Setting the flag under the monitor and calling notifyAll wakes a worker that is waiting
		// for confirmation. The abort below unblocks a worker that is stuck in network I/O. The
		// temp file is left on disk for a later resume.
		synchronized (this) {
			cancelled = true;
			notifyAll();
		}
		HttpGet r = request;
		if (r != null) {
			r.abort();
		}
	}

	/** 设置流量确认结果 {@link #CONFIRM_OK} / {@link #CONFIRM_REFUSED} */
	public void setConfirmStatus(int status) {
		synchronized (this) {
			confirmStatus = status;
			notifyAll();
		}
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				listeners.onStart(id);
			}
		});
		// A finished file at path is reported as an error, and nothing is downloaded.
		File file = new File(path);
		if (file.exists()) {
			fireError(new FileAlreadyExistException(path));
			return;
		}
		File tempFile = new File(path + ".temp");
		if (tempFile.getParentFile() != null && !tempFile.getParentFile().exists()) {
			tempFile.getParentFile().mkdirs();
		}
		SqliteDownloadingDao downloadingDao = SqliteDownloadingDao.getInstance(context
				.getApplicationContext());
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// The resume offset is the size of any temp file left by an earlier cancelled or
			// failed run.
			long existLen = tempFile.exists() ? tempFile.length() : 0;
			request = new HttpGet(url);
			if (headers != null) {
				for (Header h : headers) {
					request.addHeader(h);
				}
			}
			if (existLen > 0) {
				// For example, 1000 bytes already on disk produces "bytes=1000-", asking only for
				// the rest of the file.
				request.addHeader("Range", "bytes=" + existLen + "-");
			}
			// A supplied client is used as is; otherwise a fresh DefaultHttpClient is created for
			// this run.
			HttpClient httpClient = client != null ? client : new DefaultHttpClient();
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Only 200 and 206 are accepted; any other status has its body drained and becomes an
			// IOException reported through onError.
			if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
				if (entity != null) {
					entity.consumeContent();
				}
				throw new IOException("download failed, http status " + status + ": " + url);
			}
			// A 200 reply carries the whole file, so the offset is reset and the temp file is
			// opened for overwrite below instead of append.
			if (status == HttpStatus.SC_OK) {
				existLen = 0; // 服务器不支持续传，重新下载
			}
			// The total counts the bytes already on disk: 1000 existing plus a Content-Length of
			// 4000 gives 5000. An unknown length gives -1.
			long totalLen = entity.getContentLength() < 0 ? -1 : existLen + entity.getContentLength();
			downloadingDao.updateProgress(id, existLen, totalLen);

			// Blocks this worker thread until the listeners, and possibly the user, decide.
			// Anything other than CONFIRM_OK stops the download.
			if (waitForConfirm(existLen, totalLen) != CONFIRM_OK) {
				request.abort();
				// onCancel is posted only when this refusal is the first cancellation; if
				// onCancelled already set the flag, no onCancel comes from here.
				if (!cancelled) {
					cancelled = true;
					post(new Runnable() {
						public void run() {
							listeners.onCancel(id);
						}
					});
				}
				return;
			}

			in = entity.getContent();
			out = new FileOutputStream(tempFile, existLen > 0);
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastTime = System.currentTimeMillis();
			long lastLen = existLen;
			int n;
			// The cancelled check before each read stops the copy promptly once onCancelled is
			// called.
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				existLen += n;
				long now = System.currentTimeMillis();
				if (now - lastTime >= PROGRESS_INTERVAL) {
					// Bytes per second over the last interval: 48000 bytes in 300 ms gives 48000 *
					// 1000 / 300 = 160000.
					long speed = (existLen - lastLen) * 1000 / (now - lastTime);
					downloadingDao.updateProgress(id, existLen, totalLen);
					fireProgress(existLen, totalLen, speed);
					lastTime = now;
					lastLen = existLen;
				}
			}
			out.close();
			out = null;
			// On cancel the reached length is saved and the temp file kept, so the next run
			// resumes from it.
			if (cancelled) {
				downloadingDao.updateProgress(id, existLen, totalLen);
				return;
			}
			// The stream ended before the announced total, so the progress is saved for a resume
			// and the run fails. With an unknown total (-1) this check is skipped.
			if (totalLen > 0 && existLen < totalLen) {
				downloadingDao.updateProgress(id, existLen, totalLen);
				throw new IOException("download interrupted: " + existLen + "/" + totalLen);
			}
			// A final report with total equal to the length and speed 0 marks 100 percent.
			fireProgress(existLen, existLen, 0);
			// The rename runs only after a complete read, so path never holds a partial file.
			if (!tempFile.renameTo(file)) {
				throw new IOException("can't rename " + tempFile + " to " + file);
			}
			// The downloading record is removed only after the rename succeeds.
			downloadingDao.delete(id);
			post(new Runnable() {
				public void run() {
					listeners.onCompleted(id);
				}
			});
		} catch (IOException e) {
			// An abort from onCancelled surfaces here as an IOException; it is swallowed because
			// the cancel path already handled it.
			if (cancelled) {
				return;
			}
			Log.e(TAG, "download " + url + " failed", e);
			fireError(e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 在主线程询问监听器是否需要用户确认流量，需要时等待 {@link #setConfirmStatus(int)}
	 */
	private int waitForConfirm(final long existLen, final long totalLen) {
		// The single-element array carries the listener's answer from the main thread back to this
		// worker.
		final boolean[] consumed = new boolean[1];
		final CountDownLatch latch = new CountDownLatch(1);
		post(new Runnable() {
			public void run() {
				try {
					// A true return means a listener took over the decision and will answer
					// through setConfirmStatus.
					consumed[0] = listeners.onTotalLength(id, context, existLen, totalLen);
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			// Waits until the main thread has run the listener. It relies on run executing off the
			// main thread, because the posted runnable needs the main looper to be free.
			latch.await();
			// With no listener claiming the decision, the download proceeds without asking.
			if (!consumed[0]) {
				return CONFIRM_OK;
			}
			synchronized (this) {
				// The loop re-checks after each wake-up, ending only on a real answer or a cancel.
				while (confirmStatus == CONFIRM_WAIT && !cancelled) {
					wait();
				}
				// A cancel during the wait counts as refusal, whatever status was set.
				return cancelled ? CONFIRM_REFUSED : confirmStatus;
			}
		} catch (InterruptedException e) {
			// An interrupt while waiting is treated as refusal.
			return CONFIRM_REFUSED;
		}
	}

	private void fireProgress(final long existLen, final long totalLen, final long speed) {
		post(new Runnable() {
			public void run() {
				// The flag is checked when the runnable runs on the main thread, so progress
				// queued just before a cancel is dropped.
				if (!cancelled) {
					listeners.onProgress(id, existLen, totalLen, speed);
				}
			}
		});
	}

	private void fireError(final Throwable e) {
		post(new Runnable() {
			public void run() {
				listeners.onError(id, e);
			}
		});
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	/**
	 * Closes streams in the finally block; close errors are ignored so they cannot mask the
	 * outcome already reported.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
