/*
 * Covers offline reading of a subscribed paper. The download test subscribes to 重庆日报 (np3001) only
 * when it is not already subscribed, then clears its offline flag and stored articles. It then
 * walks the download page and the offline settings under faked network states, and reads the paper
 * from the shelf both with no network and with the stub server down. network() swaps the
 * ConnectivityManager shadow's active network, and readFromShelf opens the shelf and returns the
 * second article's HTML through RssJobsTest's helpers. The second test runs the download page's
 * whole lifecycle in one go.
 */
package com.gartetor.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.GarteTorMainActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.ui.rss.RssHost;
import com.gartetor.ui.rss.RssJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import stub.RssApi;

/**
 * 离线阅读：离线设置里选一份订阅的报纸、仅Wi-Fi下载；下载页下载它；没有网络、服务器停了也能读。
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssDownloadJobsTest {

	/**
	 * A negative type sets no active network at all. Any other value is installed as a connected
	 * network of that ConnectivityManager type.
	 */
	static void network(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens 重庆日报 from my newspapers and reads its 2nd article; returns the article's html. */
	static String readFromShelf(Application app) {
		// Waits until the shelf shows more than one paper, then finds np3001 by its uuid. The
		// search assumes the paper is present on the shelf.
		MyNewspapers shelf = Robolectric.buildActivity(MyNewspapers.class, new Intent(app, MyNewspapers.class)).setup().get();
		final android.widget.GridView grid = (android.widget.GridView) shelf.findViewById(R.id.gvNewspaper);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() > 1;
			}
		});
		int i = 0;
		while (!"np3001".equals(((RssChannelInfo) grid.getAdapter().getItem(i)).getUuid())) {
			i++;
		}
		grid.getAdapter().getView(i, null, grid).performClick();
		RssChannelContentActivity paper = Host.startNext(RssChannelContentActivity.class);
		ListView articles = (ListView) paper.findViewById(R.id.lvRssChannelArticles);
		// The paper must list at least 20 articles before row 1 is opened, and the HTML is read
		// before both activities are finished.
		RssJobsTest.waitCount(articles, 20);
		RssJobsTest.tapArticle(articles, 1);
		String html = RssJobsTest.articleHtml(RssJobsTest.article(paper, 1));
		shelf.finish();
		paper.finish();
		return html;
	}

	@Test
	public void downloadASubscriptionOnWifiOnlyThenReadItOffline() throws Exception {
		final Application app = Host.prepare();
		// a guest subscribes to 重庆日报 in the hub (重庆, first paper)
		GarteTorMainActivity hub = RssJobsTest.openHub(RssHost.startApp());
		// Region group 2 must list 重庆日报 as its first paper.
		Fragment regions = hub.getSupportFragmentManager().findFragmentByTag("Newspaper");
		((ExpandableListView) regions.getView().findViewById(android.R.id.list)).expandGroup(2);
		NPCommonListFragmentActivity papers = Host.startNext(NPCommonListFragmentActivity.class);
		ListView lv = (ListView) papers.findViewById(android.R.id.list);
		RssJobsTest.waitCount(lv, 3);
		assertEquals("重庆日报", ((RssChannelInfo) lv.getAdapter().getItem(0)).getChannel());
		final SqliteCollectionsDao collections = SqliteCollectionsDao.getInstance(app);
		final int school = SaveLoginInfo.getSchoolId(app);
		final String user = SaveLoginInfo.getUsername(app);
		// The add button toggles the subscription, so it is clicked only when np3001 is not yet
		// subscribed; a second click would unsubscribe.
		if (collections.getSiteInfo("np3001", school, user) == null) {
			lv.getAdapter().getView(0, null, lv).findViewById(R.id.ibtnRssChannelAdd).performClick();
		}
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return collections.getSiteInfo("np3001", school, user) != null;
			}
		});
		// Clears the offline flag and deletes every stored article, so the download starts from
		// nothing even after earlier tests have read the paper.
		collections.resetReadOffLine(school, user, "np3001");
		SqliteSiteDao.getInstance(app, "np3001").deleteAll(); // (other tests of this run may have read it online)

		// on mobile data: the download page has nothing to do yet and offers the settings
		network(app, ConnectivityManager.TYPE_MOBILE);
		ActivityController<RssDownloadActivity> download = Robolectric.buildActivity(RssDownloadActivity.class,
				new Intent(app, RssDownloadActivity.class)).setup();
		// Runs the services started while the page was set up, before the page text is read.
		Host.runStartedServices();
		RssDownloadActivity page = download.get();
		System.out.println("离线下载: " + Host.texts(page));
		assertTrue(Host.texts(page).contains("没有离线下载任务"));
		Host.screenshot(page, "offline-empty");
		page.findViewById(R.id.btnAction).performClick();
		RssDownloadSettingsActivity settings = Host.startNext(RssDownloadSettingsActivity.class);
		ListView choices = (ListView) settings.findViewById(R.id.lv_downLoadSettingList);
		int row = 0;
		// Finds the np3001 row by its site id. Clicking that row must set its read-offline value
		// to 1, which is checked below.
		while (!"np3001".equals(((com.gartetor.document.RssCollectionsInfo) choices.getAdapter().getItem(row)).getSiteId())) {
			row++;
		}
		choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
		((CompoundButton) settings.findViewById(R.id.swh_OnlyWifi)).setChecked(true);
		System.out.println("离线管理: " + Host.texts(settings));
		Host.screenshot(settings, "offline-settings");
		assertEquals(1, collections.getSiteInfo("np3001", school, user).getReadOffline());
		settings.finish();

		// back on the download page: wifi only, and this is not wifi: it asks to change the setting
		download.pause().resume();
		// Pausing and resuming makes the page check again. With wifi-only on and a mobile network,
		// a dialog asks to change the setting, and no article has been stored yet (count 0).
		Host.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask != null && ask.isShowing());
		assertEquals(app.getString(R.string.current_wifi_only_go_setting), shadowOf(ask).getMessage().toString());
		assertEquals(0, SqliteSiteDao.getInstance(app, "np3001").getCount());
		// The positive button reopens the settings. After wifi-only is turned off there, the test
		// waits up to 30 seconds for the download page to finish itself.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		settings = Host.startNext(RssDownloadSettingsActivity.class);
		((CompoundButton) settings.findViewById(R.id.swh_OnlyWifi)).setChecked(false);

		// now it downloads the paper's articles with their text, and the page closes when done
		final RssDownloadActivity downloading = page;
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return downloading.isFinishing();
			}
		});
		// All 20 articles of the paper must be stored, including their text.
		SqliteSiteDao site = SqliteSiteDao.getInstance(app, "np3001");
		assertEquals(20, site.getCount());
		assertTrue(site.getSiteInfo("np3001-002").getArticle().contains("这是重庆日报第1版的第2篇文章"));

		// no network at all: my newspapers → 重庆日报 → its articles from the download
		network(app, -1);
		// With no network at all, the shelf must still show the stored text of the second article.
		assertTrue(readFromShelf(app).contains("这是重庆日报第1版的第2篇文章"));
		// on wifi with the server down: the same
		network(app, ConnectivityManager.TYPE_WIFI);
		// RssApi.down makes the stub server fail. It is reset in the finally block so that later
		// tests see a working server.
		RssApi.down = true;
		try {
			assertTrue(readFromShelf(app).contains("这是重庆日报第1版的第2篇文章"));
		} finally {
			RssApi.down = false;
		}
	}

	/** Closing the download page at once, before its service has connected, goes without a failure. */
	@Test
	public void closingTheDownloadPageAtOnce() {
		Application app = Host.prepare();
		// Chains every lifecycle step without idling in between, so destroy happens before any
		// service connection; the test passes as long as nothing throws.
		Robolectric.buildActivity(RssDownloadActivity.class, new Intent(app, RssDownloadActivity.class)).create().start().resume().pause().stop().destroy();
	}
}
