/*
 * Merges cloud subscriptions into the local collections table for one school and user. Each cloud
 * entry is converted to a collection, its site id is recorded, and it is inserted if the owner
 * lacks that site. With keepLocal false, local entries are deleted when the cloud lacks them, but
 * only if their resource type is in the listed set and their id doesn't start with fixed_site_id.
 * Any change stores the current time as the subscription version.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssCloudSubscriptionInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从云端取回用户的订阅并与本地订阅合并。
 * 参数：学校id，用户名，是否保留本地(true：只补上云端有而本地没有的；false：以云端为准，删除云端没有的本地订阅)
 * 结果：本地订阅是否有变化
 */
public class RssCloudUpdateSubscriptionTask extends MyAsyncTask<String, Void, Boolean> {

	private Context context;
	private SqliteCollectionsDao collectionsDao;

	public RssCloudUpdateSubscriptionTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] must be a decimal school id or parseInt throws; params[2] is true only for
		// "true" in any case.
		int schoolId = Integer.parseInt(params[0]);
		String username = params[1];
		boolean keepLocal = Boolean.parseBoolean(params[2]);
		if (collectionsDao == null) {
			return false;
		}
		List<RssCloudSubscriptionInfo> cloudList = new ArrayList<RssCloudSubscriptionInfo>();
		// Any status other than 1 ends the task before any change is made, so a failed fetch never
		// deletes local subscriptions.
		if (JsonParser.getCloudSubscriptions(WebInterfaces.RSS_CLOUD_UPDATE_SUBSCRIPTION, cloudList) != 1) {
			return false;
		}
		boolean changed = false;
		Set<String> cloudIds = new HashSet<String>();
		for (RssCloudSubscriptionInfo cloud : cloudList) {
			RssCollectionsInfo collection = ClassBridge.RssCloudSubscriptionInfo2RssCollectionsInfo(cloud);
			// Entries without a site id are skipped: they are neither inserted nor counted as
			// present in the cloud.
			if (collection.getSiteId() == null) {
				continue;
			}
			cloudIds.add(collection.getSiteId());
			if (collectionsDao.getSiteInfo(collection.getSiteId(), schoolId, username) == null) {
				collection.setCataId(cloud.getCataId());
				collection.setOwner(username);
				collection.setSchoolId(schoolId);
				collectionsDao.insert(collection);
				changed = true;
			}
		}
		if (!keepLocal) {
			List<RssCollectionsInfo> locals = collectionsDao.getByOwner(schoolId, username);
			for (RssCollectionsInfo local : locals) {
				int type = local.getResourceType();
				// Local entries whose type falls outside this set, and ids starting with
				// fixed_site_id, are never removed here, even when the cloud lacks them.
				boolean cloudType = type == 2 || type == 3 || type == 4 || type == 5 || type == 16 || type == 17;
				if (cloudType && !local.getSiteId().startsWith("fixed_site_id") && !cloudIds.contains(local.getSiteId())) {
					collectionsDao.delete(local.getSiteId(), schoolId, username);
					changed = true;
				}
			}
		}
		if (changed) {
			RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
		}
		return changed;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
		// Drops the context reference once the result has been delivered.
		context = null;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
}
