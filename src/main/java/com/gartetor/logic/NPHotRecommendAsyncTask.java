/*
 * Loads a page of channel entries in the background, converts each to an RssChannelInfo, marks
 * whether the logged-in user has already collected it, and publishes each entry to the listener
 * before returning the whole list. The collections DAO and the Handler are optional and only take
 * effect if they are set before execute. Without the DAO the add state is not set, and without the
 * Handler no start, finish or cover messages are sent. downloadChannelCover fetches a channel's
 * cover into a local PNG cache, but doInBackground does not call it itself.
 */
package com.gartetor.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.NPChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.TextUtils;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NPHotRecommendAsyncTask extends
        MyAsyncTask<String, RssChannelInfo, List<RssChannelInfo>> {

  /**
   * These are the "what" codes of the messages posted to loadHandler.
   */
  public static final int COVER_DOWNLOAD_FINISHED = 0;
  public static final int DATA_LOAD_FINISHED = 1;
  public static final int DATA_LOAD_START = 2;
  public static final int DATA_LOAD_STOPED = 3;

  private static final String TAG = NPHotRecommendAsyncTask.class
      .getSimpleName();

  private AsyncTaskListener asyncTaskListener;
  private SSImageLoader mImageLoader = SSImageLoader.getInstance();
  private SqliteCollectionsDao collectionsDao;
  private Context context;

  /**
   * Holds the page metadata from the last parse, and is also sent as the obj of the
   * DATA_LOAD_FINISHED message.
   */
  private RssPageInfo pageInfo;

  private Handler loadHandler;

  public NPHotRecommendAsyncTask(Context context,
      AsyncTaskListener asyncTaskListener) {
    super();
    this.context = context;
    this.asyncTaskListener = asyncTaskListener;
  }

  @Override
  protected List<RssChannelInfo> doInBackground(String... params) {
    // The message is sent from the worker thread and handled on the Handler's own looper.
    if (loadHandler != null) {
      loadHandler.obtainMessage(DATA_LOAD_START).sendToTarget();
    }

    List<RssChannelInfo> rssChannels = new ArrayList<RssChannelInfo>();

    List<NPChannelInfo> npChannels = new ArrayList<NPChannelInfo>();
    // The parser fills npChannels and returns the page info; a null return means no data. In that
    // case the task returns null rather than an empty list and sends no DATA_LOAD_FINISHED, so
    // listeners must handle a null result.
    pageInfo = JsonParser.getNPChannelPageList(params[0], npChannels);
    if (pageInfo == null) {
      Log.i(TAG, "has no data");
      rssChannels = null;
    } else {
      addNPChannels2RSSChannels(npChannels, rssChannels);

      if (rssChannels.size() > 0) {

        // The login identity is read once per load and reused for every collection lookup below.
        int schoolId = SaveLoginInfo.getSchoolId(context);
        String username = SaveLoginInfo.getUsername(context);

        for (RssChannelInfo channelInfo : rssChannels) {

          setAddStateText(schoolId, username, channelInfo);

          // Each channel is published only after its add state is set, so the listener never sees
          // an entry with a stale state.
          publishProgress(channelInfo);
        }
      }

      if (loadHandler != null) {
        loadHandler.obtainMessage(DATA_LOAD_FINISHED, pageInfo).sendToTarget();
      }
    }
    return rssChannels;
  }

  /**
   * Does nothing if the image URL or the uuid is null or empty. The cache path comes from the
   * image URL's MD5, and the image is downloaded only when that path is non-blank and no file
   * exists there, so a cached cover is never fetched again. On success the bitmap is saved as PNG
   * and COVER_DOWNLOAD_FINISHED is posted; failure and cancel are ignored.
   */
  protected void downloadChannelCover(final RssChannelInfo channelInfo) {
    if (channelInfo.getImgUrl() == null
        || channelInfo.getImgUrl().equals("")) {
      return;
    }
    if (channelInfo.getUuid() == null || channelInfo.getUuid().equals("")) {
      return;
    }

    final String path = ResourcePathGenerator
        .getLocalIconPathByUrlMd5(channelInfo.getImgUrl());
    if (!TextUtils.isBlank(path) && !new File(path).exists()) {

      mImageLoader.loadImage(channelInfo.getImgUrl(), new OnLoadingListener() {

        @Override
        public void onStarted(String imageUri, View view) {
        }

        @Override
        public void onFailed(String imageUri, View view, LoadingException e) {
        }

        @Override
        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
          if (loadedImage != null) {
            Utils.savePNG(loadedImage, path);

            if (loadHandler != null) {
              loadHandler.obtainMessage(COVER_DOWNLOAD_FINISHED)
                  .sendToTarget();
            }
          }
        }

        @Override
        public void onCancelled(String imageUri, View view) {
        }
      });
    }
  }

  /**
   * Sets add state 2 when the DAO holds a record for this uuid, school and user, and 0 otherwise.
   * Without a DAO the state is left as ClassBridge produced it.
   */
  protected void setAddStateText(int schoolId, String username,
      RssChannelInfo channelInfo) {
    if (getCollectionsDao() != null) {
      RssCollectionsInfo collectionsInfo = getCollectionsDao().getSiteInfo(
          channelInfo.getUuid(), schoolId, username);
      if (collectionsInfo != null) {
        channelInfo.setAddState(2);
      } else {
        channelInfo.setAddState(0);
      }
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    asyncTaskListener.onPreExecute();
  }

  @Override
  protected void onPostExecute(List<RssChannelInfo> result) {
    super.onPostExecute(result);

    asyncTaskListener.onPostExecute(result);
  }

  @Override
  protected void onProgressUpdate(RssChannelInfo... values) {
    super.onProgressUpdate(values);

    // Only the first value is forwarded, which is enough because doInBackground publishes one
    // channel per call.
    asyncTaskListener.onUpdateProgress(values[0]);
  }

  /**
   * Converts in the parser's order, so the published order matches the source.
   */
  private void addNPChannels2RSSChannels(List<NPChannelInfo> npChannels,
      List<RssChannelInfo> rssChannels) {
    Iterator<NPChannelInfo> iterator = npChannels.iterator();
    while (iterator.hasNext()) {
      NPChannelInfo npChannelInfo = iterator.next();
      rssChannels.add(ClassBridge.NPChannelInfo2RssChannelInfo(npChannelInfo));
    }
  }

  public SqliteCollectionsDao getCollectionsDao() {
    return collectionsDao;
  }

  public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
    this.collectionsDao = collectionsDao;
  }

  public Handler getLoadHandler() {
    return loadHandler;
  }

  public void setLoadHandler(Handler loadHandler) {
    this.loadHandler = loadHandler;
  }

}
