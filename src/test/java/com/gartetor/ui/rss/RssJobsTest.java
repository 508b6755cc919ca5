/*
 * Drives the app's rich-media screens end to end under Robolectric, the way a reader would use
 * them. It goes from the main screen to the hub, into newspaper regions and RSS catalogues, then
 * to a channel's article list and its paged articles, and on to favourites and to articles opened
 * from a share link or a push. The static helpers chain together: openHub returns the hub that
 * openChannel needs, tapArticle starts the pager whose page article() waits for, and articleHtml
 * and tapPicture read or drive that page's WebView through its shadow. Each test starts with
 * RssHost.startApp and relies on Host.startNext to build the activity that the previous click
 * asked for, so steps must follow the app's own screen order. Results are checked through the
 * app's own SQLite DAOs and login info and polled with Host.waitFor, because loads finish
 * asynchronously.
 */
package com.gartetor.ui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.ContentCenterChannalActivity;
import com.belvoro.zhangshangyutu.GarteTorMainActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.SubscriptionActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.contentcenter.NPCommonListFragmentActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * 富媒体：按地区看报纸、翻页、订阅与退订；资讯目录、频道文章列表、文章(字号、收藏、订阅)、看大图。
 * 我的收藏；分享或推送来的文章。
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssJobsTest {

	/** From the main screen: home tile → library page → rich-media row: the hub, newspaper regions shown. */
	public static GarteTorMainActivity openHub(YuTuMainActivity main) {
		// The library page opens only through the home tile; Host.startNext then builds the
		// SubscriptionActivity that this click requested.
		main.findViewById(com.belvoro.zhangshangyutu.R.id.tvHc).performClick();
		SubscriptionActivity page = Host.startNext(SubscriptionActivity.class);
		page.findViewById(com.belvoro.zhangshangyutu.R.id.rlfumeiti).performClick();
		GarteTorMainActivity hub = Host.startNext(GarteTorMainActivity.class);
		// Waiting for "全国" ensures the newspaper region list has loaded before the caller uses the
		// hub.
		Host.waitText(15, hub, "全国");
		return hub;
	}

	/** Waits until a list holds at least that many rows (headers and footers not counted). */
	public static void waitCount(final ListView lv, final int count) {
		// The adapter is null until the list is filled, and its count includes header and footer
		// rows. For example, 24 papers plus one footer count 25, and 25 minus the footer gives 24,
		// which meets a wait for 24.
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null
						&& lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= count;
			}
		});
	}

	/** Scrolls a list to its last row (the list's scroll listener sees it, as when the user flings to the end). */
	static void scrollToEnd(ListView lv) {
		// Robolectric does not run layout passes by itself, so the list is measured and laid out
		// at its current size after each selection. Without that, the rows would not move and the
		// scroll listener would never see the last row.
		int w = lv.getWidth(), h = lv.getHeight();
		for (int i = 0; i < 2; i++) {
			lv.setSelection(lv.getAdapter().getCount() - 1);
			lv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			lv.layout(lv.getLeft(), lv.getTop(), lv.getLeft() + w, lv.getTop() + h);
		}
		// Idling lets the next-page load that the scroll started run before the caller waits on
		// the count.
		Host.idle();
	}

	/** Taps the article row at a position of a channel's list. */
	public static void tapArticle(ListView lv, int position) {
		// getView with a null convertView builds a fresh row for the position. The click goes to
		// its llcontent child, the part of the row that opens the article.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.llcontent).performClick();
		Host.idle();
	}

	/** The article page of a position in the pager of an activity, once its text is shown. */
	public static NewRssArticleFragment article(final FragmentActivity a, final int position) {
		// The anonymous Callable can capture only final locals, so the match is stored in a
		// one-element array and read after the wait.
		final NewRssArticleFragment[] found = new NewRssArticleFragment[1];
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				// (none yet while the pager has not made its pages)
				if (a.getSupportFragmentManager().getFragments() == null) {
					return false;
				}
				// The ViewPager also keeps neighbouring pages alive, so a page counts only when
				// its position argument matches, its view exists and its WebView has already
				// received HTML through loadDataWithBaseURL.
				for (Fragment f : a.getSupportFragmentManager().getFragments()) {
					if (f instanceof NewRssArticleFragment && f.getArguments().getInt("position") == position && f.getView() != null
							&& shadowOf((WebView) f.getView().findViewById(R.id.wvRssArticle)).getLastLoadDataWithBaseURL() != null) {
						found[0] = (NewRssArticleFragment) f;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL, as recorded by the shadow. It expects a
	 * page already returned by article(); before any load that record is null.
	 */
	public static String articleHtml(NewRssArticleFragment f) {
		return shadowOf((WebView) f.getView().findViewById(R.id.wvRssArticle)).getLastLoadDataWithBaseURL().data;
	}

	/** What Android's WebView does when the reader taps a picture of the article: the page's script calls the app. */
	static void tapPicture(NewRssArticleFragment f, String src) throws Exception {
		// Fetches the object the fragment registered under the script name "imagelistner" and
		// calls its openImage(String) by reflection. setAccessible lets the call go through even
		// when the bridge class or method is not public.
		Object bridge = shadowOf((WebView) f.getView().findViewById(R.id.wvRssArticle)).getJavascriptInterface("imagelistner");
		Method open = bridge.getClass().getDeclaredMethod("openImage", String.class);
		open.setAccessible(true);
		open.invoke(bridge, src);
		Host.idle();
	}

	/** In the hub: the RSS tab → a catalogue → a channel: its article list, first page shown. */
	public static RssChannelContentActivity openChannel(GarteTorMainActivity hub, int cata, String channelName) {
		hub.findViewById(com.belvoro.zhangshangyutu.R.id.rlRss).performClick();
		Host.waitText(10, hub, "新闻资讯");
		// The catalogue list lives in the fragment tagged "Rss" that the tab shows. cata is a row
		// index, passed as both the position and the id of the click.
		ListView catas = (ListView) hub.getSupportFragmentManager().findFragmentByTag("Rss").getView()
				.findViewById(com.belvoro.zhangshangyutu.R.id.lvcata);
		catas.performItemClick(catas.getAdapter().getView(cata, null, catas), cata, cata);
		ContentCenterChannalActivity channels = Host.startNext(ContentCenterChannalActivity.class);
		Host.waitText(10, channels, channelName);
		ListView chl = (ListView) channels.findViewById(com.belvoro.zhangshangyutu.R.id.lvContent);
		// Channels are matched by name rather than position, and rows that are not RssChannelInfo
		// are skipped. The loop does not stop at a match, so every row with that name is clicked.
		for (int i = 0; i < chl.getAdapter().getCount(); i++) {
			if (chl.getAdapter().getItem(i) instanceof RssChannelInfo
					&& channelName.equals(((RssChannelInfo) chl.getAdapter().getItem(i)).getChannel())) {
				chl.performItemClick(chl.getAdapter().getView(i, null, chl), i, i);
			}
		}
		RssChannelContentActivity content = Host.startNext(RssChannelContentActivity.class);
		// Returns only after the channel's first page holds at least one article.
		waitCount((ListView) content.findViewById(R.id.lvRssChannelArticles), 1);
		return content;
	}

	/** Opens an article of a channel's list and adds it to the favourites with its star. */
	static void favourite(RssChannelContentActivity content, int position, final String id) {
		tapArticle((ListView) content.findViewById(R.id.lvRssChannelArticles), position);
		article(content, position).getView().findViewById(R.id.ivRssArticleFavorite).performClick();
		// The favourites DAO is opened per user, with the same logged-in username the app uses
		// when it saves a favourite.
		final SqliteFavoriteDao favorites = SqliteFavoriteDao.getInstance(content, SaveLoginInfo.getUsername(content));
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return favorites.exist(id);
			}
		});
	}

	/** Newspapers: a region's papers, paged; subscribe and unsubscribe; a paper's articles; subscribing from an article. */
	@Test
	public void newspapersByRegionPagedSubscribedAndRead() throws Exception {
		GarteTorMainActivity hub = openHub(RssHost.startApp());
		Host.screenshot(hub, "media-regions");
		Fragment regions = hub.getSupportFragmentManager().findFragmentByTag("Newspaper");
		((ExpandableListView) regions.getView().findViewById(android.R.id.list)).expandGroup(4);
		// Expanding region group 4 makes the list start the papers screen for a result. Its
		// request code is kept so the result can be handed back at the end.
		int requestCode = shadowOf(hub).getNextStartedActivityForResult().requestCode;
		final NPCommonListFragmentActivity papers = Host.startNext(NPCommonListFragmentActivity.class);
		final ListView lv = (ListView) papers.findViewById(android.R.id.list);
		// The first page holds 24 papers. Scrolling to the end loads the rest, 30 in all, after
		// which the footer is gone because no page remains.
		waitCount(lv, 24);
		System.out.println("全国, page 1: " + Host.texts(papers));
		assertTrue(Host.texts(papers).contains("全国"));
		assertEquals(24, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		scrollToEnd(lv);
		waitCount(lv, 30);
		assertEquals("全国行业报30", ((RssChannelInfo) lv.getAdapter().getItem(29)).getChannel());
		assertEquals(0, lv.getFooterViewsCount());
		Host.screenshot(papers, "media-papers");

		// subscribe to the first paper with its button, then unsubscribe
		final SqliteCollectionsDao collections = SqliteCollectionsDao.getInstance(papers);
		// Subscriptions are looked up by channel uuid, school id and username, the same three keys
		// the app writes under.
		final int school = SaveLoginInfo.getSchoolId(papers);
		final String user = SaveLoginInfo.getUsername(papers);
		final String first = ((RssChannelInfo) lv.getAdapter().getItem(0)).getUuid();
		// The add button toggles. The first click writes a record with resource type 2 and flips
		// the row to ADDED, which is polled for. The second click removes the record at once, so
		// it is checked with no wait.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ibtnRssChannelAdd).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return collections.getSiteInfo(first, school, user) != null
						&& ((RssChannelInfo) lv.getAdapter().getItem(0)).getAddState() == RssChannelInfo.ADDED;
			}
		});
		assertEquals(2, collections.getSiteInfo(first, school, user).getResourceType());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ibtnRssChannelAdd).performClick();
		assertNull(collections.getSiteInfo(first, school, user));

		// a paper's articles; an article; subscribing to the paper from the article tells the list
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		// This request code is used below to return the channel screen's result to the papers
		// list.
		int channelRequest = shadowOf(papers).getNextStartedActivityForResult().requestCode;
		RssChannelContentActivity content = Host.startNext(RssChannelContentActivity.class);
		ListView articles = (ListView) content.findViewById(R.id.lvRssChannelArticles);
		waitCount(articles, 6);
		System.out.println("全国行业报03: " + Host.texts(content));
		assertTrue(Host.texts(content).contains("全国行业报03：文化活动报道之1"));
		tapArticle(articles, 1);
		NewRssArticleFragment article = article(content, 1);
		assertTrue(articleHtml(article).contains("这是全国行业报03第1版的第2篇文章"));
		Host.screenshot(content, "media-np-article");
		// Subscribing from the article sets a result intent on the channel screen with isAdded
		// true. Returning that result with channelRequest makes the papers list mark row 2, the
		// paper opened above, as ADDED.
		article.getView().findViewById(R.id.btnRssArticleSubscribe).performClick();
		final String third = ((RssChannelInfo) lv.getAdapter().getItem(2)).getUuid();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(content).getResultIntent() != null;
			}
		});
		assertNotNull(collections.getSiteInfo(third, school, user));
		assertTrue(shadowOf(content).getResultIntent().getBooleanExtra("isAdded", false));
		content.finish();
		RssHost.returnResult(content, papers, channelRequest);
		assertEquals(RssChannelInfo.ADDED, ((RssChannelInfo) lv.getAdapter().getItem(2)).getAddState());

		// back: the region list closes its group again
		papers.onBackPressed();
		// Handing the papers screen's result back to the hub makes the region list collapse group
		// 4 again.
		RssHost.returnResult(papers, hub, requestCode);
		assertFalse(((ExpandableListView) regions.getView().findViewById(android.R.id.list)).isGroupExpanded(4));
	}

	/** RSS: catalogue → channels → a channel's articles, paged → an article: font size, favourite, picture. */
	@Test
	public void rssCatalogueChannelArticleFontFavouritePicture() throws Exception {
		GarteTorMainActivity hub = openHub(RssHost.startApp());
		hub.findViewById(com.belvoro.zhangshangyutu.R.id.rlRss).performClick();
		Host.waitText(10, hub, "新闻资讯");
		System.out.println("资讯: " + Host.texts(hub));
		assertFalse(Host.texts(hub).contains("所有应用"));
		final RssChannelContentActivity content = openChannel(hub, 0, "时事要闻");
		// Catalogue row 0 passes its id "101" to the channel screen as the cataId extra.
		assertEquals("101", content.getIntent().getStringExtra("cataId"));
		final ListView articles = (ListView) content.findViewById(R.id.lvRssChannelArticles);
		// This channel pages by 20: 20 rows first, and 40 once the scroll to the end has loaded
		// the second page.
		waitCount(articles, 20);
		assertEquals(20, articles.getAdapter().getCount() - articles.getFooterViewsCount());
		scrollToEnd(articles);
		waitCount(articles, 40);
		Host.screenshot(content, "media-rss-articles");

		// Row 2 is the third article, so its text holds "第3篇" and its id ends in 003, the id the
		// favourite check below uses.
		tapArticle(articles, 2);
		NewRssArticleFragment article = article(content, 2);
		assertTrue(articleHtml(article).contains("第3篇"));
		View page = article.getView();
		WebView wv = (WebView) page.findViewById(R.id.wvRssArticle);
		// The zoom is read before the click so the assertion shows the font-size button raised it.
		int zoom = wv.getSettings().getTextZoom();
		page.findViewById(R.id.ivRssArticleFontSize).performClick();
		assertTrue(wv.getSettings().getTextZoom() > zoom);
		page.findViewById(R.id.ivRssArticleFavorite).performClick();
		final SqliteFavoriteDao favorites = SqliteFavoriteDao.getInstance(content, SaveLoginInfo.getUsername(content));
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return favorites.exist("rss-news-1-003");
			}
		});
		// The stored favourite keeps the channel name as its source.
		assertEquals("时事要闻", favorites.getFavoriteInfo("rss-news-1-003").getSource());
		Host.screenshot(content, "media-rss-article");

		// the next article keeps the bigger font
		((ViewPager) content.findViewById(R.id.vpRssChannelArticles)).setCurrentItem(3, false);
		// Idling lets the pager build page 3. Its WebView must then show the same raised zoom as
		// page 2.
		Host.idle();
		assertEquals(wv.getSettings().getTextZoom(), ((WebView) article(content, 3).getView().findViewById(R.id.wvRssArticle)).getSettings().getTextZoom());

		// The bridge starts RssImageActivity. Waiting until its ImageView holds a BitmapDrawable
		// shows the picture was loaded and decoded, not just that the screen opened.
		tapPicture(article, "http://content.m.campusdocs.example/rss/image.jspx?id=rss-news-1-003");
		final RssImageActivity picture = Host.startNext(RssImageActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) picture.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable;
			}
		});
		Host.screenshot(picture, "media-picture");
	}

	/** Favourites added while reading, listed in the me tab's 我的收藏, read in their own pager. */
	@Test
	public void favouritesFromTheMeTabOpenInTheirPager() throws Exception {
		YuTuMainActivity main = RssHost.startApp();
		RssChannelContentActivity content = openChannel(openHub(main), 1, "科技前线");
		// After the first favourite, the back press leaves the article pager so the list can be
		// tapped again for position 3.
		favourite(content, 0, "rss-tech-1-001");
		content.onBackPressed();
		favourite(content, 3, "rss-tech-1-004");

		// Favourites are reached through the me tab, then its 我的收藏 entry; idling lets the tab
		// switch finish first.
		main.findViewById(com.belvoro.zhangshangyutu.R.id.rbPersonCenter).performClick();
		Host.idle();
		main.findViewById(com.belvoro.zhangshangyutu.R.id.tvMyStore).performClick();
		RssFavoriteActivity favourites = Host.startNext(RssFavoriteActivity.class);
		final ListView list = (ListView) favourites.findViewById(R.id.lvRssChannelContent);
		waitCount(list, 2);
		System.out.println("我的收藏: " + Host.texts(favourites));
		assertTrue(Host.texts(favourites).containsAll(Arrays.asList("我的收藏", "科技前线：民生服务第1期", "科技前线：城市建设第4期")));
		Host.screenshot(favourites, "favourites");
		// (other tests of this run may have left favourites of their own in the list)
		final int count = list.getAdapter().getCount();
		// The row is searched by id, since count is the whole list size and the favourite's
		// position depends on other entries.
		int second = 0;
		while (!((RssChannelItemInfo) list.getAdapter().getItem(second)).getId().equals("rss-tech-1-004")) {
			second++;
		}
		tapArticle(list, second);
		RssChannelContentReadActivity reader = Host.startNext(RssChannelContentReadActivity.class);
		assertEquals("rss-tech-1-004", reader.getIntent().getStringExtra("id"));
		// The reader's pager opens at the same position as the tapped row, and it holds one page
		// for each listed favourite.
		NewRssArticleFragment page = article(reader, second);
		assertTrue(articleHtml(page).contains("第4篇"));
		assertEquals(count, ((ViewPager) reader.findViewById(R.id.vpReadContent)).getAdapter().getCount());
		Host.screenshot(reader, "favourites-favourite-page");

		// taking it out of the favourites there leaves one in the list
		final long version = RssSharedData.getFavoriteVersion(reader);
		// The star on a favourite page removes it. The shared favourite version changes on each
		// write, so waiting for it to differ from the value read before the click marks the
		// removal as done.
		page.getView().findViewById(R.id.ivRssArticleFavorite).performClick();
		final SqliteFavoriteDao favoriteDao = SqliteFavoriteDao.getInstance(reader, SaveLoginInfo.getUsername(reader));
		final Activity r = reader;
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return RssSharedData.getFavoriteVersion(r) != version;
			}
		});
		assertFalse(favoriteDao.exist("rss-tech-1-004"));
		reader.finish();
		// closed, the reading page lets go of the cloud service it bound
		ReflectionHelpers.callInstanceMethod(reader, "onDestroy");
		assertFalse(shadowOf(reader.getApplication()).getBoundServiceConnections().contains(reader));
		// Calling onResume by hand stands for returning to the favourites screen. That reloads its
		// list, which must drop to count minus one.
		ReflectionHelpers.callInstanceMethod(favourites, "onResume");
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == count - 1;
			}
		});
	}

	/** A shared RSS article opens from its link; a pushed newspaper article opens the same page. */
	@Test
	public void sharedAndPushedArticlesOpen() throws Exception {
		RssHost.startApp();
		// The main activity is built with a VIEW intent on the share link and forwards it to
		// ShareCallBackRssActivity. The source parameter is URI-encoded because it is Chinese
		// text.
		Robolectric.buildActivity(YuTuMainActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("mobilelibshare://share?shareMediaType=1&id=rss-news-2-002&siteID=rss-news-2&cataId=101&source="
						+ Uri.encode("国际观察")))).setup();
		ShareCallBackRssActivity shared = Host.startNext(ShareCallBackRssActivity.class);
		// The shared page holds a single article, at pager position 0.
		NewRssArticleFragment article = article(shared, 0);
		System.out.println("shared: " + Host.texts(shared));
		assertTrue(articleHtml(article).contains("国际观察"));
		assertTrue(Host.texts(shared).containsAll(Arrays.asList("国际观察", "订阅")));
		Host.screenshot(shared, "shared");
		// subscribing to the article's channel from the shared page
		article.getView().findViewById(R.id.btnRssArticleSubscribe).performClick();
		final SqliteCollectionsDao collections = SqliteCollectionsDao.getInstance(shared);
		final int school = SaveLoginInfo.getSchoolId(shared);
		final String user = SaveLoginInfo.getUsername(shared);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return collections.getSiteInfo("rss-news-2", school, user) != null;
			}
		});
		// The subscription is keyed by the link's siteID and keeps the link's cataId "101";
		// afterwards the button reads "已订阅".
		assertEquals("101", collections.getSiteInfo("rss-news-2", school, user).getCataId());
		Host.waitText(5, shared, "已订阅");

		// a pushed newspaper article (the message centre opens the same page with type 2)
		Intent pushed = new Intent(RuntimeEnvironment.getApplication(), ShareCallBackRssActivity.class);
		// A pushed article carries its id, type 2 and channel uuid as extras. It is built
		// directly, because no earlier screen started it for Host.startNext to pick up.
		pushed.putExtra("id", "np3001-003");
		pushed.putExtra("type", 2);
		pushed.putExtra("chnlUuid", "np3001");
		ShareCallBackRssActivity np = Robolectric.buildActivity(ShareCallBackRssActivity.class, pushed).setup().get();
		assertTrue(articleHtml(article(np, 0)).contains("这是重庆日报第1版的第3篇文章"));
	}
}
