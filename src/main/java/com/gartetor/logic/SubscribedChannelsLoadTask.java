/*
 * Loads the user's subscribed channels from the local collections database and publishes them one
 * at a time to the listener. The first parameter selects a resource type. For the default type 5,
 * stored fixed collections are deleted and the guest's or user's collections are read by school
 * id. Fixed channels parsed from a raw resource are then merged in by their order value. Any other
 * type simply queries by type. When such a query returns an empty list for a guest, a preset list
 * is fetched, stored and published. Each run also attempts a one-time copy of site cover images,
 * guarded by a flag in RssSharedData. setCollectionsDao must be called before execute.
 */
package com.gartetor.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.elnoren.core.util.StringUtil;
import com.elnoren.bookshelf.imports.FileManager;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class SubscribedChannelsLoadTask extends MyAsyncTask<String, RssCollectionsInfo, Boolean> {
	private static final String TAG = SubscribedChannelsLoadTask.class.getSimpleName();
	protected Context context;
	protected AsyncTaskListener asyncTaskListener;
	protected SqliteCollectionsDao collectionsDao;
	private boolean isShowFavorite = false;

	public SubscribedChannelsLoadTask(Context context) {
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
		String type = params[0];
		// Type 5 is used when the parameter is empty. A non-numeric parameter makes
		// Integer.valueOf throw.
		int resourceType = 5;
		if (!StringUtil.isEmpty(type)) {
			resourceType = Integer.valueOf(type);
		}

		String username = SaveLoginInfo.getUsername(context);
		int schoolid = SaveLoginInfo.getSchoolId(context);
		List<RssCollectionsInfo> collections = null;
		if (resourceType == 5) {
			collectionsDao.deleteFixedCollections();
			// An empty username or "guest" is treated as a guest, whose collections are looked up
			// by school id alone.
			if (username.equals("") || username.equals("guest")) {
				collections = collectionsDao.getGuestCollections(schoolid);
			} else {
				collections = collectionsDao.getByOwner(schoolid, username);
			}
			// With nothing stored, the fixed channels are saved and become the whole list.
			// Otherwise only the missing ones are merged in.
			if (collections == null || collections.size() == 0) {
				collections = getFixedChannels(schoolid, username);
			} else {
				checkFixedChannels(schoolid, username, collections);
			}
		} else {
			if (username.equals("") || username.equals("guest")) {
				collections = collectionsDao.getGuestCollectionsByType(new int[] { resourceType }, schoolid);
			} else {
				collections = collectionsDao.getByTypeAndOwner(new int[] { resourceType }, schoolid, username);
			}
		}

		if (collections != null) {
			if (collections.size() > 0) {
				for (RssCollectionsInfo collectionInfo : collections) {
					if (!this.isCancelled()) {
						// For type 5, only entries whose own type is 15, 0, 5, 17, 16 or 10 are
						// published. Any other requested type publishes every entry. Cancellation
						// stops the loop at the next entry.
						if (resourceType != 5
								|| collectionInfo.getResourceType() == 15
								|| collectionInfo.getResourceType() == 0
								|| collectionInfo.getResourceType() == 5
								|| collectionInfo.getResourceType() == 17
								|| collectionInfo.getResourceType() == 16
								|| collectionInfo.getResourceType() == 10) {
							publishProgress(collectionInfo);
						}
					} else {
						break;
					}
				}
			} else // 当没数据 进行预填充
			{
				// Prefill applies only to guests. Type 4 fetches the preset audio list and type 2
				// fetches the list at RSS_NP_PRE_URL.
				if (username.equals("") || username.equals("guest")) {
					if (resourceType == 4) {
						collections = JsonParser.getPreAudioList(WebInterfaces.AUDIO_PRE_RSS);
					} else if (resourceType == 2) {
						collections = JsonParser.getPreNpList(WebInterfaces.RSS_NP_PRE_URL);
					}
					for (RssCollectionsInfo rssCollectionsInfo : collections) {
						addPreSubscription(rssCollectionsInfo);
						publishProgress(rssCollectionsInfo);
					}
				}
			}
			// Only the list is emptied. The objects already handed to the listener are untouched.
			collections.clear();
		}
		backUpAllSiteCover();
		// The result is always false, whichever branch ran.
		return false;
	}

	/**
	 * 添加预填充数据
	 * 
	 * @param rssCollectionsInfo
	 */
	protected void addPreSubscription(RssCollectionsInfo rssCollectionsInfo) {
		// Stamps the entry with today's date as "yyyy-MM-dd", the current time in milliseconds and
		// an offline flag of 0. It also sets the school id and owner from the saved login, then
		// upserts the entry.
		long mDate = System.currentTimeMillis();
		Date date = new Date(mDate);
		rssCollectionsInfo.setDate(DateFormat.format("yyyy-MM-dd", date).toString());
		rssCollectionsInfo.setLastUpdate(mDate);
		rssCollectionsInfo.setReadOffline(0);
		String username = SaveLoginInfo.getUsername(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		rssCollectionsInfo.setSchoolId(schoolId);
		rssCollectionsInfo.setOwner(username);
		collectionsDao.insertOrUpdate(rssCollectionsInfo);
	}

	protected void backUpAllSiteCover() {
		boolean isSiteCoversMoveToNewFolder = RssSharedData.isSiteCoversMoveToNewFolder(context);
		// The copy runs once. The flag is saved only when getAll returns a list, so a null result
		// makes the next run try again.
		if (!isSiteCoversMoveToNewFolder) {
			List<RssCollectionsInfo> collections = collectionsDao.getAll();
			L.i(TAG, "backUpAllSiteCover start");
			if (collections != null) {
				for (RssCollectionsInfo rssCollectionsInfo : collections) {
					backUpSiteCover(rssCollectionsInfo);
				}
				L.i(TAG, "backUpAllSiteCover finish");
				RssSharedData.saveSiteCoversMoveToNewFolder(context);
			} else {
				L.i(TAG, "backUpAllSiteCover failed, collections is null");
			}
		}
	}

	public static void backUpSiteCover(RssCollectionsInfo rssCollectionsInfo) {
		String siteId = rssCollectionsInfo.getSiteId();
		// Ids starting with "fixed_site_id" are skipped. An existing target cover is never
		// overwritten.
		if (siteId != null && !siteId.startsWith("fixed_site_id")) {
			File coverFileTo = new File(ResourcePathGenerator.getLocalSiteCoverPath(siteId));
			if (!coverFileTo.exists()) {
				String coverPathFrom = ResourcePathGenerator.getLocalImagePathById(siteId);
				File coverFileFrom = new File(coverPathFrom);
				if (coverFileFrom.exists()) {
					L.i(TAG, "back up site cover success! path from:" + coverPathFrom + ", to" + coverFileTo.getAbsolutePath());
					// Copies into the target's parent directory under the target's file name.
					FileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
				} else {
					L.i(TAG, "back up site cover failed! cover from not exist! path from:" + coverPathFrom);
				}
			} else {
				L.i(TAG, "back up site cover failed! cover to exist! path to:" + coverFileTo.getAbsolutePath());
			}
		} else {
			L.i(TAG, "fixed site or siteid null, do not backup");
		}
	}

	protected List<RssCollectionsInfo> getFixedChannels(int schoolId, String userName) {
		List<RssCollectionsInfo> fixedChannels = getFixedChannelsFromRaw(schoolId, userName);
		// Every fixed channel is upserted, so repeated runs update the same rows rather than
		// adding new ones.
		for (RssCollectionsInfo channel : fixedChannels) {
			if (collectionsDao != null) {
				collectionsDao.insertOrUpdate(channel);
			}
		}
		return fixedChannels;
	}

	/**
	 * 检查固定栏目，在云窗栏目中没有的栏目，便插入到指定的位置
	 * 
	 * @param schoolId
	 * @param userName
	 * @param collections
	 */
	protected void checkFixedChannels(int schoolId, String userName, List<RssCollectionsInfo> collections) {
		List<RssCollectionsInfo> fixedChannels = getFixedChannelsFromRaw(schoolId, userName);
		for (RssCollectionsInfo channel : fixedChannels) {
			// Only fixed channels whose site id is absent from the list are inserted, both into
			// the database and into the in-memory list.
			if (!isContainChannel(collections, channel.getSiteId(), channel.getSiteName())) {
				if (collectionsDao != null) {
					collectionsDao.insertOrUpdate(channel);
				}
				// The channel goes before the first entry with a greater order. For orders [1, 3,
				// 5] and a channel with order 3, the index passes 1 and 3, stops at 5 with a value
				// of 2, and the channel lands after the equal entry.
				int index = 0;
				for (RssCollectionsInfo collection : collections) {
					if (channel.getOrder() < collection.getOrder()) {
						break;
					}
					index++;
				}
				collections.add(index, channel);
			}
		}
	}

	/**
	 * Matches on site id only. On a match with a different non-null name, the stored entry takes
	 * the fixed channel's name and is updated.
	 */
	private boolean isContainChannel(List<RssCollectionsInfo> dst, String id, String siteName) {
		boolean result = false;
		for (RssCollectionsInfo c : dst) {
			if (id.equals(c.getSiteId())) {
				if (siteName != null && !siteName.equals(c.getSiteName())) {
					c.setSiteName(siteName);
					collectionsDao.update(c, c);
				}
				result = true;
				break;
			}
		}
		return result;
	}

	private List<RssCollectionsInfo> getFixedChannelsFromRaw(int schoolId, String userName) {
		InputStream is = context.getResources().openRawResource(R.raw.fixed_channels);
		String jsonStr = Utils.getStringFromInputStream(is);
		List<RssCollectionsInfo> fixedChannels = JsonParser.parseFixedChannels(jsonStr);
		return fixedChannels;
	}

	@Override
	protected void onProgressUpdate(RssCollectionsInfo... values) {
		if (!this.isCancelled()) {
			RssCollectionsInfo collection = values[0];
			if (asyncTaskListener != null) {
				asyncTaskListener.onUpdateProgress(collection);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Context and listener are cleared after delivery so the finished task retains neither.
		context = null;
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public boolean isShowFavorite() {
		return isShowFavorite;
	}

	public void setShowFavorite(boolean isShowFavorite) {
		this.isShowFavorite = isShowFavorite;
	}

}
