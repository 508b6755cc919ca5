/*
 * Fetches a video category list from the URL in the first param and publishes each category to the
 * listener. It then signals completion with a null result. A null URL skips the fetch but the task
 * still completes.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentCenterVideoCataLoadTask extends MyAsyncTask<String, RssCataInfo, Void> {
	
	

	private AsyncTaskListener asyncTaskListener;
	
	
	/**
	 * Both constructors leave the task with no state besides the listener, so either can be used.
	 */
	public ContentCenterVideoCataLoadTask(Context context) {
	}
	
	public ContentCenterVideoCataLoadTask() {
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		if (url != null) {
			//加载视频分类通道列表
			List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
			// The parser writes into the given list, and categories are published in the order it
			// added them.
			JsonParser.getRssCataList(url, cataList );
			if (cataList != null) {
				Iterator<RssCataInfo> iterator = cataList.iterator();
				RssCataInfo cataInfo;
				while(iterator.hasNext()) {
					cataInfo = iterator.next();
					publishProgress(cataInfo);
				}
			}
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
