/*
 * Opens share links the way a browser would, as ACTION_VIEW intents, and checks which activity the
 * app starts for each. link appends the query to Constants.SHARE_START; startedBy builds a fresh
 * main activity for one link and names the next started activity by its class, or by its action
 * when the intent has no component. One test follows a short link through OpenShareActivity to a
 * book detail. One maps every shareMediaType to its target and loads two of them. One checks that
 * a journal link from a guest waits for the login result.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.share.Constants;
import com.gartetor.OpenShareActivity;
import com.gartetor.scholarship.ScholarshipJobsTest;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** Share links open the app (YuTuMainActivity with ACTION_VIEW) and MainHandler routes them by shareMediaType. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareLinkJobsTest {

	private static Intent link(String paras) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SHARE_START + paras));
	}

	/** A short link resolved on the server opens the shared book's detail. */
	@Test
	public void shortLinkOpensTheSharedBook() {
		final Application app = Host.prepare();
		Host.startApp();
		Host.login(9694, "reader01", "pass01");
		ScholarshipJobsTest.skipStarted(app);
		Robolectric.buildActivity(OpenShareActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.library.example/s.jspx?id=sb01"))).setup();
		YuTuMainActivity main = ScholarshipJobsTest.waitStarted(app, YuTuMainActivity.class);
		// The server resolves sb01; the main screen then queues the loading screen, which opens
		// the detail.
		WeiXinLoadingActivity loading = Host.startNext(WeiXinLoadingActivity.class);
		final BookDetailActivity detail = ScholarshipJobsTest.waitStarted(app, BookDetailActivity.class);
		Host.idle();
		System.out.println("shared book: " + Host.texts(detail));
		Host.screenshot(detail, "share-book");
		assertTrue(Host.texts(detail).contains("平凡的世界"));
		// A book opened from a share gets type 5; the scan path gives 1.
		assertEquals(5, detail.getIntent().getIntExtra("type", 0));
	}

	/**
	 * skipStarted runs before the link, so the intent read afterwards is the one this link caused;
	 * null means it started nothing.
	 */
	private static String startedBy(Application app, String paras) {
		ScholarshipJobsTest.skipStarted(app);
		Robolectric.buildActivity(YuTuMainActivity.class, link(paras)).setup();
		Intent started = shadowOf(app).getNextStartedActivity();
		return started == null ? null : started.getComponent() != null ? started.getComponent().getClassName()
				: started.getAction();
	}

	/** MainHandler's routing: 0 book (through the loading screen), 1 RSS article, 2 journal, 3 OPDS book, 4 newspaper RSS, 6 newspaper; 5 nothing. */
	@Test
	public void mainHandlerRoutesEachType() {
		final Application app = Host.prepare();
		Host.startApp();
		Host.login(9694, "reader01", "pass01");
		// A book link goes to the loading screen first, not straight to the detail.
		assertEquals("com.gartetor.ui.WeiXinLoadingActivity", startedBy(app, "shareMediaType=0&dxNumber=000007528393&d=6f1a2c&languageType=0"));
		assertEquals("com.gartetor.ui.rss.ShareCallBackRssActivity", startedBy(app, "shareMediaType=1&id=a1&siteID=s1&cataId=c1"));
		assertEquals("com.gartetor.scholarship.ui.JournalDetailActivity", startedBy(app, "shareMediaType=2&dxNumber=J0000123&d=d71f3a&languageType=0"));
		assertEquals("com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity",
				startedBy(app, "shareMediaType=3&json=" + Uri.encode("{\"title\":\"围城\",\"dxid\":\"d1\"}")));
		assertEquals("com.gartetor.ui.rss.ShareCallBackRssActivity", startedBy(app, "shareMediaType=4&id=n1&dxid=np1"));
		assertEquals("com.gartetor.scholarship.ui.NewsPaperWebViewer", startedBy(app, "shareMediaType=6&dxNumber=N0000789&d=e55b10"));
		// Type 5 starts nothing.
		assertNull(startedBy(app, "shareMediaType=5&id=x"));

		// startedBy only read the queued intents, so the journal and newspaper links are opened
		// again and their screens started, to load their texts from the server.
		Robolectric.buildActivity(YuTuMainActivity.class, link("shareMediaType=2&dxNumber=J0000123&d=d71f3a&languageType=0")).setup();
		final JournalDetailActivity journal = Host.startNext(JournalDetailActivity.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(journal).contains("移动图书馆服务模式研究");
			}
		});
		Host.screenshot(journal, "share-journal");
		Robolectric.buildActivity(YuTuMainActivity.class, link("shareMediaType=6&dxNumber=N0000789&d=e55b10")).setup();
		final NewsPaperWebViewer paper = Host.startNext(NewsPaperWebViewer.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(paper).contains("全民阅读活动在全国展开");
			}
		});
		System.out.println("journal: " + Host.texts(journal) + "\nnewspaper: " + Host.texts(paper));
		Host.screenshot(paper, "share-newspaper");
	}

	/** MainHandler's login gate: a book link waits for the login and opens after it; RSS and OPDS links open at once. */
	@Test
	public void mainHandlerLoginGate() {
		final Application app = Host.prepare();
		Host.startApp();
		// Not logged in yet, RSS and OPDS links still open their screens.
		assertEquals("com.gartetor.ui.rss.ShareCallBackRssActivity", startedBy(app, "shareMediaType=1&id=a1&siteID=s1&cataId=c1"));
		assertEquals("com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity",
				startedBy(app, "shareMediaType=3&json=" + Uri.encode("{\"title\":\"围城\"}")));
		ScholarshipJobsTest.skipStarted(app);
		YuTuMainActivity main = Robolectric.buildActivity(YuTuMainActivity.class,
				link("shareMediaType=2&dxNumber=J0000123&d=d71f3a&languageType=0")).setup().get();
		// A guest's journal link first asks for login, an intent named by the SelectLibActivity
		// action, and nothing else is queued.
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals("com.belvoro.zhangshangyutu.SelectLibActivity", login.getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
		// A cancelled login starts nothing.
		shadowOf(main).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Logging in before the OK result means the main screen finds a user when it handles that
		// result.
		Host.login(9694, "reader01", "pass01");
		shadowOf(main).receiveResult(login, android.app.Activity.RESULT_OK, null);
		// Only after a successful login result does the journal detail open.
		assertEquals(JournalDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
