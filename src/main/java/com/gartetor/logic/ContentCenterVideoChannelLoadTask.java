/*
 * Fetches a video channel list from a URL with JsonParser, converts each entry to an RSS channel,
 * and sets each one's add state by looking it up in the collections DAO under the logged-in user
 * and school. Each channel is published on its own, and onProgressUpdate forwards it to the
 * listener's onUpdateProgress. The parsed page info then goes to the listener's onPostExecute. The
 * listener and DAO are optional and are set through setters before the task runs.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.VideoChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContentCenterVideoChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	private Context context;
	private AsyncTaskListener asyncTaskListener;
	private RssPageInfo pageInfo;
	private SqliteCollectionsDao collectionsDao;

	public ContentCenterVideoChannelLoadTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		
		List<RssChannelInfo> rssChannelList = new ArrayList<RssChannelInfo>();
		List<VideoChannelInfo> videoChannelList = new ArrayList<VideoChannelInfo>();
		// JsonParser fills videoChannelList in place and returns the page info; a null return
		// means the fetch or parse failed, so nothing is published and the listener later receives
		// null.
		pageInfo = JsonParser.getVideoChannelList(url, videoChannelList);
		
		if(pageInfo == null) {
			return false;
		}

		// The per-page size is fixed at 20, replacing whatever the parser set.
		pageInfo.setNumPerPage(20);
		
		addVideoChannels2RSSChannels(videoChannelList, rssChannelList);
		if (rssChannelList.size() > 0) {
			// Username and school ID are read once, outside the loop, and paired with each
			// channel's UUID as the lookup key.
			String username = SaveLoginInfo.getUsername(context);
			int schoolId = SaveLoginInfo.getSchoolId(context);

			for (RssChannelInfo channelInfo : rssChannelList) {
				// Without a DAO the add state is left as ClassBridge produced it.
				if (this.collectionsDao != null) {
					RssCollectionsInfo collection = this.collectionsDao
							.getSiteInfo(channelInfo.getUuid(), schoolId, username);
					// 2 marks a channel already in the user's collections; 0 marks one that is
					// not.
					if (collection != null)
						channelInfo.setAddState(2);
					else
						channelInfo.setAddState(0);
				}
				publishProgress(channelInfo);
			}
		}

		return true;
	}
	
	/**
	 * Appends one converted channel per video channel, in the same order.
	 */
	private void addVideoChannels2RSSChannels(List<VideoChannelInfo> videoChannelList, List<RssChannelInfo> rssChannelList) {
		
		for (Iterator<VideoChannelInfo> iterator = videoChannelList.iterator(); iterator.hasNext();) {
			VideoChannelInfo videoChannelInfo = iterator.next();
			rssChannelList.add(ClassBridge.VideoChannelInfo2RssChannelInfo(videoChannelInfo));
		}
		
	}

	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
		if (!isCancelled() && this.asyncTaskListener != null)
			this.asyncTaskListener.onUpdateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The listener gets pageInfo rather than the Boolean result, so a failed load shows up as
		// a null argument.
		if (this.asyncTaskListener != null)
			this.asyncTaskListener.onPostExecute(pageInfo);
		// Clearing both references drops the listener and context once delivery is done.
		this.asyncTaskListener = null;
		this.context = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
}
