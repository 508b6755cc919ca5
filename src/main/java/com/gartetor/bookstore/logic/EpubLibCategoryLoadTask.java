/*
 * Fetches book categories from the URL passed as the first parameter through
 * JsonParser.getBookCategory in doInBackground, then publishes them to the listener one at a time
 * as progress updates. The final result is the number of categories published, which the listener
 * receives in onPostExecute. The listener is optional, since every callback checks it for null,
 * and setAsyncTaskListener can replace it.
 */
package com.gartetor.bookstore.logic;

import com.gartetor.document.RssCataInfo;
import com.gartetor.bookstore.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;

import java.util.List;

public class EpubLibCategoryLoadTask extends MyAsyncTask<String, RssCataInfo, Integer> {

	private AsyncTaskListener asyncTaskListener;
	private static final String TAG = EpubLibCategoryLoadTask.class.getSimpleName();

	public EpubLibCategoryLoadTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {

		String cataUrl = params[0];
		L.i(TAG, "" + cataUrl);

		// A null list means nothing was loaded, so no progress is published and the result is 0.
		List<RssCataInfo> rssCataInfos = JsonParser.getBookCategory(cataUrl);
		if (rssCataInfos != null) {
			for (RssCataInfo rssCataInfo : rssCataInfos) {
				publishProgress(rssCataInfo);
			}
			// The count equals the number of progress updates sent, for example 5 categories
			// publish 5 updates and return 5.
			return rssCataInfos.size();
		}
		return 0;

	}

	@Override
	protected void onProgressUpdate(RssCataInfo... values) {
		// Updates that arrive after cancellation are dropped rather than passed to the listener.
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
