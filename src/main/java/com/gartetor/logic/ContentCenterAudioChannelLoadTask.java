/*
 * Loads one page of audio channels and converts each to the common channel model. Each channel is
 * marked as collected or not for the logged-in user and streamed to the listener one at a time.
 * The page info from the parser is what onPostExecute passes to the listener, and it is null when
 * parsing failed; the Boolean result is not forwarded.
 */
package com.gartetor.logic;

import android.content.Context;

import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 读取爱听书栏目
 *
 */
public class ContentCenterAudioChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	private AsyncTaskListener asyncTaskListener;
	private Context context;
	private SqliteCollectionsDao collectionsDao;

	private RssPageInfo pageInfo;

	/**
	 * The context is used in the background step to read the saved username and school id, and it
	 * is cleared in onPostExecute.
	 */
	public ContentCenterAudioChannelLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = true;
		String url = params[0];
		List<RssChannelInfo> rssChannelList = new ArrayList<RssChannelInfo>();
		List<AudioChannelInfo> audioChannelList = new ArrayList<AudioChannelInfo>();
		pageInfo = JsonParser.getAudioChannelList(url, audioChannelList);
		if (pageInfo == null) {
			success = false;
		} else {
			pageInfo.setNumPerPage(20); //每页的个数固定为20
			addAudioChannels2RSSChannels(audioChannelList, rssChannelList);
			if (rssChannelList.size() > 0) {
				Iterator<RssChannelInfo> iterator = rssChannelList.iterator();
				// Login details are read once per page, not per channel, because every lookup
				// below uses the same account pair.
				String userName = SaveLoginInfo.getUsername(context);
				int puid = SaveLoginInfo.getSchoolId(context);
				while (iterator.hasNext()) {
					RssChannelInfo channelInfo = iterator.next();
					// Without a collections DAO, the add state is left as the converter set it and
					// the channel is still published.
					if (collectionsDao != null) {
						RssCollectionsInfo collect = collectionsDao.getSiteInfo(channelInfo.getUuid(), puid, userName);
						if (collect != null) {
							channelInfo.setAddState(2); // 2为已添加，0为未添加
						} else {
							channelInfo.setAddState(0); // 2为已添加，0为未添加
						}
					}

					publishProgress(channelInfo);
				}
			}
		}
		return success;
	}

	/**
	 * Appends converted channels in source order, so the published order matches the server's
	 * order.
	 */
	private void addAudioChannels2RSSChannels(List<AudioChannelInfo> audioChannelList, List<RssChannelInfo> rssChannelList) {
		Iterator<AudioChannelInfo> iterator = audioChannelList.iterator();
		while (iterator.hasNext()) {
			AudioChannelInfo audioChannelInfo = iterator.next();
			RssChannelInfo rssChannelInfo = ClassBridge.AudioChannelInfo2RssChannelInfo(audioChannelInfo);
			rssChannelList.add(rssChannelInfo);
		}
	}

	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// 回调到主线程函数
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(pageInfo);
		}
		asyncTaskListener = null;
		context = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

}
