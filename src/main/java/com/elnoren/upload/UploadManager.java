/*
 * Static facade over com.gartetor.upload.UploadManager. The two task queries pass straight
 * through. Listeners arrive as DownloadListener objects and are wrapped in the nested Listener
 * adapter, which maps upload callbacks onto download callbacks. The adapter also judges the
 * server's JSON reply before reporting completion. removeListener builds a new wrapper and still
 * matches the wrapper added earlier, because Listener equality is the identity of the wrapped
 * listener.
 */
package com.elnoren.upload;

import com.elnoren.download.DownloadListener;
import com.gartetor.upload.UploadloadListener;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 上传任务的查询和监听，任务本身由 com.gartetor.upload.UploadManager 执行；
 * 这里的监听者是 DownloadListener，通过 Listener 转接成 UploadloadListener
 */
public class UploadManager {

	public static boolean hasTask(String id) {
		return com.gartetor.upload.UploadManager.hasTask(id);
	}

	public static boolean hasPendingTask(String id) {
		return com.gartetor.upload.UploadManager.hasPendingTask(id);
	}

	public static void addListener(String id, DownloadListener listener) {
		com.gartetor.upload.UploadManager.addListener(id, new Listener(listener));
	}

	public static void removeListener(String id, DownloadListener listener) {
		// The fresh wrapper equals the one registered by addListener only if the same
		// DownloadListener object is passed.
		com.gartetor.upload.UploadManager.removeListener(id, new Listener(listener));
	}

	/**
	 * 把上传事件交给一个 DownloadListener。服务器的回复 result 不为 1 时算作上传出错。
	 * 两个 Listener 包着同一个 DownloadListener 时相等，这样可以按 DownloadListener 移除
	 */
	public static class Listener implements UploadloadListener {

		/**
		 * The wrapped target that receives every forwarded event; it also defines this wrapper's
		 * equality and hash.
		 */
		private final DownloadListener listener;

		public Listener(DownloadListener listener) {
			this.listener = listener;
		}

		@Override
		public void onStart(String id, int status) {
			// The upload status is dropped; DownloadListener receives only the id.
			listener.onStart(id);
		}

		@Override
		public void onProgress(String id, long existLength, long totalLength) {
			// The upload status is not forwarded, and the fourth argument is passed as 0.
			listener.onProgress(id, existLength, totalLength, 0);
		}

		@Override
		public void onCompleted(String id, int status, String result) {
			// A transfer that finished on the wire can still be reported as an error if the reply
			// fails checkResult.
			String error = checkResult(result);
			if (error == null) {
				listener.onCompleted(id);
			} else {
				// The server message is wrapped in an IOException so the listener sees it through
				// the same onError path as transport failures.
				listener.onError(id, new IOException(error));
			}
		}

		@Override
		public void onError(String id, Throwable error, int status) {
			listener.onError(id, error);
		}

		@Override
		public void onCancel(String id, int status) {
			listener.onCancel(id);
		}

		/** 服务器回复 {"result":1,...} 为成功，返回null；否则返回出错信息 */
		private static String checkResult(String result) {
			// For example, {"result":1} gives null, {"result":0,"errorMsg":"full"} gives "full",
			// {"result":0} gives "upload failed", and a reply of OK fails to parse and gives "bad
			// reply: OK". A missing result field reads as 0 and counts as a failure.
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.optInt("result") == 1) {
					return null;
				}
				return jo.optString("errorMsg", "upload failed");
			} catch (Exception e) {
				return "bad reply: " + result;
			}
		}

		@Override
		public boolean equals(Object o) {
			// This compares references, not equals(), so two distinct listener objects never match
			// even if they are equal by value.
			return o instanceof Listener && ((Listener) o).listener == listener;
		}

		@Override
		public int hashCode() {
			// An identity hash keeps hashCode consistent with the reference comparison in equals.
			return System.identityHashCode(listener);
		}
	}
}
