/*
 * Loads one page of newspaper and periodical channels, converts them to the common channel model,
 * marks each as collected or not for the current user, and streams them to the listener. The
 * parser returns the page info, which is also the final value passed to the listener. A null page
 * means no data; this is logged and reported as a false result.
 */
package com.gartetor.logic;

import android.content.Context;
import android.util.Log;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.NPChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 载入报纸期刊栏目
 *
 */
public class ContentCenterNPChannelsLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
	
	private static final String TAG = ContentCenterNPChannelsLoadTask.class.getSimpleName();

	private AsyncTaskListener asyncTaskListener;
	private SqliteCollectionsDao collectionsDao;
	private Context context;
	
	private RssPageInfo pageInfo;
	
	public ContentCenterNPChannelsLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = true;
		String url = params[0];
		List<RssChannelInfo> rssChannelList = new ArrayList<RssChannelInfo>();
		List<NPChannelInfo> npChannelList = new ArrayList<NPChannelInfo>();
		pageInfo = JsonParser.getNPChannelPageList(url, npChannelList);
		
		if (pageInfo == null) {
			Log.i(TAG, "has no data");
			success = false;
		} else {
			// params[1] must be the current page number as a decimal string; a non-numeric value
			// throws NumberFormatException, but only after the fetch has returned a page.
			int curPage = Integer.valueOf(params[1]);
			addNPChannels2RSSChannels(npChannelList, rssChannelList, curPage);
			if (rssChannelList.size() > 0) {
				Iterator<RssChannelInfo> iterator = rssChannelList.iterator();
				// Login details are read once and reused for every channel's collection lookup.
				String userName = SaveLoginInfo.getUsername(context);
				int puid = SaveLoginInfo.getSchoolId(context);
				while (iterator.hasNext()) {
					RssChannelInfo channelInfo = iterator.next();
					if (collectionsDao != null) {
						RssCollectionsInfo collect = collectionsDao.getSiteInfo(channelInfo.getUuid(), puid, userName);
						if (collect != null) {
							channelInfo.setAddState(2);	// 2为已添加，0为未添加
						} else {
							channelInfo.setAddState(0);	// 2为已添加，0为未添加
						}
					}
					
					// Channels are published even when no DAO is set, carrying whatever add state
					// the converter gave them.
					publishProgress(channelInfo);
				}
			}
		}
		return success;
	}
	
	/**
	 * Converts each newspaper channel in list order and appends it to the target list.
	 */
	private void addNPChannels2RSSChannels(List<NPChannelInfo> npChannelList, List<RssChannelInfo> rssChannelList, int curPage) {
		Iterator<NPChannelInfo> iterator = npChannelList.iterator();
		while(iterator.hasNext()) {
			NPChannelInfo npChannelInfo = iterator.next();
			RssChannelInfo rssChannelInfo = ClassBridge.NPChannelInfo2RssChannelInfo(npChannelInfo);
			rssChannelList.add(rssChannelInfo);
		}
	}
	
	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// 回调到主线程函数
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(pageInfo);
		}
		// References are dropped after the final callback, so the finished task does not keep the
		// listener or context alive.
		asyncTaskListener = null;
		context = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

}
