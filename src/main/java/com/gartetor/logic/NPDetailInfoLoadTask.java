/*
 * Builds a news detail from a channel item, then tries to fill in its article text. When the
 * network is up it downloads the item's link and caches the text in the site DAO; if that fails it
 * falls back to a cached article. When offline only the cache is tried. If no non-empty article is
 * found, the detail becomes null, and onPostExecute hands the detail or null to the listener. Both
 * DAOs are optional and are set through setters before the task runs.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

public class NPDetailInfoLoadTask extends MyAsyncTask<Void, String, Void> {

	private AsyncTaskListener asyncTaskListener;
	private SqliteSiteDao siteDao;
	private SqliteFavoriteDao favoriteDao;
	private boolean isFavorite = false;
	private String id;
	private Context context;
	private RssNewsDetailInfo newsDetail;

	/**
	 * Copies the item's fields into a new detail object; itemInfo must be non-null.
	 */
	public NPDetailInfoLoadTask(Context context, RssChannelItemInfo itemInfo) {
		this.context = context;

		newsDetail = new RssNewsDetailInfo();
		newsDetail.setId(itemInfo.getId());
		newsDetail.setLink(itemInfo.getLink());
		newsDetail.setDescription(itemInfo.getDescription());
		newsDetail.setTitle(itemInfo.getTitle());
		newsDetail.setPubDate(itemInfo.getPubDate());
		newsDetail.setAdrCover(itemInfo.getAdrCover());
		newsDetail.setAuthor(itemInfo.getAuthor());
		newsDetail.setResourceType(itemInfo.getResourceType());
		newsDetail.setIphCover(itemInfo.getIphCover());
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (NetUtil.checkNetwork(this.context)) {
			// Because of the short-circuit, the local cache is read only after the online fetch
			// fails.
			if (!getNewsDetailOnline()
					&& !getArticleFromLocal(newsDetail.getId()))
				newsDetail = null;
		} else {
			boolean isCompleted = getArticleFromLocal(newsDetail.getId());
			if (!isCompleted)
				newsDetail = null;
		}
		return null;
	}

	/**
	 * Returns true only when the site DAO holds a record with a non-empty article, which is then
	 * copied into newsDetail.
	 */
	private boolean getArticleFromLocal(String id) {
		if (this.siteDao != null) {
			RssSiteInfo siteInfo = this.siteDao.getSiteInfo(id);
			if (siteInfo != null) {
				String article = siteInfo.getArticle();
				if (article != null && !article.equals("")) {
				
					newsDetail.setArticle(article);
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Sets the favorite flag on newsDetail itself, not on this task's isFavorite field.
	 */
	private boolean checkIsInFavorite(String id) {
		if (this.favoriteDao != null) {
			RssFavoriteInfo favoriteInfo = this.favoriteDao.getFavoriteInfo(id);
			if (favoriteInfo != null) {
				newsDetail.setFavorite(true);
				return true;
			}
		}
		return false;
	}

	private boolean getNewsDetailOnline() {
		String link = this.newsDetail.getLink();
		if (link != null && !link.equals("")) {
			// A null or empty downloaded string counts as a failed fetch, which leads to the local
			// fallback.
			String article = NetUtil.convertStreamToString(NetUtil
					.getStream(link));
			
			if (article != null && !article.equals("")) {
				// The favorite check runs only after a successful download, so an article served
				// from the cache never has its favorite flag set here.
				checkIsInFavorite(this.newsDetail.getId());
				this.newsDetail.setArticle(article);

				// The fresh article is cached unless the task was cancelled, so a later offline
				// run can find it.
				if (this.siteDao != null && !isCancelled()) {
					RssSiteInfo siteInfo = ClassBridge
							.RssNewsDetailInfo2RssSiteInfo(this.newsDetail);
					this.siteDao.insertOrUpdate(siteInfo);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (isCancelled()) {
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The listener receives the filled detail, or null when no article was found.
		if (this.asyncTaskListener != null) {
			this.asyncTaskListener.onPostExecute(newsDetail);
		}
		// Both references are released once the result has been delivered.
		this.asyncTaskListener = null;
		this.context = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public void setItemId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return id;
	}
}
