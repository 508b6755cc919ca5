/*
 * Merges cloud favorites into the local favorite table in two passes. The first pass inserts every
 * cloud item the DAO lacks. The second, run only when keepLocal is false, deletes local entries
 * whose id was not among the cloud ids. setFavoriteDao must be called before the task runs, or it
 * returns false, and the listener receives the result once in onPostExecute and is then released.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.util.JsonParser;
import com.elnoren.core.util.StringUtil;
import com.gartetor.task.MyAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从云端取回用户的收藏并与本地收藏合并(云端收藏接口 RSS_CLOUD_UPDATE_FAVORITE 为空时不做任何事)。
 * 参数：用户名，是否保留本地(false：以云端为准，删除云端没有的本地收藏)
 * 结果：本地收藏是否有变化
 */
public class RssCloudUpdateFavoriteTask extends MyAsyncTask<String, Void, Boolean> {

	private SqliteFavoriteDao favoriteDao;

	@Override
	protected Boolean doInBackground(String... params) {
		// Any text other than "true" (in any case) counts as false, and false makes the merge
		// delete favorites that exist only locally.
		boolean keepLocal = Boolean.parseBoolean(params[1]);
		String url = WebInterfaces.RSS_CLOUD_UPDATE_FAVORITE;
		if (favoriteDao == null || StringUtil.isEmpty(url)) {
			return false;
		}
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		// A total page count of zero or less is treated as a failed fetch, so nothing is inserted
		// or deleted, and an empty reply can't wipe local favorites.
		if (JsonParser.getRssChannelItems(url, items).getTotalPage() <= 0) {
			return false;
		}
		boolean changed = false;
		Set<String> cloudIds = new HashSet<String>();
		for (RssChannelItemInfo item : items) {
			cloudIds.add(item.getId());
			if (!favoriteDao.exist(item.getId())) {
				RssFavoriteInfo favorite = new RssFavoriteInfo();
				favorite.setNewsId(item.getId());
				favorite.setTitle(item.getTitle());
				favorite.setCover(item.getIphCover());
				favorite.setPubData(item.getPubDate());
				favorite.setAbstracts(item.getDescription());
				favorite.setInsertTime(item.getInsertTime());
				favorite.setResourceType(item.getResourceType());
				favorite.setChnlUuid(item.getChnlUuid());
				favorite.setCataId(item.getCataId());
				favorite.setAuthor(item.getAuthor());
				favorite.setIsbn(item.getIsbn());
				favorite.setDetailUrl(item.getDeatilUrl());
				favorite.setSource(item.getSource());
				favorite.setSourceUrl(item.getSourceUrl());
				favorite.setVersion(item.getVersion());
				favoriteDao.insert(favorite);
				changed = true;
			}
		}
		if (!keepLocal) {
			for (RssFavoriteInfo local : favoriteDao.getAll()) {
				if (!cloudIds.contains(local.getNewsId())) {
					favoriteDao.delete(local.getNewsId());
					changed = true;
				}
			}
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}

	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
	}
}
