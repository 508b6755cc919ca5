/*
 * Loads one page of channels from a URL, marks each as collected or not for the logged-in user,
 * and publishes them one at a time. The listener then gets a page info object built here. Its page
 * size is the number of channels actually returned, and its total page count is the parser's
 * return value.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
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

public class ContentCenterChannelsLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
	
	

	private AsyncTaskListener asyncTaskListener;
	private SqliteCollectionsDao collectionsDao;
	private Context context;
	
	private int totalPage;
	private RssPageInfo pageInfo;
	
	public ContentCenterChannelsLoadTask(Context context) {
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
		String url = params[0];
		RssChannelInfo channelInfo;
		List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
		// A new page info is made on every run, so the listener gets a non-null object even when
		// the fetch returns nothing; for an empty fetch numPerPage is 0.
		pageInfo = new RssPageInfo();
		totalPage = JsonParser.getRssChannelList(url, list);
		pageInfo.setTotalPage(totalPage);
		pageInfo.setNumPerPage(list.size());
		if (list != null) {
			Iterator<RssChannelInfo> iterator = list.iterator();
			String userName = SaveLoginInfo.getUsername(context);
			int puid = SaveLoginInfo.getSchoolId(context);
			while(iterator.hasNext()) {
				channelInfo = iterator.next();
				if (collectionsDao != null) {
					// The lookup keys on channel uuid plus school id and username, so a channel
					// collected under another account shows as not added.
					RssCollectionsInfo collect = collectionsDao.getSiteInfo(channelInfo.getUuid(), puid, userName);
					if (collect != null) {
						channelInfo.setAddState(2);	// 2为已添加，0为未添加
					} else {
						channelInfo.setAddState(0);	// 2为已添加，0为未添加
					}
				}
				publishProgress(channelInfo);
			}
		}
		return true;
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
