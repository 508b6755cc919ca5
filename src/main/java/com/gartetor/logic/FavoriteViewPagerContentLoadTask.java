/*
 * Loads every saved favorite from SqliteFavoriteDao in the background, converts each to an
 * RssChannelItemInfo and streams them one at a time to the listener, then hands the listener a
 * page summary holding the count and total pages. The dao and listener must be set before
 * execution; without a dao nothing is published and the listener receives a null summary. The
 * listener reference is cleared once completion has been delivered.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

public class FavoriteViewPagerContentLoadTask extends
		MyAsyncTask<String, RssChannelItemInfo, Void> {

	private AsyncTaskListener asyncTaskListener;
	/**
	 * Page size used only to compute the total page count here; it must be nonzero, since the
	 * count is divided by it.
	 */
	private int limit = 20;
	private int pageNo = 1;
	private SqliteFavoriteDao favoriteDao;
	private RssPageInfo pageInfo;

	public FavoriteViewPagerContentLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		getChannelContentItemsOffline();
		return null;
	}

	private void getChannelContentItemsOffline() {
		if (this.favoriteDao != null) {
			pageInfo = new RssPageInfo();

			int count = this.favoriteDao.getCount();
			int totalPage;
			// Ceiling division: 45 favorites with limit 20 gives 2 full pages plus one, so 3; 40
			// gives exactly 2; 0 gives 0.
			if (count % this.limit == 0) {
				totalPage = count / this.limit;
			} else {
				totalPage = count / this.limit + 1;
			}

			pageInfo.setCount(count);
			pageInfo.setTotalPage(totalPage);

			List<RssFavoriteInfo> favoriteItems = this.favoriteDao.getAll();
			for (RssFavoriteInfo favoriteInfo : favoriteItems) {
				RssChannelItemInfo channelItem = ClassBridge
						.RssFavoriteInfo2RssChannelItemInfo(favoriteInfo);
				publishProgress(channelItem);
			}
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
		this.asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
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
