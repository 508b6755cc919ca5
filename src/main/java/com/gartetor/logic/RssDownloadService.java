/*
 * Bound service that keeps an offline-reading list of subscriptions and, on one worker thread,
 * downloads the first page of each one with its article bodies into per-site cache tables. Clients
 * use RssDownloadBinder to rebuild or edit the list and DownloadTaskManager to walk it by index.
 * readOfflineList is shared between the UI and the worker, so every structural change and every
 * scan in this class locks on it, and removals shift the manager's index. Listener callbacks are
 * always posted to the main looper.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载服务：把标记为离线阅读的订阅(RSS频道、报纸)的最新文章连同正文下载到站点缓存表中，
 * 之后没有网络也能阅读。设置了"仅Wi-Fi下载"时，不在Wi-Fi下不下载。
 */
public class RssDownloadService extends Service {

	private static final String TAG = RssDownloadService.class.getSimpleName();

	private final RssDownloadBinder binder = new RssDownloadBinder();
	private final List<RssDownloadCollectionsInfo> readOfflineList = new ArrayList<RssDownloadCollectionsInfo>();
	private DownloadTaskManager downloadTaskManager;
	private UserSettingInfo userSettingInfo;
	private RssDownloadListener downloadListener;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is bound to the main looper so listener callbacks run on the UI thread while
		// downloads run on the worker.
		handler = new Handler(Looper.getMainLooper());
		downloadTaskManager = new DownloadTaskManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops the worker loop and marks unfinished items as canceled before the listener is
		// dropped.
		downloadTaskManager.stop();
		downloadListener = null;
		super.onDestroy();
	}

	/**
	 * 下载过程的回调，都在主线程中调用
	 */
	public interface RssDownloadListener {
		/** 设置了仅Wi-Fi下载，而当前不是Wi-Fi */
		void onWifiOnlyDownload();

		/** 离线列表有增减 */
		void onReadOfflineListChanged();

		/** 下载进度：第index项，名称，总进度(每项100) */
		void onDownloadProgress(int index, String name, int progress);

		/** 全部下载结束 */
		void onDownloadDone();
	}

	public class RssDownloadBinder extends Binder {

		/**
		 * 按订阅表重新生成离线列表(已在列表中的保留其进度)
		 */
		public void refreshOfflineList() {
			// The table is read before taking the lock. Only rows with readOffline 1, resource
			// type 5 or 2, and no fixed_site_id prefix are kept, and an existing entry with the
			// same site id is reused so its percent survives. Example: the list holds A at 40 and
			// the table has A and B, so the new list is A at 40 plus a fresh B.
			Context context = RssDownloadService.this;
			List<RssCollectionsInfo> collections = SqliteCollectionsDao.getInstance(context).getByOwner(
					SaveLoginInfo.getSchoolId(context), SaveLoginInfo.getUsername(context));
			synchronized (readOfflineList) {
				List<RssDownloadCollectionsInfo> newList = new ArrayList<RssDownloadCollectionsInfo>();
				for (RssCollectionsInfo c : collections) {
					if (c.getReadOffline() == 1 && !c.getSiteId().startsWith("fixed_site_id")
							&& (c.getResourceType() == 5 || c.getResourceType() == 2)) {
						RssDownloadCollectionsInfo old = find(c.getSiteId());
						newList.add(old != null ? old : new RssDownloadCollectionsInfo(c));
					}
				}
				readOfflineList.clear();
				readOfflineList.addAll(newList);
			}
		}

		public List<RssDownloadCollectionsInfo> getReadOfflineList() {
			return readOfflineList;
		}

		public DownloadTaskManager getDownloadTaskManager() {
			return downloadTaskManager;
		}

		public void setUserSettingInfo(UserSettingInfo info) {
			userSettingInfo = info;
		}

		public void setDownloadListener(RssDownloadListener listener) {
			downloadListener = listener;
		}

		public void addDownloadItem(RssDownloadCollectionsInfo item) {
			synchronized (readOfflineList) {
				// Duplicates are matched by site id, so adding the same subscription twice keeps a
				// single entry.
				if (find(item.getSiteId()) == null) {
					readOfflineList.add(item);
				}
			}
			notifyListChanged();
		}

		public void removeDownloadItem(RssDownloadCollectionsInfo item) {
			synchronized (readOfflineList) {
				RssDownloadCollectionsInfo old = find(item.getSiteId());
				if (old != null) {
					// The removed position is passed on so that a running download's index still
					// points just before the next item.
					int i = readOfflineList.indexOf(old);
					readOfflineList.remove(i);
					downloadTaskManager.onItemRemoved(i);
				}
			}
			notifyListChanged();
		}

		public void removeAllDownloadItems() {
			synchronized (readOfflineList) {
				readOfflineList.clear();
				downloadTaskManager.onItemRemoved(-1);
			}
			notifyListChanged();
		}
	}

	/**
	 * The caller must hold the readOfflineList lock. Returns the first entry whose site id is
	 * non-null and equal.
	 */
	private RssDownloadCollectionsInfo find(String siteId) {
		for (RssDownloadCollectionsInfo c : readOfflineList) {
			if (c.getSiteId() != null && c.getSiteId().equals(siteId)) {
				return c;
			}
		}
		return null;
	}

	private void notifyListChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadListener != null) {
					downloadListener.onReadOfflineListChanged();
				}
			}
		});
	}

	/**
	 * 依次下载离线列表中的各项
	 */
	public class DownloadTaskManager {

		private Context context;
		/**
		 * Position of the item last taken by downloadAll, or -1 before the first. The worker
		 * writes it and the UI reads it.
		 */
		private volatile int index = -1;
		private volatile boolean running;
		private volatile boolean canceled;
		private volatile boolean netReady = true;
		private volatile int downloadCount;
		private Thread thread;

		DownloadTaskManager(Context context) {
			this.context = context;
		}

		/** 重新开始：从第一项下载 */
		public void init() {
			index = -1;
			canceled = false;
			downloadCount = 0;
		}

		/** 把所有项置为等待下载 */
		public void resetDownloadList() {
			synchronized (readOfflineList) {
				for (RssDownloadCollectionsInfo c : readOfflineList) {
					c.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_WAITING);
				}
			}
		}

		/**
		 * Ignored while a run is active. If wifi-only is set and there is no Wi-Fi, it only sets
		 * netReady to false and posts onWifiOnlyDownload; otherwise it starts one worker thread.
		 */
		public void start() {
			if (running) {
				return;
			}
			// 以保存的设置为准：下载页拿到的设置可能是在离线设置页改动之前读的
			UserSettingInfo saved = SqliteUserSettingDao.getInstance(context).get(SaveLoginInfo.getUsername(context));
			if (saved != null) {
				userSettingInfo = saved;
			}
			boolean wifiOnly = userSettingInfo != null && userSettingInfo.getWifiOnly() == 1;
			if (wifiOnly && !NetUtil.chckWifiState(context)) {
				netReady = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloadListener != null) {
							downloadListener.onWifiOnlyDownload();
						}
					}
				});
				return;
			}
			netReady = true;
			canceled = false;
			running = true;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					downloadAll();
				}
			}, TAG);
			thread.start();
		}

		/** 取消下载，未完成的项标为已取消 */
		public void stop() {
			canceled = true;
			synchronized (readOfflineList) {
				for (RssDownloadCollectionsInfo c : readOfflineList) {
					// Finished items keep their 100, and every item below 100 is marked canceled.
					if (c.getPercent() < 100) {
						c.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_CANCELED);
					}
				}
			}
		}

		public boolean isCanceled() {
			return canceled;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isNetReady() {
			return netReady;
		}

		public void setNetReady(boolean netReady) {
			this.netReady = netReady;
		}

		/** 正在下载(或刚下载完)的项的序号，未开始为-1 */
		public int getIndex() {
			return index;
		}

		/** 已成功下载的项数 */
		public int getDownloadCount() {
			return downloadCount;
		}

		/** 总进度：已下完的项各计100，加上当前项的百分比 */
		public int getTotalItemProgress() {
			// Only positive percents count. Example: items at 100, 100 and 40 give 240 out of a
			// possible 300.
			synchronized (readOfflineList) {
				int total = 0;
				for (RssDownloadCollectionsInfo c : readOfflineList) {
					if (c.getPercent() > 0) {
						total += c.getPercent();
					}
				}
				return total;
			}
		}

		/** 列表中第i项被移除(-1为全部)：调整当前序号 */
		void onItemRemoved(int i) {
			// Example: index is 3 and item 1 is removed, so index becomes 2 and index+1 is still
			// the item that came next. Removing an item after the current one leaves index
			// unchanged.
			if (i < 0) {
				index = -1;
			} else if (i <= index) {
				index--;
			}
		}

		private void downloadAll() {
			while (!canceled) {
				RssDownloadCollectionsInfo item;
				synchronized (readOfflineList) {
					// The bound check and the increment happen under the lock, so a concurrent
					// removal can't push the index past the end.
					if (index + 1 >= readOfflineList.size()) {
						break;
					}
					index++;
					item = readOfflineList.get(index);
				}
				// Items already at 100 are skipped, so a restart after init does not download them
				// again.
				if (item.getPercent() == 100) {
					continue;
				}
				if (downloadItem(item)) {
					downloadCount++;
				} else if (!canceled) {
					item.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_FAILED);
				}
			}
			// running is cleared before onDownloadDone is posted, so the callback can call start
			// again.
			running = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (downloadListener != null) {
						downloadListener.onDownloadDone();
					}
				}
			});
		}

		/**
		 * 下载一个订阅的第一页文章及其正文到站点缓存表
		 */
		private boolean downloadItem(final RssDownloadCollectionsInfo collection) {
			String siteId = collection.getSiteId();
			boolean isNp = collection.getResourceType() == 2;
			List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
			if (isNp) {
				JsonParser.getNPChannelItems(String.format(WebInterfaces.RESOURCE_NP_LIST_URL,
						NetUtil.encodeParamter(siteId), 1, ""), items);
			} else {
				JsonParser.getRssChannelItems(String.format(WebInterfaces.RSS_CHANNEL_URL,
						NetUtil.encodeParamter(siteId), 1), items);
			}
			// An empty or failed fetch counts as a failed item and leaves the cache untouched.
			if (items.size() == 0) {
				return false;
			}
			SqliteSiteDao siteDao = SqliteSiteDao.getInstance(context, siteId);
			setProgress(collection, 0);
			for (int i = 0; i < items.size() && !canceled; i++) {
				RssChannelItemInfo item = items.get(i);
				item.setVersion(1);
				if (StringUtil.isEmpty(item.getChnlUuid())) {
					item.setChnlUuid(siteId);
				}
				if (StringUtil.isEmpty(item.getSource())) {
					item.setSource(collection.getSiteName());
				}
				RssSiteInfo site = isNp ? ClassBridge.RssChannelItemInfo2NPSiteInfo(item)
						: ClassBridge.RssChannelItemInfo2RssSiteInfo(item);
				RssSiteInfo old = siteDao.getSiteInfo(item.getId());
				// An article body already in the cache is reused, so only new articles cost a page
				// request.
				if (old != null && !StringUtil.isEmpty(old.getArticle())) {
					site.setArticle(old.getArticle());
					site.setArticleLink(old.getArticleLink());
				} else {
					String link = item.getLink();
					try {
						// When the item has no link, loadNp or loadRss may fill one in. If that
						// throws, the link stays empty and the entry is stored without a body.
						if (StringUtil.isEmpty(link) && (isNp ? JsonParser.loadNp(item) : JsonParser.loadRss(item))) {
							link = item.getLink();
						}
					} catch (Exception e) {
						L.e(TAG, "load article link failed: " + item.getId());
					}
					if (!StringUtil.isEmpty(link)) {
						site.setArticleLink(link);
						site.setArticle(NetUtil.getString(link));
					}
				}
				siteDao.insertOrUpdate(site);
				// Example: with 8 articles the progress after each insert is 12, 25, 37 and so on
				// up to 100, because the division rounds down.
				setProgress(collection, (i + 1) * 100 / items.size());
			}
			// A cancel partway through returns false, but the articles already inserted stay in
			// the cache.
			return !canceled;
		}

		private void setProgress(final RssDownloadCollectionsInfo collection, int percent) {
			collection.setPercent(percent);
			// The index and total are captured now because the worker keeps changing them before
			// the posted callback runs.
			final int i = index;
			final int total = getTotalItemProgress();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (downloadListener != null) {
						downloadListener.onDownloadProgress(i, collection.getSiteName(), total);
					}
				}
			});
		}
	}
}
