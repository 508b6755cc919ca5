/*
 * Records a subscription to a channel in the local collections store on a background thread.
 * doInBackground builds a new RssCollectionsInfo from the channel's id, name, URL and category. It
 * stamps the record with today's date, the current time and the logged-in user's name and school
 * id, then inserts or updates it through the DAO. The listener is notified afterwards, and the
 * context and listener are then released.
 */
package com.gartetor.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.Date;

public class AddSubscriptionTask extends MyAsyncTask<RssChannelInfo, Void, Void>{
	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;
	
	public AddSubscriptionTask(Context context,
			SqliteCollectionsDao collectionsDao) {
		this.context = context;
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Void doInBackground(RssChannelInfo... params) {
		// Only the first channel is used. A null channel or a null DAO skips the write, but the
		// task still completes.
		RssChannelInfo channelInfo = params[0];
		if(channelInfo == null){
			
		}else{
			if(collectionsDao == null){
				
			}else{
				String uuid = channelInfo.getUuid();
				String fileName = ResourcePathGenerator.getLocalImagePathById(uuid);
				RssCollectionsInfo collectionsInfo = new RssCollectionsInfo();
				collectionsInfo.setSiteId(channelInfo.getUuid());
				collectionsInfo.setSiteName(channelInfo.getChannel());
				collectionsInfo.setUrl(channelInfo.getUrl());
				collectionsInfo.setCataId(channelInfo.getCataId());
				// One clock reading feeds both fields, so the yyyy-MM-dd date and the millisecond
				// lastUpdate always describe the same moment.
				long millis = System.currentTimeMillis();
				Date curDate = new Date(millis);
				collectionsInfo.setDate(DateFormat.format("yyyy-MM-dd", curDate).toString());
				collectionsInfo.setLastUpdate(millis);
				collectionsInfo.setReadOffline(0);
				collectionsInfo.setResourceType(channelInfo.getResourceType());
				// The resource type picks the cover. Types 2 and 3 use the channel's image URL,
				// and type 3 also replaces the category id with the category name. Every other
				// type points at the local image path derived from the uuid.
				if(channelInfo.getResourceType() == 2){
					collectionsInfo.setCover(channelInfo.getImgUrl());
				}else if(channelInfo.getResourceType() == 3){
					collectionsInfo.setCataId(channelInfo.getCataName());
					collectionsInfo.setCover(channelInfo.getImgUrl());	
				}else{
					collectionsInfo.setCover(fileName);
				}
				
				if(channelInfo.getResourceType() == 4){
					collectionsInfo.setAudioEpisode(channelInfo.getEpisode());
				}
				
				String username = SaveLoginInfo.getUsername(context);
				int schoolId = SaveLoginInfo.getSchoolId(context);
				collectionsInfo.setOwner(username);
				collectionsInfo.setSchoolId(schoolId);
				collectionsDao.insertOrUpdate(collectionsInfo);
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		context = null;
		asyncTaskListener = null;
	}
	
	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
