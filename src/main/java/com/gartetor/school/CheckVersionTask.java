/*
 * Runs in the background to compare the locally saved version code with one fetched from a remote
 * URL, returning true only when they differ. A differing remote value is kept in a static field
 * for other code to read. An optional listener receives the pre- and post-execute callbacks; it
 * must be set before the task starts.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

public class CheckVersionTask extends MyAsyncTask<Void, Void, Boolean> {

	private Context context;
	private AsyncTaskListener asynTaskListener;
	/**
	 * Shared by all instances; set only when a change is detected, so it stays null or keeps an
	 * older value otherwise.
	 */
	public static String remoteVersion;

	public CheckVersionTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return checkSchoolsVersionChanged();
	}

	// 检测学校数量是否变化
	private boolean checkSchoolsVersionChanged() {
		boolean changed = false;
		String localVersion = SaveLoginInfo.getVersionCode(context);

		String remoteVersion = JsonParser.getVersionCode(WebInterfaces.URL_SCHOOLCOUNT);
		if (!remoteVersion.equals("0")) {
			if (!localVersion.equals(remoteVersion)) {
				CheckVersionTask.remoteVersion = remoteVersion;
				changed = true;
			}
		}
		return changed;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asynTaskListener != null) {
			asynTaskListener.onPostExecute(result);
		}
		// Dropped after delivery so the finished task no longer holds the Context or listener.
		context = null;
		asynTaskListener = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asynTaskListener != null) {
			asynTaskListener.onPreExecute();
		}
	}

	public AsyncTaskListener getAsynTaskListener() {
		return asynTaskListener;
	}

	public void setAsynTaskListener(AsyncTaskListener asynTaskListener) {
		this.asynTaskListener = asynTaskListener;
	}

}
