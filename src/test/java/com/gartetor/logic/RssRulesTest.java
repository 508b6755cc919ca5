/*
 * Exercises the rules behind the newspaper and RSS features. It checks server paging through
 * JsonParser, the offline paging of a channel cache through ChannelContentLoadLocalTask, and
 * per-owner favourites in SqliteFavoriteDao. It also covers how the channel article screen behaves
 * when the stub server is switched off through the static RssApi.down flag. Each test that sets
 * the flag clears it in a finally block, so a failed wait cannot leave the server down for later
 * steps.
 */
package com.gartetor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.NPChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.ui.rss.RssJobsTest;
import com.gartetor.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.RssApi;

/** The rules the newspaper/RSS jobs rest on: paging, favourites per owner, the cache. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssRulesTest {

	/** Pages of the server's lists (as the lists ask for them) and of the offline cache. */
	@Test
	public void pagingOnlineAndFromTheCache() {
		Application app = Host.prepare();
		List<NPChannelInfo> papers = new ArrayList<NPChannelInfo>();
		// Page 2 of the paper list holds 6 papers and reports 2 pages in total; asking for page 3,
		// past the end, adds nothing to the list.
		RssPageInfo page = JsonParser.getNPChannelPageList(String.format(WebInterfaces.RESOURCE_NP_LOCATION, 5, 2), papers);
		assertEquals(2, page.getTotalPage());
		assertEquals(6, papers.size());
		assertEquals("全国行业报25", papers.get(0).getNpName());
		papers.clear();
		JsonParser.getNPChannelPageList(String.format(WebInterfaces.RESOURCE_NP_LOCATION, 5, 3), papers);
		assertEquals(0, papers.size());
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		// Page 3 of this channel starts at item 041 and holds 5 items, which fits 20 items a page
		// for pages 1 and 2 and 45 items in all.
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
			// The zero-padded day keeps the string order of the dates the same as their day order.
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
			// Items arrive one at a time through onUpdateProgress, and the page info comes last
			// through onPostExecute, so a non-null info means the page is complete.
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
			// 25 rows at 20 a page give 20 rows on page 1, 5 on page 2, and 2 pages in total.
			assertEquals(p == 1 ? 20 : 5, onPage.size());
			got.addAll(onPage);
		}
		// Newest first across both pages: c25 opens page 1 and c1 ends page 2.
		assertEquals("c25", got.get(0));
		assertEquals("c1", got.get(24));
	}

	/** Favourites are kept per owner: another user (or the guest) neither sees nor removes them; adding twice keeps one. */
	@Test
	public void favouritesBelongToTheirOwner() {
		Application app = Host.prepare();
		SqliteFavoriteDao mine = SqliteFavoriteDao.getInstance(app, "reader 甲");
		SqliteFavoriteDao other = SqliteFavoriteDao.getInstance(app, "reader乙");
		SqliteFavoriteDao guest = SqliteFavoriteDao.getInstance(app, "guest");
		// Removes any leftover row so the count below starts from zero.
		mine.delete("fav-1");
		RssFavoriteInfo f = new RssFavoriteInfo();
		f.setNewsId("fav-1");
		f.setTitle("收藏的文章");
		f.setArticle("<p>正文</p>");
		assertTrue(mine.insertOrUpdate(f));
		f.setTitle("收藏的文章(改)");
		// A second insert with the same news id replaces the row instead of adding one: the count
		// stays 1 and the changed title is the one read back.
		assertTrue(mine.insertOrUpdate(f));
		assertEquals(1, mine.getCount());
		assertEquals("收藏的文章(改)", mine.getFavoriteInfo("fav-1").getTitle());
		assertFalse(other.exist("fav-1"));
		assertFalse(guest.exist("fav-1"));
		// Deleting through another owner's DAO returns false and leaves this owner's row in place.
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
		// The channel's cache is emptied so the screen has nothing to fall back on while the
		// server is down.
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
			// The placeholder view becomes visible and shows the empty-list text.
			assertTrue(Host.texts(list).contains("暂无文章"));
		} finally {
			RssApi.down = false;
		}
		// the list is read while the server is up, an article is opened while it is down
		list = Robolectric.buildActivity(RssChannelContentActivity.class,
				new Intent(app, RssChannelContentActivity.class).putExtra("channelInfo", channel)).setup().get();
		ListView articles = (ListView) list.findViewById(R.id.lvRssChannelArticles);
		// The article list loads its 8 items with the server up; only then is the server turned
		// off for the article itself.
		RssJobsTest.waitCount(articles, 8);
		RssApi.down = true;
		final View failed;
		try {
			RssJobsTest.tapArticle(articles, 0);
			final RssChannelContentActivity l = list;
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					// The failure view may not be inflated yet, so it is looked up again on every
					// poll and a null counts as not yet.
					View v = l.findViewById(R.id.tvRssArticleFailed);
					return v != null && v.getVisibility() == View.VISIBLE;
				}
			});
			failed = list.findViewById(R.id.tvRssArticleFailed);
			assertTrue(Host.texts(list).contains("文章加载失败，点击重试"));
		} finally {
			RssApi.down = false;
		}
		// With the server back up, tapping the failure text reloads the article, and its HTML then
		// carries the channel name.
		failed.performClick();
		assertTrue(RssJobsTest.articleHtml(RssJobsTest.article(list, 0)).contains("文学天地"));
	}
}
