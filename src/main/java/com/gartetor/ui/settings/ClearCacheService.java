/*
 * Bound service that measures and deletes cached files on background threads and reports to a
 * single listener on the main thread. The cache is every file under the image resource directory,
 * the app cache directory and the WebView Cache folder. A size calculation must finish before
 * clearCache will run, and the two flags keep a calculation and a clear from starting together.
 */
package com.gartetor.ui.settings;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.resource.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 计算并清除缓存(下载的图片、应用缓存目录、网页缓存)
 */
public class ClearCacheService extends Service {

	public interface ClearCacheListener {
		public void onCalcCacheNotFinished();

		public void onCalcCacheFinished(long size);

		public void onClearCacheStart();

		public void onClearCacheFinished();

		public void onClearCacheProgress(int progress);
	}

	/**
	 * The handler uses the main looper, so every listener callback runs on the UI thread.
	 */
	private ClearCacheBinder binder = new ClearCacheBinder();
	private Handler handler = new Handler(Looper.getMainLooper());
	private ClearCacheListener listener;
	/**
	 * Volatile because the worker threads write these flags while binder calls read them. A
	 * cacheSize of -1 means no calculation has finished.
	 */
	private volatile boolean isCalculating;
	private volatile boolean isClearing;
	private volatile long cacheSize = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class ClearCacheBinder extends Binder {

		public void setClearCacheListener(ClearCacheListener clearCacheListener) {
			listener = clearCacheListener;
		}

		/**
		 * 在后台计算缓存大小，算完回调 onCalcCacheFinished
		 */
		public void calculateCacheSize() {
			// Skipped while either job runs; the caller gets no callback in that case.
			if (isCalculating || isClearing) {
				return;
			}
			isCalculating = true;
			new Thread() {
				@Override
				public void run() {
					long size = 0;
					for (File file : listCacheFiles()) {
						size += file.length();
					}
					// Published before the flag clears, so clearCache never sees the calculation
					// as done with a stale size.
					cacheSize = size;
					isCalculating = false;
					final long result = size;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onCalcCacheFinished(result);
							}
						}
					});
				}
			}.start();
		}

		/**
		 * 清除缓存；缓存大小尚未算完时回调 onCalcCacheNotFinished
		 */
		public void clearCache() {
			// Clearing is refused until a size has been computed at least once, and the listener
			// is told so.
			if (isCalculating || cacheSize < 0) {
				if (listener != null) {
					listener.onCalcCacheNotFinished();
				}
				return;
			}
			if (isClearing) {
				return;
			}
			isClearing = true;
			if (listener != null) {
				listener.onClearCacheStart();
			}
			new Thread() {
				@Override
				public void run() {
					List<File> files = listCacheFiles();
					// Sizes are summed again because files may have changed since the last
					// calculation.
					long total = 0;
					for (File file : files) {
						total += file.length();
					}
					long deleted = 0;
					int lastProgress = -1;
					for (int i = 0; i < files.size(); i++) {
						File file = files.get(i);
						long length = file.length();
						if (file.delete()) {
							deleted += length;
						}
						// Percent of bytes deleted, e.g. 100 of 400 bytes gives 25. If every file
						// is empty, file count is used instead: file 1 of 4 gives 25. Only a
						// changed value is posted.
						final int progress = total > 0 ? (int) (deleted * 100 / total) : (i + 1) * 100 / files.size();
						if (progress != lastProgress) {
							lastProgress = progress;
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onClearCacheProgress(progress);
									}
								}
							});
						}
					}
					// Set to zero even if some deletes failed.
					cacheSize = 0;
					isClearing = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onClearCacheProgress(100);
								listener.onClearCacheFinished();
							}
						}
					});
				}
			}.start();
		}
	}

	private List<File> listCacheFiles() {
		List<File> files = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		File imageDir = ResourceManager.getInstance().getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
		if (imageDir != null) {
			dirs.add(imageDir);
		}
		dirs.add(getCacheDir());
		// getDir creates the webview directory if needed; only its Cache subfolder is scanned.
		dirs.add(new File(getDir("webview", MODE_PRIVATE), "Cache"));
		for (File dir : dirs) {
			collect(dir, files);
		}
		return files;
	}

	/**
	 * Walks directories recursively and collects only files, so deleting leaves the directory tree
	 * in place; a null or unreadable listing is skipped.
	 */
	private void collect(File file, List<File> files) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					collect(child, files);
				}
			}
		} else {
			files.add(file);
		}
	}
}
