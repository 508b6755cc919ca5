/*
 * Drives the library page reached from the main screen's tvTl tile through each of its five rows,
 * starting each activity the app asks for with Host.startNext and checking what it shows or loads.
 * The web pages are fetched with NetUtil.getString from the URLs the activities were given, so the
 * assertions read the server's replies rather than rendered content. The e-book row needs a
 * logged-in reader, so a login sits between its click and the channel screen.
 */
package com.belvoro.zhangshangyutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.ui.rss.RssHost;
import com.gartetor.util.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The library page of a home tile and its five rows. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPageJobsTest {

	/**
	 * Reads the URL from the WebViewerParams parcelable the app put in the starting intent under
	 * "webViewerParams"; with no such extra the cast yields null and getUrl throws
	 * NullPointerException.
	 */
	private static String urlOf(YTWebAppViewerActivity a) {
		return ((WebViewerParams) a.getIntent().getParcelableExtra("webViewerParams")).getUrl();
	}

	@Test
	public void homeTileOpensTheLibraryPageAndItsRows() throws Exception {
		YuTuMainActivity main = RssHost.startApp();
		main.findViewById(R.id.tvTl).performClick();
		// A click only records a start request; Host.startNext builds the activity and fails
		// unless the started class, after any activity-alias, is the one named.
		SubscriptionActivity page = Host.startNext(SubscriptionActivity.class);
		List<String> texts = Host.texts(page);
		System.out.println("library page: " + texts);
		Host.screenshot(page, "library-page");
		// containsAll checks presence only, not order, among the page's visible texts.
		assertTrue(texts.containsAll(java.util.Arrays.asList("示例馆八", "文化信息", "地方文献", "馆藏查询", "电子书", "富媒体")));

		// 文化信息: one tab a column of the library, each a page of the library's news list
		page.findViewById(R.id.rlWenhuaxinxi).performClick();
		WenHuaXinXiActivity news = Host.startNext(WenHuaXinXiActivity.class);
		ViewPager pager = (ViewPager) news.findViewById(R.id.vpMessage);
		assertEquals(4, pager.getAdapter().getCount());
		System.out.println("news tabs: " + Host.texts(news));
		assertTrue(Host.texts(news).containsAll(java.util.Arrays.asList("本馆动态", "行业动态", "通知公告", "铜图论坛")));
		// Fragment 0 of the support manager is taken as the first tab.
		WebAppViewerFragment tab = (WebAppViewerFragment) news.getSupportFragmentManager().getFragments().get(0);
		String tabUrl = shadowOf(Host.find(tab.getView(), WebView.class)).getLastLoadedUrl();
		System.out.println("first tab loads " + tabUrl);
		// Robolectric's WebView renders nothing, so the last URL it was asked to load is fetched
		// directly to check the first news item.
		assertTrue(NetUtil.getString(tabUrl).contains("馆内动态（第1条）"));
		Host.screenshot(news, "library-news");

		// 地方文献 and 馆藏查询: the library's own pages
		page.findViewById(R.id.rldifangwenxian).performClick();
		YTWebAppViewerActivity docs = Host.startNext(YTWebAppViewerActivity.class);
		assertEquals("http://library.example/node/285.jspx", urlOf(docs));
		assertTrue(NetUtil.getString(urlOf(docs)).contains("示例馆八·地方志"));
		page.findViewById(R.id.rlguangcangchaxun).performClick();
		YTWebAppViewerActivity opac = Host.startNext(YTWebAppViewerActivity.class);
		assertEquals("http://library.example/opac/9635.jspx", urlOf(opac));
		// Uri.encode percent-encodes the keyword as UTF-8 so it reaches the catalogue query
		// intact.
		String found = NetUtil.getString(urlOf(opac) + "?q=" + android.net.Uri.encode("城市"));
		assertTrue(found.contains("示例馆八馆藏查询") && found.contains("城市的记忆"));
		System.out.println("docs: " + Host.texts(docs) + " opac: " + Host.texts(opac));

		// 电子书: a guest is asked to log in first; after the login the e-book channel opens
		page.findViewById(R.id.rldianzishu).performClick();
		// Idle lets the click's posted work run so the login prompt exists before it is answered.
		Host.idle();
		RssHost.loginWhenAsked(page, "示例馆一", "reader01", "pass01");
		YuTuResourceChannelActivity ebooks = Host.startNext(YuTuResourceChannelActivity.class);
		Host.waitText(10, ebooks, "平凡的世界");
		System.out.println("e-books: " + Host.texts(ebooks));

		// 富媒体: the hub of newspapers, videos, courses, RSS and audio
		page.findViewById(R.id.rlfumeiti).performClick();
		GarteTorMainActivity hub = Host.startNext(GarteTorMainActivity.class);
		// The hub loads in the background; waiting for 全国 lets that finish before its texts are
		// read.
		Host.waitText(10, hub, "全国");
		System.out.println("hub: " + Host.texts(hub));
		assertTrue(Host.texts(hub).containsAll(java.util.Arrays.asList("报纸", "资讯", "北京", "上海")));
		Host.screenshot(hub, "library-hub");
	}
}
