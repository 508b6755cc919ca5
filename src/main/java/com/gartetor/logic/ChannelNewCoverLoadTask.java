/*
 * Downloads a channel cover image to a local path. The image URL comes from the caller when one is
 * given, or otherwise from a cover lookup keyed by the channel id. The listener only learns of
 * completion, with a null result.
 */
package com.gartetor.logic;

import android.os.Looper;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;

public class ChannelNewCoverLoadTask extends MyAsyncTask<String, Void, Void> {

	private AsyncTaskListener asyncTaskListener;
	
	
	@Override
	protected Void doInBackground(String... params) {
		// Expects three params: channel id, target file path and an optional source URL; fewer
		// than three throws ArrayIndexOutOfBoundsException.
		String uuid = params[0];
		String imgPath = params[1];
		String originUrl = params[2];
		String iconUrl;
		if (originUrl != null && originUrl.startsWith("http") && !originUrl.equals("")) {
			// 工作线程可能被复用，只在尚无Looper时创建
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			iconUrl = originUrl;
		} else {
			String json = String.format(WebInterfaces.RSS_CHANNEL_NEW_COVER, uuid);
			RssChannelCoverInfo coverInfo = JsonParser.getChannelNewCoverInfo(json);
			// A failed lookup ends the background step without downloading, and the listener is
			// still called from onPostExecute.
			if (coverInfo == null) {
				return null;
			}

			iconUrl = coverInfo.getIphCover();
		}
		
		if (iconUrl != null) {
			NetUtil.downloadCover(iconUrl, imgPath);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener!= null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		if (asyncTaskListener!= null) {
			asyncTaskListener.onUpdateProgress(values);
		}
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
