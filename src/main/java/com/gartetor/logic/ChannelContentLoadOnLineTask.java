/*
 * Fetches one page of channel items from a URL, fills in a default source, streams each item to
 * the listener, and stores each item's site locally if it is missing. The network check in
 * onPreExecute sets netState, which doInBackground reads, so the check must run first. The page
 * info the parser returns is kept and handed to the listener at the end. After that the context
 * and listener references are dropped.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelContentLoadOnLineTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	
	public ChannelContentLoadOnLineTask(Context context) {
		this.context = context;
	}
	
	private Context context;
	private AsyncTaskListener asyncTaskListener;
	private SqliteSiteDao siteDao;
	
	private boolean netState;		//网络状态
	
	private RssPageInfo pageInfo;
	private int pageNo = 1;
	
	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
		netState = NetUtil.checkNetwork(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		// params[0] is the feed URL and params[1], when given, is the site name used as a fallback
		// source; with one param the fallback is the empty string.
		String url = params[0];
		String site = "";
		if (params.length > 1) {
			site = params[1];
		}
		if (netState) {
			addOnlineDataToSql(url, site);
		}
		return null;
	}
	
	/**
	 * Returns true only when at least one item was parsed and the loop finished; cancelling
	 * mid-loop returns false even though earlier items were already published and stored.
	 */
	private boolean addOnlineDataToSql(String url, String site) {
		boolean added = false;
		List<RssChannelItemInfo> channelItems = new ArrayList<RssChannelItemInfo>();

		pageInfo = JsonParser.getRssChannelItems(url, channelItems);
		//添加
		if (channelItems.size() != 0) {
			for (RssChannelItemInfo channelItem : channelItems) {
				if (isCancelled()) {
					return added;
				}
				
				if (StringUtil.isEmpty(channelItem.getSource())) {
					channelItem.setSource(site);
				}
				
				channelItem.setVersion(1);
				publishProgress(channelItem);
				
				//站点库中没有时添加
				if (siteDao != null) {
					// The item is converted to a site record and inserted only when its id is not
					// yet stored, so reloading the same feed adds no duplicate sites.
					RssSiteInfo siteInfo = ClassBridge.RssChannelItemInfo2RssSiteInfo(channelItem);
					if (!siteDao.exist(siteInfo.getId())) {
						siteDao.insert(siteInfo);
					}
				}
			}
			channelItems.clear();
			added = true;
		}
		return added;
	}
	
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// 回调到主线程函数
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(pageInfo);
		}
		context = null;
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
