/*
 * Loads RSS site entries for the main screen's pager and hands each one to the listener on the UI
 * thread as it is read. The network state is sampled in onPreExecute. In "more" mode with a
 * network, doInBackground first fetches the given URL and stores the parsed items through the site
 * DAO, then reads one page back. In every other case it only reads from the DAO. Paging state
 * lives in pageNo, limit and pageInfo, and onPostExecute passes pageInfo to the listener.
 * setSiteDao should be called before execute, because without a DAO no rows are read or stored.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面rss动态显示
 * */
public class RssViewPagerContentLoadTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	
	private Context context;
	/**
	 * Selects the paging mode. false loads a growing prefix of pageNo * limit rows, and true loads
	 * only the rows of page pageNo after an online refresh.
	 */
	private boolean more = false;
	private int limit = 20;
	/**
	 * Set from the database row count on the first read unless it was already set. The server's
	 * page info replaces it when that info reports a positive count.
	 */
	private RssPageInfo pageInfo;
	private boolean netState;
	private AsyncTaskListener asyncTaskListener;
	private SqliteSiteDao siteDao;
	private int pageNo = 1;

	public RssViewPagerContentLoadTask(Context context) {
		this(context , false);
	}
	
	public RssViewPagerContentLoadTask(Context context , boolean more) {
		this.context = context;
		this.more = more;
	}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPreExecute();
		}
		// Checked here, before the background work starts, so doInBackground branches on one fixed
		// value.
		netState = NetUtil.checkNetwork(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		if(!netState)
		{
			getChannelContentItemsFromSql();
		}
		else
		{
			// Only "more" mode with a network contacts the server. Every other path reads only the
			// local table.
			if(more)
			{
				addOnlineDataToSql(url);
				getChannelContentItemsFromSql();
			}
			else
			{
				getChannelContentItemsFromSql();
			}
		}
		return null;
	}
	
	private boolean getChannelContentItemsFromSql() {
		boolean result = false;
		if (siteDao != null) {
			int count = siteDao.getCount();
			// In "more" mode addOnlineDataToSql may already have set pageInfo, so the count-based
			// value is only a fallback.
			if (pageInfo == null) {
				int totalPage;
				// Ceiling division. With count 45 and limit 20 the quotient is 2 with remainder 5,
				// giving 3 pages. With count 40 it gives exactly 2.
				if (count % limit == 0) {
					totalPage = count / limit;
				} else {
					totalPage = count / limit + 1;
				}

				pageInfo = new RssPageInfo();
				pageInfo.setTotalPage(totalPage);
			}
			List<RssSiteInfo> siteItems = null;

			if (!more) {
				// Requests everything up to the current page, capped at the row count. With pageNo
				// 3 and limit 20, 60 rows are requested when count is 100, but only 45 when count
				// is 45.
				siteItems = siteDao.getSitesInfo(pageNo * limit <= count ? pageNo * limit : count);
			} else {
				// The DAO's page index is zero-based here, so page 1 maps to index 0.
				siteItems = siteDao.getPage(pageNo - 1, limit);
			}
			
			if (siteItems != null) {
				for (RssSiteInfo siteInfo : siteItems) {
					RssChannelItemInfo item = ClassBridge.RssSiteInfo2RssChannelItemInfo(siteInfo);
					// Each row is published on its own, so the listener can add items one by one.
					publishProgress(item);
				}
				result = true;
			}
		}
		return result;
	}
	
	private boolean addOnlineDataToSql(String url)
	{
		List<RssChannelItemInfo> channelItems = new ArrayList<RssChannelItemInfo>();
		RssPageInfo pageInfo = JsonParser.getRssChannelItems(url, channelItems);
		// The server's page info is kept only when it reports items. Otherwise the count-based
		// value computed later stands.
		if (pageInfo.getCount() > 0) {
			this.pageInfo = pageInfo;
		}
		if(channelItems.size() != 0)
		{
			for(RssChannelItemInfo channelItem : channelItems)
			{
				// Items are still parsed when no DAO is set, but none of them are stored.
				if (siteDao != null) {
					RssSiteInfo siteInfo = ClassBridge.RssChannelItemInfo2RssSiteInfo(channelItem);
					siteDao.insertOrUpdate(siteInfo);
				}
			}
			channelItems.clear();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values){
		if(!this.isCancelled() && asyncTaskListener != null)
		{
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null)
		{
			asyncTaskListener.onPostExecute(pageInfo);
		}
		// The listener is dropped once it has been told the result, so the finished task holds no
		// reference to it.
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	public void setSiteDao(SqliteSiteDao mSiteDao) {
		this.siteDao = mSiteDao;
	}
	public void setPageNo(int nowPage) {
		this.pageNo = nowPage;
	}
}
