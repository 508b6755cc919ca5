package com.gartetor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.NPChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.ui.rss.RssHost;
import com.gartetor.ui.rss.RssJobsTest;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.RssApi;

/** The rules the newspaper/RSS jobs rest on: paging, subscriptions per user, favourites per owner, the cache, cloud sync. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssRulesTest {

	static RssCollectionsInfo paper(String id, String name, int school, String owner, int type) {
		RssCollectionsInfo c = new RssCollectionsInfo();
		c.setSiteId(id);
		c.setSiteName(name);
		c.setSchoolId(school);
		c.setOwner(owner);
		c.setResourceType(type);
		return c;
	}

	/** Runs a task of the app and returns what it handed its listener. */
	static Object run(com.gartetor.task.MyAsyncTask<String, ?, ?> task, String... params) {
		final Object[] result = { null, null };
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				result[0] = obj;
				result[1] = Boolean.TRUE;
			}
		});
		task.execute(params);
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return result[1] != null;
			}
		});
		return result[0];
	}

	/** Pages of the server's lists (as the lists ask for them) and of the offline cache. */
	@Test
	public void pagingOnlineAndFromTheCache() {
		Application app = Host.prepare();
		List<NPChannelInfo> papers = new ArrayList<NPChannelInfo>();
		RssPageInfo page = JsonParser.getNPChannelPageList(String.format(WebInterfaces.RESOURCE_NP_LOCATION, 5, 2), papers);
		assertEquals(2, page.getTotalPage());
		assertEquals(6, papers.size());
		assertEquals("全国行业报25", papers.get(0).getNpName());
		papers.clear();
		JsonParser.getNPChannelPageList(String.format(WebInterfaces.RESOURCE_NP_LOCATION, 5, 3), papers);
		assertEquals(0, papers.size());
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		page = JsonParser.getRssChannelItems(String.format(WebInterfaces.RSS_CHANNEL_URL, "rss-news-1", 3), items);
		assertEquals(3, page.getTotalPage());
		assertEquals(5, items.size());
		assertEquals("rss-news-1-041", items.get(0).getId());

		// the cache of a channel: 25 articles read back newest first, 20 a page
		SqliteSiteDao site = SqliteSiteDao.getInstance(app, "paging-cache");
		site.deleteAll();
		for (int i = 1; i <= 25; i++) {
			RssSiteInfo s = new RssSiteInfo();
			s.setId("c" + i);
			s.setTitle("第" + i + "篇");
			s.setPubData(String.format("2016-05-%02d", i));
			site.insertOrUpdate(s);
		}
		final List<String> got = new ArrayList<String>();
		for (int p = 1; p <= 2; p++) {
			ChannelContentLoadLocalTask local = new ChannelContentLoadLocalTask();
			local.setSiteDao(site);
			local.setPageNo(p);
			final List<String> onPage = new ArrayList<String>();
			final RssPageInfo[] info = new RssPageInfo[1];
			local.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				public void onUpdateProgress(Object obj) {
					onPage.add(((RssChannelItemInfo) obj).getId());
				}

				public void onPostExecute(Object obj) {
					info[0] = (RssPageInfo) obj;
				}
			});
			local.execute();
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return info[0] != null;
				}
			});
			assertEquals(2, info[0].getTotalPage());
			assertEquals(p == 1 ? 20 : 5, onPage.size());
			got.addAll(onPage);
		}
		assertEquals("c25", got.get(0));
		assertEquals("c1", got.get(24));
	}

	/** A subscription belongs to a library and a user; the paper lists mark only the current user's. */
	@Test
	public void subscriptionsArePerLibraryAndUser() {
		Application app = Host.prepare();
		SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(app);
		dao.delete("np3002", 9694, "ruleA");
		dao.insertOrUpdate(paper("np3002", "重庆晨报", 9694, "ruleA", 2));
		dao.insertOrUpdate(paper("rule-rss", "规则频道", 9694, "ruleA", 5));
		assertNotNull(dao.getSiteInfo("np3002", 9694, "ruleA"));
		assertNull(dao.getSiteInfo("np3002", 9694, "ruleB"));
		assertNull(dao.getSiteInfo("np3002", 7313, "ruleA"));
		assertNull(dao.getSiteInfo("np3002", 9694, "guest"));
		assertEquals(1, dao.getByTypeAndOwner(new int[] { 2 }, 9694, "ruleA").size());
		// guests are one owner whether saved as "guest", "" or nothing
		dao.insertOrUpdate(paper("rule-guest", "游客频道", 9694, "", 5));
		assertNotNull(dao.getSiteInfo("rule-guest", 9694, "guest"));
		assertNotNull(dao.getSiteInfo("rule-guest", 9694, null));
		// one user's delete leaves the others'
		dao.insertOrUpdate(paper("np3002", "重庆晨报", 9694, "ruleB", 2));
		assertTrue(dao.delete("np3002", 9694, "ruleB"));
		assertNotNull(dao.getSiteInfo("np3002", 9694, "ruleA"));

		// 重庆's paper list shows 重庆晨报 as subscribed to ruleA only
		SaveLoginInfo.saveUserInfo(app, "ruleA", "x", 571, 9694, 0L, "");
		assertEquals(2, addStateOf(app, dao, "np3002"));
		SaveLoginInfo.saveUserInfo(app, "ruleB", "x", 571, 9694, 0L, "");
		assertEquals(0, addStateOf(app, dao, "np3002"));
		SaveLoginInfo.saveUserInfo(app, "guest", "", 571, 9694, 0L, "");
	}

	static int addStateOf(Context context, SqliteCollectionsDao dao, String uuid) {
		final Object[] result = { null };
		NPHotRecommendAsyncTask task = new NPHotRecommendAsyncTask(context, new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				result[0] = obj;
			}
		});
		task.setCollectionsDao(dao);
		task.execute(String.format(WebInterfaces.RESOURCE_NP_LOCATION, 3, 1));
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		for (Object c : (List<?>) result[0]) {
			if (((RssChannelInfo) c).getUuid().equals(uuid)) {
				return ((RssChannelInfo) c).getAddState();
			}
		}
		throw new AssertionError(uuid + " not listed");
	}

	/** Favourites are kept per owner: another user (or the guest) neither sees nor removes them; adding twice keeps one. */
	@Test
	public void favouritesBelongToTheirOwner() {
		Application app = Host.prepare();
		SqliteFavoriteDao mine = SqliteFavoriteDao.getInstance(app, "reader 甲");
		SqliteFavoriteDao other = SqliteFavoriteDao.getInstance(app, "reader乙");
		SqliteFavoriteDao guest = SqliteFavoriteDao.getInstance(app, "guest");
		mine.delete("fav-1");
		RssFavoriteInfo f = new RssFavoriteInfo();
		f.setNewsId("fav-1");
		f.setTitle("收藏的文章");
		f.setArticle("<p>正文</p>");
		assertTrue(mine.insertOrUpdate(f));
		f.setTitle("收藏的文章(改)");
		assertTrue(mine.insertOrUpdate(f));
		assertEquals(1, mine.getCount());
		assertEquals("收藏的文章(改)", mine.getFavoriteInfo("fav-1").getTitle());
		assertFalse(other.exist("fav-1"));
		assertFalse(guest.exist("fav-1"));
		assertFalse(other.delete("fav-1"));
		assertTrue(mine.exist("fav-1"));
		assertTrue(mine.delete("fav-1"));
		assertFalse(mine.exist("fav-1"));
	}

	/** The server down and nothing cached: the article list says so; an article not cached offers a retry that works later. */
	@Test
	public void serverDownWithoutCacheShowsEmptyAndRetry() {
		Application app = Host.prepare();
		RssChannelInfo channel = new RssChannelInfo();
		channel.setUuid("rss-book-2");
		channel.setChannel("文学天地");
		channel.setResourceType(5);
		SqliteSiteDao.getInstance(app, "rss-book-2").deleteAll();
		RssApi.down = true;
		RssChannelContentActivity list;
		try {
			list = Robolectric.buildActivity(RssChannelContentActivity.class,
					new Intent(app, RssChannelContentActivity.class).putExtra("channelInfo", channel)).setup().get();
			final View empty = list.findViewById(R.id.tvRssChannelArticlesEmpty);
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return empty.getVisibility() == View.VISIBLE;
				}
			});
			assertTrue(Host.texts(list).contains("暂无文章"));
		} finally {
			RssApi.down = false;
		}
		// the list is read while the server is up, an article is opened while it is down
		list = Robolectric.buildActivity(RssChannelContentActivity.class,
				new Intent(app, RssChannelContentActivity.class).putExtra("channelInfo", channel)).setup().get();
		ListView articles = (ListView) list.findViewById(R.id.lvRssChannelArticles);
		RssJobsTest.waitCount(articles, 8);
		RssApi.down = true;
		final View failed;
		try {
			RssJobsTest.tapArticle(articles, 0);
			final RssChannelContentActivity l = list;
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					View v = l.findViewById(R.id.tvRssArticleFailed);
					return v != null && v.getVisibility() == View.VISIBLE;
				}
			});
			failed = list.findViewById(R.id.tvRssArticleFailed);
			assertTrue(Host.texts(list).contains("文章加载失败，点击重试"));
		} finally {
			RssApi.down = false;
		}
		failed.performClick();
		assertTrue(RssJobsTest.articleHtml(RssJobsTest.article(list, 0)).contains("文学天地"));
	}

	/**
	 * Cloud sync: merging the cloud list keeps or drops local-only papers as asked; actions made while the server is
	 * down stay queued and reach it at the next sync; a first sync uploads local papers as papers.
	 */
	@Test
	public void cloudSyncMergesAndQueues() {
		final Application app = Host.prepare();
		RssHost.loginFromLibraryPage(RssHost.startApp(), "示例馆二", "reader02", "pass02");
		final SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(app);
		for (String id : new String[] { "np2001", "np1002", "np2002" }) {
			dao.delete(id, 7313, "reader02");
		}
		dao.insertOrUpdate(paper("np2001", "解放日报", 7313, "reader02", 2));
		dao.insertOrUpdate(paper("np1002", "北京晚报", 7313, "reader02", 2));
		dao.insertOrUpdate(paper("fixed_site_id_my_newspaper", "我的报纸", 7313, "reader02", 2));
		NetUtil.getString(String.format(WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION, "np", "np2001"));
		NetUtil.getString(String.format(WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION, "np", "np2002"));

		// keep local: the cloud's paper is added, the local-only one stays
		RssCloudUpdateSubscriptionTask merge = new RssCloudUpdateSubscriptionTask(app);
		merge.setCollectionsDao(dao);
		assertEquals(Boolean.TRUE, run(merge, "7313", "reader02", "true"));
		assertNotNull(dao.getSiteInfo("np2002", 7313, "reader02"));
		assertEquals(2, dao.getSiteInfo("np2002", 7313, "reader02").getResourceType());
		assertNotNull(dao.getSiteInfo("np1002", 7313, "reader02"));
		// the cloud wins: the local-only paper goes, the fixed shelf entry stays
		merge = new RssCloudUpdateSubscriptionTask(app);
		merge.setCollectionsDao(dao);
		assertEquals(Boolean.TRUE, run(merge, "7313", "reader02", "false"));
		assertNull(dao.getSiteInfo("np1002", 7313, "reader02"));
		assertNotNull(dao.getSiteInfo("np2001", 7313, "reader02"));
		assertNotNull(dao.getSiteInfo("fixed_site_id_my_newspaper", 7313, "reader02"));

		// subscribing while the server is down: kept as a pending action, sent at the next sync
		final RssCloudService.RssCloudBinder[] binder = new RssCloudService.RssCloudBinder[1];
		app.bindService(new Intent(app, RssCloudService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = (RssCloudService.RssCloudBinder) service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Host.idle();
		final SqliteRssActionHistoryDao history = SqliteRssActionHistoryDao.getInstance(app);
		final int requests = stub.StubServer.log.size();
		RssApi.down = true;
		try {
			binder[0].addSubscription("-2", "np3002", "重庆晨报", 2);
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					for (int i = requests; i < stub.StubServer.log.size(); i++) {
						if (stub.StubServer.log.get(i).path.endsWith("/addScribe.jspx")) {
							return true;
						}
					}
					return false;
				}
			});
			RssHost.settle(300);
		} finally {
			RssApi.down = false;
		}
		assertEquals(1, history.get("reader02", 0).size());
		assertFalse(cloud().contains("np:np3002"));
		binder[0].updateSubscription();
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return cloud().contains("np:np3002") && history.get("reader02", 0).isEmpty();
			}
		});
		// the first sync of this user also uploaded the local papers, as papers
		assertTrue(cloud().contains("np:np2001"));
		assertFalse(cloud().contains("rss:np2001"));
		assertFalse(cloud().contains("fixed_site_id_my_newspaper"));
	}

	static String cloud() {
		java.util.Map<String, java.util.Map<String, String>> mine = RssApi.subscriptions.get("7313/reader02");
		return mine == null ? "" : mine.keySet().toString();
	}
}
