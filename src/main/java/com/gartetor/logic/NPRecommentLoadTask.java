/*
 * Fetches recommended channels from the source in params[0], tags each with resource type 2 and
 * publishes them to the listener one by one. The result is true only when at least one channel was
 * parsed. The listener is dropped after onPostExecute so a finished task keeps no reference to it.
 */
package com.gartetor.logic;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NPRecommentLoadTask extends
        MyAsyncTask<String, RssChannelInfo, Boolean> {

  private AsyncTaskListener asyncTaskListener;

  public NPRecommentLoadTask(AsyncTaskListener asyncTaskListener) {
    super();

    this.asyncTaskListener = asyncTaskListener;
  }

  @Override
  protected void onPreExecute() {
    if (asyncTaskListener != null)
      asyncTaskListener.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(String... params) {

    List<RssChannelInfo> rssNpList = new ArrayList<RssChannelInfo>();

    JsonParser.getRecommentNp(params[0], rssNpList);

    if (rssNpList.size() > 0) {
      for (RssChannelInfo channelInfo : rssNpList) {
        // Type 2 is the value RSSDetailInfoLoadTask checks to choose JsonParser.loadNp over
        // loadRss when an item has no link.
        channelInfo.setResourceType(2);

        publishProgress(channelInfo);
      }

      return true;
    }

    return false;
  }

  @Override
  protected void onProgressUpdate(RssChannelInfo... values) {
    // Progress that arrives after cancellation is discarded rather than passed to the listener.
    if (isCancelled()) {
      return;
    }

    if (asyncTaskListener != null)
      asyncTaskListener.onUpdateProgress(values[0]);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);

    if (asyncTaskListener != null)
      asyncTaskListener.onPostExecute(result);

    // The reference is released after the single delivery, so a later setAsyncTaskListener is
    // needed before any reuse.
    asyncTaskListener = null;
  }

  @Override
  public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
    this.asyncTaskListener = asyncTaskListener;
  }

}
