/*
 * Sends cloud-disk open, close and state requests to URLs from BookWebInterfaces. Each call runs a
 * new SettingTask that fetches the response text with NetUtil in doInBackground, parses the JSON
 * into a CloudFile and passes it to the caller's listener in onPostExecute. getOwner builds an
 * owner key from the bookshelf manager's school id and user name.
 */
package com.gartetor.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookShelfManager;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudDiskSettingManager {

	class SettingTask extends MyAsyncTask<String, Void, CloudFile> {
		private AsyncTaskListener listener;

		@Override
		protected CloudFile doInBackground(String... params) {
			String url = params[0];
			String content = NetUtil.getString(url);
			CloudFile cloudFile = parseResult(content);
			return cloudFile;
		}

		private CloudFile parseResult(String content) {
			CloudFile cloudFile = null;
			// Yields null for an empty response, invalid JSON, a result other than 1, or a missing
			// msg object, and the listener receives that null. Example:
			// {"result":1,"msg":{"id":"a","name":"b","open":true}} gives a CloudFile with id "a",
			// name "b" and open true.
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jobj = new JSONObject(content);
					int result = jobj.optInt("result");
					if (result == 1) {
						JSONObject jMsg = jobj.optJSONObject("msg");
						if (jMsg != null) {
							cloudFile = new CloudFile();
							cloudFile.setId(jMsg.optString("id"));
							cloudFile.setName(jMsg.optString("name"));
							cloudFile.setOpen(jMsg.optBoolean("open"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return cloudFile;
		}

		@Override
		protected void onPostExecute(CloudFile result) {
			super.onPostExecute(result);
			if (listener != null) {
				listener.onPostExecute(result);
			}
		}

		public AsyncTaskListener getListener() {
			return listener;
		}

		public void setListener(AsyncTaskListener listener) {
			this.listener = listener;
		}
	}

	/**
	 * Each request builds its own task and listener, so concurrent calls do not share state.
	 */
	public void openCloudDisk(String name, AsyncTaskListener listener) {
		SettingTask task = new SettingTask();
		task.setListener(listener);
		task.execute(BookWebInterfaces.getCloudOpenMyDiskUrl(name));
	}

	public void closeCloudDisk(AsyncTaskListener listener) {
		SettingTask task = new SettingTask();
		task.setListener(listener);
		task.execute(BookWebInterfaces.getCloudCloseMyDiskUrl());
	}

	public void getCloudDiskState(AsyncTaskListener listener) {
		SettingTask task = new SettingTask();
		task.setListener(listener);
		task.execute(BookWebInterfaces.getCloudMyDiskStateUrl());
	}
	
	public static String getOwner(Context context) {
		BookShelfManager manager = BookShelfManager.getInstance();
		int uid = manager.getSchoolId(context);
		String puid = manager.getUserName(context);
		// Example: school id 12 and user name "abc" give "12_abc".
		String owner = String.format("%d_%s", uid, puid);
		return owner;
	}

}
