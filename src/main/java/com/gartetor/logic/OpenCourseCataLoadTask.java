/*
 * Requests the open-course catalogue from a fixed URL, publishes each parsed NamedInfo to the
 * listener and then returns the parser's page info. The listener is optional; without one the task
 * still runs and its results are dropped.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseCataLoadTask extends
		MyAsyncTask<Void, NamedInfo, PageInfo> {
	
	private static final String TAG = OpenCourseCataLoadTask.class.getSimpleName();

	private AsyncTaskListener asyncTaskListener;

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null)
			asyncTaskListener.onPreExecute();
	}

	@Override
	protected PageInfo doInBackground(Void... params) {
		List<NamedInfo> recommendInfos = new ArrayList<NamedInfo>();
		// The fixed arguments 1 and 1000 fill the URL template, so every run requests the same
		// URL.
		String cataUrl = String.format(WebInterfaces.OPENCOURSE_CATA_URL, 1, 1000);
		L.i(TAG, cataUrl + "");
		PageInfo pageInfo = JsonParser.getOpenCourseCata(cataUrl, recommendInfos);

		// Items reach the listener only after the whole response has been parsed, not while it is
		// streaming.
		for (NamedInfo recommendInfo : recommendInfos) {
			publishProgress(recommendInfo);
		}

		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(NamedInfo... values) {
		// Once the task is cancelled, queued progress is ignored.
		if (isCancelled()) {
			return;
		}

		if (asyncTaskListener != null)
			asyncTaskListener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);

		if (asyncTaskListener != null)
			asyncTaskListener.onPostExecute(result);
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
