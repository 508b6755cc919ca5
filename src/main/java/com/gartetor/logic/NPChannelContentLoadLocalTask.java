/*
 * Reads one page of stored sites from SqliteSiteDao, converts each to an RssChannelItemInfo and
 * publishes them one by one, then gives the listener an RssPageInfo with the total count and page
 * count. pageNo counts from 1 and limit is the page size; both, with the dao and listener, must be
 * set before execution.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

public class NPChannelContentLoadLocalTask extends
		MyAsyncTask<String, RssChannelItemInfo, Void> {

	private AsyncTaskListener asyncTaskListener;
	private int pageNo = 1;
	private int limit = 20;
	private SqliteSiteDao siteDao;
	private RssPageInfo pageInfo;

	public NPChannelContentLoadLocalTask() {
	}

	@Override
	protected void onPreExecute() {
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		getChannelContentItemsFromSql();
		return null;
	}

	private boolean getChannelContentItemsFromSql() {
		if (this.siteDao != null) {

			// The totals are computed only while pageInfo is null, so an existing summary is kept.
			if (this.pageInfo == null) {
				int count = this.siteDao.getCount();
				int totalPage;
				// Ceiling division: a count of 41 with limit 20 yields 3 pages.
				if (count % limit == 0) {
					totalPage = count / limit;
				} else {
					totalPage = count / limit + 1;
				}
				pageInfo = new RssPageInfo();
				pageInfo.setTotalPage(totalPage);
				pageInfo.setCount(count);
			}

			// Passes pageNo minus one, so the default pageNo 1 requests page index 0 with limit
			// rows.
			List<RssSiteInfo> siteItems = this.siteDao.getPage(pageNo - 1,
					limit);

			if (siteItems != null && siteItems.size() > 0) {
				for (RssSiteInfo siteInfo : siteItems) {
					RssChannelItemInfo channelItem = ClassBridge
							.RssSiteInfo2RssChannelItemInfo(siteInfo);
					publishProgress(channelItem);
				}
				return true;
			}
		}
		// False when no dao is set or the page is empty; doInBackground ignores the result either
		// way.
		return false;
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (!isCancelled() && this.asyncTaskListener != null) {
			this.asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (this.asyncTaskListener != null) {
			this.asyncTaskListener.onPostExecute(this.pageInfo);
		}
		// Cleared after delivery so the finished task keeps no reference to the listener.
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

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

}
