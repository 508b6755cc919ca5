/*
 * Loads one page of mixed resources of a given type; items may be channels or web apps. Each
 * item's collected state is set for the logged-in user, and items are published in list order. At
 * the end the listener gets a page info built from the parser's total-page count and the number of
 * items returned.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceLoadTask extends MyAsyncTask<String, IResourceInfo, Void> {
	
	

	private AsyncTaskListener asyncTaskListener;
	private SqliteCollectionsDao collectionsDao;
	private Context context;
	
	private int totalPage;
	private RssPageInfo pageInfo;
	
	public ContentCenterResourceLoadTask(Context context) {
		this.context = context;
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
		// params[1] is the resource type as a decimal integer passed to the parser; a non-numeric
		// value throws NumberFormatException before any fetch.
		int resType = Integer.parseInt(params[1]);
		List<IResourceInfo> list = new ArrayList<IResourceInfo>();
		totalPage = JsonParser.getResourceList(url, list, resType);		
		pageInfo = new RssPageInfo();
		pageInfo.setTotalPage(totalPage);
		pageInfo.setNumPerPage(list.size());
		IResourceInfo resourceInfo;
		// Read once before the loop, so every lookup uses the same account.
		String userName = SaveLoginInfo.getUsername(context);
		int puid = SaveLoginInfo.getSchoolId(context);
		
		for (int i=0; i<list.size(); ++i) {
			resourceInfo = list.get(i);
			if (collectionsDao != null) {
				// Channels are looked up by uuid and web apps by id; any other resource kind skips
				// the lookup but is still published.
				if(resourceInfo instanceof RssChannelInfo){
					RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
					RssCollectionsInfo collect = collectionsDao.getSiteInfo(channelInfo.getUuid(), puid, userName);
					if (collect != null) {
						channelInfo.setAddState(2);	// 2为已添加，0为未添加
					} else {
						channelInfo.setAddState(0);	// 2为已添加，0为未添加
					}
				}else if(resourceInfo instanceof WebAppInfo){
					WebAppInfo appInfo = (WebAppInfo) resourceInfo;
					RssCollectionsInfo collect = collectionsDao.getSiteInfo(appInfo.getId(), puid, userName);
					if (collect != null) {
						appInfo.setAddState(2);	// 2为已添加，0为未添加
					} else {
						appInfo.setAddState(0);	// 2为已添加，0为未添加
					}
				}
			}
			publishProgress(resourceInfo);
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(IResourceInfo... values) {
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
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/**
	 * Returns the DAO set through setCollectionsDao, or null if none was set.
	 */
	public SqliteCollectionsDao getCollectionsDao() {
		return collectionsDao;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	

}
