/*
 * Parses a course list from the URL in params[0], hands each OpenCourseRecommendInfo to the
 * listener and returns the page info built by the parser. Both the list and the catalogue screens
 * can use it, since the source is chosen entirely by the caller's URL.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class OpenCourseRecommendOrCataListLoadTask
		extends
		MyAsyncTask<String, OpenCourseRecommendInfo, PageInfo> {

	private AsyncTaskListener asyncTaskListener;

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null)
			asyncTaskListener.onPreExecute();
	}

	@Override
	protected PageInfo doInBackground(String... params) {
		List<OpenCourseRecommendInfo> recommendInfos = new ArrayList<OpenCourseRecommendInfo>();
		// The page info is returned as the parser gives it, including null, and the listener must
		// accept that.
		PageInfo pageInfo = JsonParser.getOpenCourseRecommendList(
				params[0], recommendInfos);

		for (OpenCourseRecommendInfo recommendInfo : recommendInfos) {
			onProgressUpdate(recommendInfo);
		}

		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(OpenCourseRecommendInfo... values) {
		if (isCancelled()) {
			return;
		}

		// Only values[0] is forwarded, because each call carries a single item.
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
