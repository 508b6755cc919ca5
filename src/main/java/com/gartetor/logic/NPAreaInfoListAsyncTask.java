/*
 * Parses a list of NPAreaInfo from the source named in the first parameter and delivers it to the
 * listener given at construction; a zero count from the parser is reported as a null list rather
 * than an empty one.
 */
package com.gartetor.logic;

import android.util.Log;

import com.gartetor.document.NPAreaInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NPAreaInfoListAsyncTask extends
		MyAsyncTask<String, Void, List<NPAreaInfo>> {

	private static final String TAG = NPAreaInfoListAsyncTask.class
			.getSimpleName();
	private AsyncTaskListener asyncTaskListener;
	private int count = 0;

	public NPAreaInfoListAsyncTask(AsyncTaskListener asyncTaskListener) {
		super();
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected List<NPAreaInfo> doInBackground(String... params) {
		List<NPAreaInfo> npAreaList = new ArrayList<NPAreaInfo>();
		// The count returned by the parser, not the size of the list, decides whether any data
		// exists.
		this.count = JsonParser.getNPAreaIdList(params[0], npAreaList);

		if (this.count == 0) {
			Log.i(TAG, "has no data");
			npAreaList = null;
		} else
			Log.i(TAG, "NP locations number : " + count);

		return npAreaList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(List<NPAreaInfo> result) {
		super.onPostExecute(result);
		this.asyncTaskListener.onPostExecute(result);
	}
}
