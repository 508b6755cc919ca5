/*
 * Fetches the fixed resource category list in the background and publishes each category to the
 * listener in list order. onPostExecute then signals completion with a null result. The four
 * negative id constants are public values declared here; this class does not read them.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterCatasLoadTask extends MyAsyncTask<Void, RssCataInfo, Void> {
	
	public static final String OPDS_CATA_ID = "-1";
	public static final String NP_CATA_ID = "-2";
	public static final String VIDEO_CATA_ID = "-3";
	public static final String AUDIO_CATA_ID = "-4";
	

	private AsyncTaskListener asyncTaskListener;
	
	
	/**
	 * The context argument is accepted but not stored.
	 */
	public ContentCenterCatasLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		//加载资源默认分类列表
		List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
		// The parser fills the supplied list in place and its return value is ignored. The result
		// depends only on what it added, and if it adds nothing, no progress calls are made.
		JsonParser.getRssCataList(WebInterfaces.RESOURCE_CATAGORY_URL, cataList);
		
		if (cataList != null) {
			RssCataInfo cataInfo;
			int size = cataList.size();
			for (int i=0; i<size; ++i) {
				cataInfo = cataList.get(i);
				publishProgress(cataInfo);
			}
		} else {
			return null;
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(RssCataInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// 回调到主线程函数
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	
}
