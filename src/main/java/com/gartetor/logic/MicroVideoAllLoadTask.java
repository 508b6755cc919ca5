/*
 * Fetches a micro-video list from the URL given as the first parameter, publishes each parsed
 * MicroVideoInfo to the listener, and then passes the PageInfo returned by the parser to the
 * listener's onPostExecute.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.document.MicroVideoInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MicroVideoAllLoadTask extends
		MyAsyncTask<String, MicroVideoInfo, PageInfo> {

	private AsyncTaskListener asyncTaskListener;

	public MicroVideoAllLoadTask() {
	}

	@Override
	protected void onPreExecute() {
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPreExecute();
	}

	@Override
	protected PageInfo doInBackground(String... params) {
		String url = params[0];

		List<MicroVideoInfo> microVideoInfos = new ArrayList<MicroVideoInfo>();
		// The parser fills microVideoInfos as a side effect and returns the paging data, so items
		// are published only after parsing finishes.
		PageInfo pageInfo = JsonParser.getMicroVideoList(url, microVideoInfos);
				
		for(MicroVideoInfo microVideoInfo : microVideoInfos) {
			publishProgress(microVideoInfo);
		}

		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(MicroVideoInfo... values) {
		// Progress is dropped once the task is cancelled or when no listener is set.
		if (!isCancelled() && this.asyncTaskListener != null)
			this.asyncTaskListener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		super.onPostExecute(result);
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPostExecute(result);
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
