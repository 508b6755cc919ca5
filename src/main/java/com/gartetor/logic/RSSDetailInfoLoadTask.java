/*
 * Loads the full article for an RSS or NP item. It first tries local favorites and cached site
 * copies, and otherwise resolves the link and downloads the article. If the link is empty, it
 * reloads the item's metadata first, and a fresh download is cached through siteDao. Both DAOs are
 * optional and are set before execute, and setLoadLocal(false) forces the online path. The
 * listener receives null whenever there is no result or the article text is empty.
 */
package com.gartetor.logic;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import org.json.JSONException;

public class RSSDetailInfoLoadTask extends
        MyAsyncTask<RssChannelItemInfo, RssNewsDetailInfo, RssNewsDetailInfo> {

  private boolean isFavorite = false;

  private boolean isLoadLocal = true;

  private final String TAG = RSSDetailInfoLoadTask.class.getSimpleName();

  private AsyncTaskListener asyncTaskListener;

  private SqliteSiteDao siteDao;
  private SqliteFavoriteDao favoriteDao;

  public RSSDetailInfoLoadTask(Context context) {
  }

  @Override
  protected void onPreExecute() {
    if (asyncTaskListener != null)
      asyncTaskListener.onPreExecute();
  }

  @Override
  protected RssNewsDetailInfo doInBackground(RssChannelItemInfo... params) {
    RssNewsDetailInfo rssDetailInfo;
    RssChannelItemInfo item = params[0];
    // A local copy takes priority over the network. When one is found, the request item's resource
    // type is copied onto it.
    rssDetailInfo = getNewsDetailOffline(item);
    if (rssDetailInfo != null) {
      rssDetailInfo.setResourceType(item.getResourceType());
    } else {
      String url = item.getLink();

      // An empty link triggers a metadata reload: type 2 goes through loadNp and every other type
      // through loadRss. Each of these updates the item's link when it returns true, and a JSON
      // error ends the task with null.
      if (StringUtil.isEmpty(url)) {

        if (item.getResourceType() == 2) {
          try {
            if (JsonParser.loadNp(item))
              url = item.getLink();
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        } else {
          try {
            if (JsonParser.loadRss(item)) {
              url = item.getLink();
            }
          } catch (JSONException e) {
            e.printStackTrace();
            return null;
          }
        }
      }

      if (!StringUtil.isEmpty(url)) {
        Log.i(TAG, "article load url:" + url);
        // The downloaded detail is converted and stored through siteDao, so the next load with
        // local loading on can find it by item id.
        rssDetailInfo = JsonParser.getNewsDetailOnline(item, url);
        if (siteDao != null) {
          RssSiteInfo rssSiteInfo = ClassBridge
                  .RssNewsDetailInfo2RssSiteInfo(rssDetailInfo);
          siteDao.insertOrUpdate(rssSiteInfo);
        }
      } else {
        // With no usable link there is nothing to download, and the task yields null.
        rssDetailInfo = null;
      }
    }

    return rssDetailInfo;
  }

  /**
   * 获取本地数据
   */
  private RssNewsDetailInfo getNewsDetailOffline(RssChannelItemInfo item) {
    // A favorite copy is checked first and is returned marked as favorite. Otherwise the cached
    // site copy is used, stamped with the request item's channel uuid, and returned marked
    // non-favorite only when its article text is non-empty. The method returns null when local
    // loading is off, the DAOs are absent, or nothing usable is stored.
    RssNewsDetailInfo rssDetailInfo;
    if (isLoadLocal) {
      if (favoriteDao != null) {
        RssFavoriteInfo favoriteInfo = favoriteDao.getFavoriteInfo(item.getId());
        if (favoriteInfo != null) {
          rssDetailInfo = ClassBridge.RssFavoriteInfo2RssNewsDetailInfo(favoriteInfo);
          rssDetailInfo.setFavorite(true);
          return rssDetailInfo;
        }
      }
      if (siteDao != null) {
        RssSiteInfo rssSiteInfo = siteDao.getSiteInfo(item.getId());
        rssDetailInfo = ClassBridge
                .RssSiteInfo2RssNewsDetailInfo(rssSiteInfo);

        if (rssDetailInfo != null) {
          rssDetailInfo.setChnlUuid(item.getChnlUuid());
          if (rssDetailInfo.getVersion() == 0) {
            if (!StringUtil.isEmpty(rssDetailInfo.getArticle())) {
              rssDetailInfo.setFavorite(false);
              return rssDetailInfo;
            }
          } else {
            if (!StringUtil.isEmpty(rssDetailInfo.getArticle())) {
              rssDetailInfo.setFavorite(false);
              return rssDetailInfo;
            }
          }
        }
      }
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(RssNewsDetailInfo... values) {
    // Nothing is published by this task, so this callback forwards nothing.
    if (isCancelled()) {
      return;
    }
  }

  @Override
  protected void onPostExecute(RssNewsDetailInfo result) {
    super.onPostExecute(result);

    if (asyncTaskListener != null) {
      // A result with empty article text is reported as null, so a non-null value always carries
      // article text.
      if (result != null) {
        if (StringUtil.isEmpty(result.getArticle()))
          asyncTaskListener.onPostExecute(null);
        else
          asyncTaskListener.onPostExecute(result);
      } else {
        asyncTaskListener.onPostExecute(null);
      }
    }

    // The listener is released after its single delivery.
    asyncTaskListener = null;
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

  /**
   * Passing false skips both the favorites and the site cache, so every load goes online.
   */
  public void setLoadLocal(boolean isLoadLocal) {
    this.isLoadLocal = isLoadLocal;
  }

}
