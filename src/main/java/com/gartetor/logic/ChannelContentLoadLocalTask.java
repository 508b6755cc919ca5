/*
 * Loads one page of locally stored sites on a background thread and streams them to a listener. On
 * first use it computes the total count and page count from the site DAO. It then reads the page
 * selected by pageNo and limit, converts each RssSiteInfo to an RssChannelItemInfo and publishes
 * it as progress. Finally it hands the page info to the listener; the DAO, page number and limit
 * must be set before execute.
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

public class ChannelContentLoadLocalTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private SqliteSiteDao siteDao;
	private RssPageInfo pageInfo;
	private AsyncTaskListener asyncTaskListener;
	
	private int pageNo = 1;
	private int limit = 20;

	public ChannelContentLoadLocalTask(){}

	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		getChannelContentItemsFromSql();
		return null;
	}
	
	/**
	 * Returns whether any rows came back. Without a DAO nothing is published and the listener
	 * receives null page info.
	 */
	private boolean getChannelContentItemsFromSql(){
		boolean hasChannelContentItems = false;
		if(siteDao != null){
			if(pageInfo == null){
				int totalCount = siteDao.getCount();
				// Ceiling division: 45 sites with limit 20 gives 3 pages, while 40 sites gives 2.
				int totalPage = totalCount % limit == 0 ? totalCount / limit : totalCount / limit + 1;
				pageInfo = new RssPageInfo();
				pageInfo.setTotalPage(totalPage);
				pageInfo.setCount(totalCount);
			}
			// pageNo is 1-based while the DAO takes a 0-based page index, so page 1 reads index 0.
			List<RssSiteInfo> list = siteDao.getPage(pageNo - 1, limit);
			if(list != null && list.size() > 0){
				for(RssSiteInfo siteInfo : list){
					RssChannelItemInfo itemInfo = ClassBridge.RssSiteInfo2RssChannelItemInfo(siteInfo);
					publishProgress(itemInfo);
				}
				hasChannelContentItems = true;
			}
		}
		return hasChannelContentItems;
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if(!this.isCancelled()){
			if(asyncTaskListener != null){
				asyncTaskListener.onUpdateProgress(values[0]);
			}
		}
	}
	 
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(pageInfo);
		}
		asyncTaskListener	= null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener){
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
