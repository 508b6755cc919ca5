/*
 * Tests the newspaper, audio and video shelves against a server whose cloud subscriptions per user
 * are held in RssApi, which can be switched down, while StubServer.log records every request the
 * app sends. A test logs in through the library page and lets a shelf sync with the server. It
 * then drives the shelf with clicks and synthetic drag gestures and checks the grid titles, the
 * local collections table and the server's subscription set. Syncing runs in the background, so
 * checks poll with Host.waitFor. RssApi.down is reset in a finally block each time it is set, so a
 * failing step leaves the server up.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.GarteTorMainActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.video.MediaHost;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.document.RssActionHistory;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.ui.contentcenter.ContentCenterAudioActivity;
import com.gartetor.ui.contentcenter.ContentCenterNPTabActivity;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivity;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.gartetor.ui.contentcenter.NPSubscriptionActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.ui.rss.RssHost;
import com.gartetor.ui.rss.RssJobsTest;
import com.gartetor.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.RssApi;
import stub.StubServer;

/**
 * 我的报纸：按 manifest 的入口打开；云端订阅同步到书架；经报纸订阅页(封面扇、地区、搜索)添加；拖动排序；删除；服务器不可用时的首次同步。
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySubscriptionJobsTest {

	static List<String> titles(GridView grid) {
		List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			RssChannelInfo c = (RssChannelInfo) grid.getAdapter().getItem(i);
			// A null item is the trailing add cover, listed as "+".
			titles.add(c == null ? "+" : c.getChannel());
		}
		return titles;
	}

	static void waitShelf(final GridView grid, final String... names) {
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				// Passes once every named title is on the grid, in any order and among others.
				return titles(grid).containsAll(java.util.Arrays.asList(names));
			}
		});
	}

	static void touch(View v, int action, View at) {
		// Left and top are relative to the parent, so this is the centre of the target view in the
		// grid's coordinates.
		int[] xy = { at.getLeft() + at.getWidth() / 2, at.getTop() + at.getHeight() / 2 };
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Drags the cover at one position of the shelf onto another: press and hold, move, let go. */
	static void drag(GridView grid, int from, int to) {
		// Child views are indexed from the first visible position, so adapter positions are
		// shifted to child indexes.
		View start = grid.getChildAt(from - grid.getFirstVisiblePosition());
		View end = grid.getChildAt(to - grid.getFirstVisiblePosition());
		touch(grid, MotionEvent.ACTION_DOWN, start);
		// Holding past the long-press timeout puts the grid into drag mode before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		touch(grid, MotionEvent.ACTION_MOVE, end);
		touch(grid, MotionEvent.ACTION_UP, end);
		Host.idle();
	}

	static String cloud(String user) {
		Map<String, Map<String, String>> mine = RssApi.subscriptions.get(user);
		// Keys appear as the server records them, such as np:np1001; a user with no entry gives
		// "{}", which contains no key.
		return mine == null ? "{}" : mine.keySet().toString();
	}

	/** The ids the app asked the server to subscribe to since the log held that many requests. */
	static List<String> subscribeRequests(int since) {
		// The log is copied before slicing, so requests added meanwhile don't disturb the loop;
		// since is a log size taken earlier.
		List<StubServer.Request> log = new java.util.ArrayList<StubServer.Request>(StubServer.log);
		List<String> ids = new java.util.ArrayList<String>();
		for (StubServer.Request r : log.subList(since, log.size())) {
			if (r.path.endsWith("addScribe.jspx")) {
				ids.add(r.param("uuid"));
			}
		}
		return ids;
	}

	/** My newspapers: cloud sync, add through the newspaper page's search, reorder by drag, delete. */
	@Test
	public void myNewspapersSyncAddReorderDelete() throws Exception {
		final Application app = Host.prepare();
		YuTuMainActivity main = RssHost.startApp();
		RssHost.loginFromLibraryPage(main, "示例馆一", "reader01", "pass01");
		// subscribed earlier on another phone: the server has it, this phone not yet
		assertEquals(1, new org.json.JSONObject(NetUtil.getString(String.format(WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION, "np", "np1001")))
				.getInt("result"));

		MyNewspapers shelf = Robolectric.buildActivity(MyNewspapers.class, new Intent(app, MyNewspapers.class)).setup().get();
		final GridView grid = (GridView) shelf.findViewById(R.id.gvNewspaper);
		waitShelf(grid, "北京日报");
		System.out.println("我的报纸: " + Host.texts(shelf) + " " + titles(grid));
		assertEquals("+", titles(grid).get(titles(grid).size() - 1));
		Host.screenshot(shelf, "shelves-shelf");

		// add: the "+" cover opens the newspaper page; search a name; subscribe to a result
		grid.getChildAt(grid.getAdapter().getCount() - 1).performClick();
		NPSubscriptionActivity add = Host.startNext(NPSubscriptionActivity.class);
		// its covers move on a timer of real time; the host's clock stands still between steps, so a move would never end
		((java.util.Timer) MediaHost.field(add.getSupportFragmentManager().findFragmentById(R.id.frangment_npcoverflow), "timerFlowCover")).cancel();
		Host.waitText(15, add, "全国");
		System.out.println("报纸: " + Host.texts(add));
		Host.screenshot(add, "shelves-add");
		add.findViewById(R.id.btnSearch).performClick();
		ContentSearchActivity search = Host.startNext(ContentSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("重庆");
		search.findViewById(R.id.btnSearch).performClick();
		NPCommonListFragmentActivity results = Host.startNext(NPCommonListFragmentActivity.class);
		final ListView lv = (ListView) results.findViewById(android.R.id.list);
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				// Footer rows are subtracted, so the wait ends at exactly three result rows.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 3;
			}
		});
		System.out.println("搜索结果: " + Host.texts(results));
		assertTrue(Host.texts(results).containsAll(java.util.Arrays.asList("搜索结果", "重庆日报", "重庆晨报", "重庆商报")));
		Host.screenshot(results, "shelves-search");
		// The subscribe button sits inside the row view, so the first row is built from the
		// adapter in order to click it.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ibtnRssChannelAdd).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return cloud("9694/reader01").contains("np:np3001");
			}
		});
		results.finish();
		search.finish();
		add.finish();

		// back on the shelf (resumed): both papers, then "+"
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(shelf, "onResume");
		waitShelf(grid, "北京日报", "重庆日报");
		Host.idle();
		System.out.println("我的报纸: " + titles(grid));
		assertEquals(java.util.Arrays.asList("北京日报", "重庆日报", "+"), titles(grid));

		// reorder: drag 重庆日报 onto the first place; the order is kept
		drag(grid, 1, 0);
		assertEquals(java.util.Arrays.asList("重庆日报", "北京日报", "+"), titles(grid));
		SqliteCollectionsDao dao = SqliteCollectionsDao.getInstance(app);
		// The stored order follows the drag, with np3001 now first.
		List<RssCollectionsInfo> saved = dao.getByTypeAndOwner(new int[] { 2 }, 9694, "reader01");
		assertEquals("np3001", saved.get(0).getSiteId());
		assertEquals("np1001", saved.get(1).getSiteId());
		Host.screenshot(shelf, "shelves-edit");

		// delete: (the drag put the shelf in edit mode) select 北京日报, delete; the server forgets it too
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.btnRight2).getVisibility());
		// In edit mode a click selects a cover instead of opening it, and the delete button shows
		// the count selected.
		grid.getChildAt(1).performClick();
		System.out.println("edit: " + Host.texts(shelf));
		assertTrue(Host.texts(shelf).contains("删除(1)"));
		shelf.findViewById(R.id.btnRight2).performClick();
		Host.idle();
		assertEquals(java.util.Arrays.asList("重庆日报", "+"), titles(grid));
		// The local row is gone at once; removal on the server runs in the background, hence the
		// wait.
		assertNull(dao.getSiteInfo("np1001", 9694, "reader01"));
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !cloud("9694/reader01").contains("np:np1001");
			}
		});
		assertTrue(cloud("9694/reader01").contains("np:np3001"));

		// a cover opens the paper's articles
		assertFalse(shelf.findViewById(R.id.btnRight2).getVisibility() == View.VISIBLE);
		grid.getChildAt(0).performClick();
		RssChannelContentActivity paper = Host.startNext(RssChannelContentActivity.class);
		Host.waitText(10, paper, "重庆日报：文化活动报道之1");
	}

	/** My audios (a guest's empty shelf gets the server's presets) and my videos open by their intents; their add pages; the newspaper tabs. */
	@Test
	public void audioAndVideoShelvesAndNewspaperTabs() {
		final Application app = Host.prepare();
		RssHost.startApp();
		MyAudios audios = Robolectric.buildActivity(MyAudios.class, new Intent(app, MyAudios.class)).setup().get();
		// A guest's empty shelf receives the server's preset audios, so both titles appear without
		// adding any.
		waitShelf((GridView) audios.findViewById(R.id.gvAudio), "红楼梦选读", "唐诗三百首");
		System.out.println("我的有声读物: " + Host.texts(audios));
		assertTrue(Host.texts(audios).containsAll(java.util.Arrays.asList("我的有声读物", "添加", "共12集")));
		Host.screenshot(audios, "shelves-audios");
		audios.findViewById(R.id.btnSubmit).performClick();
		ContentCenterAudioActivity addAudio = Host.startNext(ContentCenterAudioActivity.class);
		Host.waitText(10, addAudio, "三国演义选读");
		System.out.println("有声读物: " + Host.texts(addAudio));
		assertTrue(Host.texts(addAudio).containsAll(java.util.Arrays.asList("古典文学", "诗词曲赋", "红楼梦选读")));

		MyVideos videos = Robolectric.buildActivity(MyVideos.class, new Intent(app, MyVideos.class)).setup().get();
		GridView videoGrid = (GridView) videos.findViewById(R.id.gvVideo);
		waitShelf(videoGrid, "+");
		videoGrid.getChildAt(videoGrid.getAdapter().getCount() - 1).performClick();
		final ContentCenterVideoActivity addVideo = Host.startNext(ContentCenterVideoActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The page counts as loaded once it shows more than three texts.
				return Host.texts(addVideo).size() > 3;
			}
		});
		System.out.println("视频: " + Host.texts(addVideo));
		assertTrue(Host.texts(addVideo).containsAll(java.util.Arrays.asList("视频", "名家讲坛", "科普视频")));
		Host.screenshot(addVideo, "shelves-add-video");

		ContentCenterNPTabActivity tabs = Robolectric.buildActivity(ContentCenterNPTabActivity.class,
				new Intent(app, ContentCenterNPTabActivity.class)).setup().get();
		Host.waitText(10, tabs, "全国");
		System.out.println("报纸: " + Host.texts(tabs));
		assertTrue(Host.texts(tabs).containsAll(java.util.Arrays.asList("全部", "地区", "热门", "北京日报")));
		Host.screenshot(tabs, "shelves-np-tabs");
	}

	/** A paper deleted while the server is down stays off the shelf when it syncs again, and the server then forgets it. */
	@Test
	public void aPaperDeletedWhileTheServerIsDownStaysDeleted() throws Exception {
		final Application app = Host.prepare();
		YuTuMainActivity main = RssHost.startApp();
		RssHost.loginFromLibraryPage(main, "示例馆二", "reader02", "pass02");
		NetUtil.getString(String.format(WebInterfaces.NORMAL_CLOUD_ADD_SUBSCRIPTION, "np", "np1001"));
		MyNewspapers shelf = Robolectric.buildActivity(MyNewspapers.class, new Intent(app, MyNewspapers.class)).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gvNewspaper);
		waitShelf(grid, "北京日报");
		Host.idle();
		RssApi.down = true;
		try {
			// Dragging the only cover onto itself enters edit mode without moving anything, so the
			// cover can be selected and deleted while the server is down.
			drag(grid, 0, 0);
			grid.getChildAt(0).performClick();
			shelf.findViewById(R.id.btnRight2).performClick();
			Host.idle();
			assertFalse(titles(grid).contains("北京日报"));
		} finally {
			RssApi.down = false;
		}
		shelf.finish();
		// A new shelf syncs with the server back up: the deletion made offline reaches the server,
		// and the paper the server still held is not brought back.
		MyNewspapers again = Robolectric.buildActivity(MyNewspapers.class, new Intent(app, MyNewspapers.class)).setup().get();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !cloud("7313/reader02").contains("np:np1001");
			}
		});
		Host.idle();
		assertFalse(titles((GridView) again.findViewById(R.id.gvNewspaper)).contains("北京日报"));
	}

	/** The first sync, made while the server is down, keeps an upload waiting for each channel subscribed before it. */
	@Test
	public void firstSyncWhileServerDownKeepsEachSubscriptionToUpload() throws Exception {
		final Application app = Host.prepare();
		YuTuMainActivity main = RssHost.startApp();
		RssHost.loginFromLibraryPage(main, "示例馆三", "reader03", "pass03");
		GarteTorMainActivity hub = RssJobsTest.openHub(main);
		for (String name : new String[] { "时事要闻", "国际观察" }) {
			RssChannelContentActivity channel = RssJobsTest.openChannel(hub, 0, name);
			channel.findViewById(R.id.btnRssChannelArticlesSubscribe).performClick();
			Host.waitText(10, channel, "已订阅");
			channel.finish();
		}
		final SqliteRssActionHistoryDao histories = SqliteRssActionHistoryDao.getInstance(app);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// Both subscriptions have reached the server, and no upload is waiting for this
				// user.
				return cloud("4152/reader03").equals("[rss:rss-news-1, rss:rss-news-2]") && histories.get("reader03", 0).isEmpty();
			}
		});
		// a channel's page does not sync; My newspapers does, here for the first time, with the server down
		final int sent = StubServer.log.size();
		RssApi.down = true;
		try {
			Robolectric.buildActivity(MyNewspapers.class, new Intent(app, MyNewspapers.class)).setup();
			Host.waitFor(15, new Callable<Boolean>() {
				public Boolean call() {
					// The sync tries to subscribe both channels while the server is down; those
					// requests are found in the log after the mark.
					return subscribeRequests(sent).containsAll(java.util.Arrays.asList("rss-news-1", "rss-news-2"));
				}
			});
		} finally {
			RssApi.down = false;
		}
		// each waits in its own row, to be uploaded by a later sync
		List<String> pending = new java.util.ArrayList<String>();
		// After the failed uploads each uuid has its own pending row, in the order the channels
		// were subscribed.
		for (RssActionHistory h : histories.get("reader03", 0)) {
			pending.add(h.getUuid());
		}
		assertEquals(java.util.Arrays.asList("rss-news-1", "rss-news-2"), pending);
	}
}
