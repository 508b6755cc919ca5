/*
 * Fetches channel items from the URL in the first parameter, fills in missing sources from the
 * optional second parameter, publishes each item to the listener and stores any not yet present in
 * SqliteSiteDao. Network availability is checked in onPreExecute; when offline nothing is fetched
 * and the listener gets a null page summary. The context and listener are released after
 * completion.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.NPSiteInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NPChannelContentLoadOnLineTask extends
		MyAsyncTask<String, RssChannelItemInfo, Void> {

	private AsyncTaskListener asyncTaskListener;
	private int pageNo = 1;
	private boolean netState;
	private Context context;
	private SqliteSiteDao siteDao;
	private RssPageInfo pageInfo;

	public NPChannelContentLoadOnLineTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPreExecute();
		// Captured before doInBackground runs, so the background step only reads this flag.
		this.netState = NetUtil.checkNetwork(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		// Empty by default, so items without a source get an empty string when no second parameter
		// is passed.
		String site = "";
		if (params.length > 1)
			site = params[1];

		if (this.netState) {
			addOnlineDataToSql(url, site);
		}
		return null;
	}

	private boolean addOnlineDataToSql(String url, String site) {
		List<RssChannelItemInfo> channelItems = new ArrayList<RssChannelItemInfo>();
		pageInfo = JsonParser.getNPChannelItems(url, channelItems);

		if (channelItems.size() == 0)
			return false;
		else {
			for (RssChannelItemInfo channelItem : channelItems) {

				// Checked for each item, so cancellation stops both publishing and database
				// inserts partway through the list.
				if (isCancelled())
					return false;
				
				if (StringUtil.isEmpty(channelItem.getSource())) {
					channelItem.setSource(site);
				}

				// Every fetched item is stamped with version 1 before it is published or stored.
				channelItem.setVersion(1);
				publishProgress(channelItem);

				if (this.siteDao != null) {
					NPSiteInfo siteInfo = ClassBridge
							.RssChannelItemInfo2NPSiteInfo(channelItem);
					// Inserts only ids not already stored, so repeated fetches of the same items
					// leave existing rows untouched.
					if (!this.siteDao.exist(siteInfo.getId()))
						this.siteDao.insert(siteInfo);
				}
			}

			channelItems.clear();
			return true;
		}
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (!isCancelled() && this.asyncTaskListener != null)
			this.asyncTaskListener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPostExecute(pageInfo);
		this.context = null;
		this.asyncTaskListener = null;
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
