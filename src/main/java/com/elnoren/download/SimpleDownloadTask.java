/*
 * Downloads a small file in one pass on a daemon thread: it writes path.temp, renames it to path,
 * then posts onCompleted or onError to the main looper. It does no resuming, progress reporting or
 * table bookkeeping. The callback id is the file path, not a task id.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.download.error.FileAlreadyExistException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 小文件(封面)的一次性下载，监听回调在主线程执行，回调的id为文件路径
 */
public class SimpleDownloadTask implements Runnable {

	private final String url;
	private final String path;
	private final DownloadListenerProxy listeners = new DownloadListenerProxy();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SimpleDownloadTask(Context context, String url, String path)
			throws MalformedURLException {
		// Uses the same URL check as DownloadTask, so a null or malformed URL fails at
		// construction.
		DownloadTask.checkUrl(url);
		this.url = url;
		this.path = path;
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void execute() {
		// Each call starts a new daemon thread running run.
		Thread t = new Thread(this, "SimpleDownloadTask");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		File file = new File(path);
		try {
			// FileAlreadyExistException is an IOException, so an existing file reaches listeners
			// through onError like any other failure.
			if (file.exists()) {
				throw new FileAlreadyExistException(path);
			}
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			HttpGet request = new HttpGet(url);
			HttpResponse response = new DefaultHttpClient().execute(request);
			HttpEntity entity = response.getEntity();
			// Only a 200 with a body is accepted; the body of any other reply is drained before
			// failing.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				if (entity != null) {
					entity.consumeContent();
				}
				throw new IOException("http status " + response.getStatusLine().getStatusCode() + ": " + url);
			}
			// Writing to a temp name and renaming keeps a half-written file away from path.
			File temp = new File(path + ".temp");
			InputStream in = entity.getContent();
			// Overwrites any temp file left by an earlier attempt, since there is no resume here.
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write fails part way.
				out.close();
				in.close();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("can't rename " + temp);
			}
			handler.post(new Runnable() {
				public void run() {
					listeners.onCompleted(path);
				}
			});
		} catch (final IOException e) {
			handler.post(new Runnable() {
				public void run() {
					listeners.onError(path, e);
				}
			});
		}
	}
}
