/*
 * Queues upload tasks and runs them, holding pending tasks in a FIFO queue and started ones in a
 * list, both static and so shared by every manager instance. addTask builds a task wrapped with an
 * internal listener proxy, skips ids already pending or running, enqueues it and starts the queue
 * head. When a running task completes, fails or is cancelled, that proxy drops it from the running
 * list and starts the next queued task before passing the callback on to the caller's listeners.
 */
package com.gartetor.upload;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class UploadManager {
	private Context mContext;

	public UploadManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Tasks already started; lookups here scan by id.
	 */
	private static List<UploadTask> uploadingTasks = new ArrayList<UploadTask>();
	/**
	 * Pending tasks in arrival order; poll takes the head.
	 */
	private static Queue<UploadTask> taskQueue = new LinkedList<UploadTask>();

	public void addTask(String id, String urlStr,Map<String, String> textEntry,
						Map<String, File> fileEntry,Map<String, String> heads, UploadloadListener... listener) {
		// Building and the duplicate check run under the class lock, so two calls with the same id
		// cannot both pass hasTask.
		synchronized (UploadManager.class) {
			UploadTask task = newUploadTask(id, urlStr, textEntry,fileEntry,heads, listener);
			// A duplicate id is dropped silently: the task built above is discarded and its
			// listeners are not attached to the existing task.
			if (!hasTask(id)) {
				addTask(task);
			}
		}
	}

	private void addTask(UploadTask task) {
		taskQueue.offer(task);
		// Each call offers one task and starts one, so the head of the queue begins right away.
		startTask();
	}

	public static boolean hasTask(String downloadId) {
		return hasTask(taskQueue, downloadId) || hasTask(uploadingTasks, downloadId);
	}

	private static synchronized boolean hasTask(Collection<UploadTask> tasks, String downloadId) {
		return getUploadTask(tasks, downloadId) == null ? false : true;
	}

	/**
	 * The task enters the running list before execute, so callbacks from it can find it there by
	 * id; an empty queue does nothing.
	 */
	public synchronized void startTask() {
		UploadTask task = taskQueue.poll();
		if (task != null) {
			uploadingTasks.add(task);// 略有点绕
			task.execute();
		}
	}

	public static synchronized boolean hasRunningTask(String downloadId) {
		return hasTask(uploadingTasks, downloadId);
	}

	public static synchronized boolean hasPendingTask(String downloadId) {
		return hasTask(taskQueue, downloadId);
	}

	/**
	 * Running tasks are searched before pending ones; listeners are notified with onCancel before
	 * being detached, so they still receive it.
	 */
	public static synchronized void cancelTask(String downloadId) {
		UploadTask task = getUploadTask(uploadingTasks, downloadId);
		if (task != null) {
			task.onCancelled();
			task.getListeners().onCancel(downloadId, UploadTask.STATU_UPLOAD_CANCLED);
			task.removeAllListeners();
			uploadingTasks.remove(task);
		} else {
			task = getUploadTask(taskQueue, downloadId);
			if (task != null) {
				task.onCancelled();
				task.getListeners().onCancel(downloadId, UploadTask.STATU_UPLOAD_CANCLED);
				task.removeAllListeners();
				taskQueue.remove(task);
			}
		}
	}

	/**
	 * Performs the same steps as cancelTask.
	 */
	public static synchronized void deleteTask(String downloadId) {
		UploadTask task = getUploadTask(uploadingTasks, downloadId);
		if (task != null) {
			task.onCancelled();
			task.getListeners().onCancel(downloadId, UploadTask.STATU_UPLOAD_CANCLED);
			task.removeAllListeners();
			uploadingTasks.remove(task);
		} else {
			task = getUploadTask(taskQueue, downloadId);
			if (task != null) {
				task.onCancelled();
				task.getListeners().onCancel(downloadId, UploadTask.STATU_UPLOAD_CANCLED);
				task.removeAllListeners();
				taskQueue.remove(task);
			}
		}
	}

	/**
	 * Returns the first task whose id equals the given one, or null when none match.
	 */
	private static UploadTask getUploadTask(Collection<UploadTask> tasks, String downloadId) {
		for (UploadTask task : tasks) {
			if (task.getId().equals(downloadId)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Running tasks are searched before pending ones; null when the id is in neither.
	 */
	public static UploadTask getUploadTask(String id) {
		UploadTask task = getUploadTask(uploadingTasks, id);
		if (task == null) {
			task = getUploadTask(taskQueue, id);
		}
		return task;
	}

	public static synchronized int getQueueTaskCount() {
		return taskQueue.size();
	}

	public static synchronized int getDownloadingTaskCount() {
		return uploadingTasks.size();
	}

	public static int getTotalTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	public UploadTask newUploadTask(String id, String url,
									Map<String, String> textEntry,
									Map<String, File> fileEntry,
									Map<String, String> heads,
									UploadloadListener... listener) {
		// Each task gets its own manager proxy wrapping the given listeners, so the queue
		// bookkeeping runs on every outcome; null entries are skipped by add.
		UploadTask task = new UploadTask(id, url,textEntry,fileEntry,heads);
		UploadMananerListenerProxy proxy = new UploadMananerListenerProxy();
		if (listener != null){
			for (UploadloadListener dl : listener) {
				proxy.add(dl);
			}
		}
		task.addListener(proxy);
		return task;
	}

	/**
	 * Attached to the task directly, next to its manager proxy; an unknown id is ignored.
	 */
	public static synchronized void addListener(String id, UploadloadListener listener) {
		UploadTask task = getUploadTask(uploadingTasks, id);
		if (task == null) {
			task = getUploadTask(taskQueue, id);
		}
		if (task != null) {
			task.addListener(listener);
		}
	}

	public static synchronized void removeListener(String id, UploadloadListener listener) {
		UploadTask task = getUploadTask(uploadingTasks, id);
		if (task == null) {
			task = getUploadTask(taskQueue, id);
		}
		if (task != null) {
			task.removeListener(listener);
		}
	}

	/**
	 * Pending tasks get onCancel through their listeners, running ones only get onCancelled; both
	 * collections are then cleared.
	 */
	public static synchronized void stopAllTask() {
		if (taskQueue.isEmpty() && uploadingTasks.isEmpty()) {
			return;
		}
		for (UploadTask task : taskQueue) {
			if (task != null) {
				task.getListeners().onCancel(task.getId(), UploadTask.STATU_UPLOAD_CANCLED);
			}
		}
		taskQueue.clear();
		if (!uploadingTasks.isEmpty()) {
			for (UploadTask task : uploadingTasks) {
				if (task != null) {
					task.onCancelled();
				}
			}
		}
		uploadingTasks.clear();
	}

	/**
	 * Installed on every task by newUploadTask; each terminal callback updates the shared
	 * collections under the class lock and starts the next task, then forwards outside the lock.
	 */
	private class UploadMananerListenerProxy extends UploadListenerProxy {
		@Override
		public void onCompleted(String id, int statu, String result) {
			synchronized (UploadManager.class) {
				UploadTask task = getUploadTask(uploadingTasks, id);
				uploadingTasks.remove(task);
				startTask();
			}
			super.onCompleted(id, statu, result);
		}

		@Override
		public void onError(String id, Throwable error, int status) {
			synchronized (UploadManager.class) {
				UploadTask task = getUploadTask(uploadingTasks, id);
				uploadingTasks.remove(task);
				startTask();
			}
			// Listeners receive -1 as the status whatever value came in.
			super.onError(id, error, -1);
		}

		@Override
		public void onCancel(String id, int status) {
			//注意多个地方一起上传的问题
			synchronized (UploadManager.class) {
				UploadTask task = getUploadTask(uploadingTasks, id);
				// Only a task still in the running list triggers startTask, so cancelling a
				// pending task does not start another.
				if (task != null) {
					uploadingTasks.remove(task);
					startTask();
				}
			}
			super.onCancel(id, status);
		}

	}
}
