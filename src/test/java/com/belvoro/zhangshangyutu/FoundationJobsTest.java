/*
 * Tests for the main screen's tabs, manual ISBN entry and back handling, the version update
 * prompt, the web viewers and the statistics upload. Each test starts from Host.prepare and drives
 * activities built by Robolectric, checking started intents, toasts, dialogs and WebView loads.
 * The stub FoundationApi's static apk and statistics values and StatWrapper's URL are shared
 * across tests. Tests that change them restore them in a finally block.
 */
package com.belvoro.zhangshangyutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.elnoren.video.MediaHost;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.WebViewerParams;
import com.gartetor.statistics.dao.SqliteStatisticsDao;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.WebAppCommonViewer;
import com.gartetor.ui.WebAppViewerWithBarActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.google.zxing.client.android.CaptureActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.FoundationApi;

/** The main screen, the update prompt, the web viewers and the statistics. */
@RunWith(HostRunner.class)
public class FoundationJobsTest {

	private YuTuMainActivity startMain(Application app) {
		// setup drives the activity through create, start and resume, so the screen is shown
		// before the test clicks.
		return Robolectric.buildActivity(YuTuMainActivity.class, new Intent(app, YuTuMainActivity.class)).setup().get();
	}

	private Fragment shown(YuTuMainActivity main) {
		// Host.idle runs before fl_main is read, so the fragment switched by the last click is the
		// one returned.
		Host.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
	}

	@Test
	public void bottomTabsSwapTheFragmentsAndScanOpensTheScanner() {
		Application app = Host.prepare();
		YuTuMainActivity main = startMain(app);
		assertTrue(shown(main) instanceof YuTuMainFragment);

		main.findViewById(R.id.rbShelf).performClick();
		assertTrue(shown(main) instanceof BookShelfFragment);
		main.findViewById(R.id.rbPersonCenter).performClick();
		assertTrue(shown(main) instanceof PersonCenterFragment);
		main.findViewById(R.id.rbMain).performClick();
		assertTrue(shown(main) instanceof YuTuMainFragment);

		main.findViewById(R.id.rbScan).performClick();
		// The scanner is started for a result and flagged to use the default ISBN activity.
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity2.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("use_defualt_isbn_activity", false));
	}

	@Test
	public void manualIsbnNeedsANumberThenOpensTheIsbnSearch() {
		Application app = Host.prepare();
		YuTuMainActivity main = startMain(app);
		View overlay = main.findViewById(R.id.manualInputIsbn);
		assertEquals(View.GONE, overlay.getVisibility());

		main.findViewById(R.id.rbScan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		// Returning from the scanner with inputIsbn set to true is what reveals the manual entry
		// overlay.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("inputIsbn", true));
		assertEquals(View.VISIBLE, overlay.getVisibility());

		main.findViewById(R.id.btnSearch).performClick();
		// An empty field only shows a toast and starts nothing.
		assertEquals(main.getString(R.string.scan_please_input_isbn), Host.lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.etISBN)).setText("9787020002207");
		main.findViewById(R.id.btnSearch).performClick();
		// A number opens the ISBN search, passing it as CaptureIsbn, and hides the overlay again.
		Intent isbn = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureISBNLoading.class.getName(), isbn.getComponent().getClassName());
		assertEquals("9787020002207", isbn.getStringExtra("CaptureIsbn"));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void backTwiceExitsTheApp() {
		Application app = Host.prepare();
		YuTuMainActivity main = startMain(app);
		main.onBackPressed();
		// The first press only warns; the second one finishes the activity.
		assertEquals(main.getString(R.string.hint_app_exit), Host.lastToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Starts the main screen with the server offering the given version; returns the update dialog it shows, if any. */
	private AlertDialog updateDialogAtStart(Application app, final String version) throws InterruptedException {
		// Rewrites the version field of the stub's JSON, so passing "6.3.0" makes it read
		// "version":"6.3.0".
		FoundationApi.apk = FoundationApi.apk.replaceAll("\"version\":\"[^\"]*\"", "\"version\":\"" + version + "\"");
		startMain(app);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// A matching verName shows that the start-up check has read the stub. The sleep
				// and idle then give the dialog time to appear.
				return version.equals(com.elnoren.document.Global.verName);
			}
		});
		Thread.sleep(200);
		Host.idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// A dialog that was dismissed or never shown counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	@Test
	public void aNewerVersionIsOfferedUntilIgnored() throws Exception {
		Application app = Host.prepare();
		String release = FoundationApi.apk;
		try {
			AlertDialog dialog = updateDialogAtStart(app, "6.3.0");
			assertNotNull(dialog);
			assertTrue(dialog.isShowing());
			assertTrue(shadowOf(dialog).getMessage().toString().contains("6.3.0"));

			// The neutral button stores the offered version as ignored, so that same version is
			// not offered again.
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Host.idle();
			assertEquals("6.3.0", RssSharedData.getIgnoreVersionName(app));
			assertNull(updateDialogAtStart(app, "6.3.0"));

			RssSharedData.saveIgnoreVersionName(app, "");
			// With the ignored version cleared, 6.2.5 still gets no dialog, so it is not treated
			// as a newer version.
			assertNull(updateDialogAtStart(app, "6.2.5"));
		} finally {
			FoundationApi.apk = release;
		}
	}

	@Test
	public void homeSearchOpensTheResultPageInTheWebViewer() {
		Application app = Host.prepare();
		YuTuMainActivity main = startMain(app);
		((TextView) main.findViewById(R.id.et_search)).setText("讲座");
		main.findViewById(R.id.iv_search).performClick();
		YTWebAppViewerActivity viewer = Host.startNext(YTWebAppViewerActivity.class);

		WebView web = Host.find(viewer.getWindow().getDecorView(), WebView.class);
		// The search text becomes the q parameter of the library's search page.
		assertEquals("http://library.example/search.jspx?q=讲座", shadowOf(web).getLastLoadedUrl());
		viewer.onBackPressed();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void thePagesJsBridgeShowsItsCustomMenu() throws Exception {
		Application app = Host.prepare();
		WebViewerParams params = new WebViewerParams();
		params.setUrl("http://library.example/node/80.jspx");
		params.setTitle("示例馆一");
		Intent intent = new Intent(app, WebAppCommonViewer.class).putExtra("webViewerParams", params);
		WebAppCommonViewer viewer = Robolectric.buildActivity(WebAppCommonViewer.class, intent).setup().get();
		Host.idle();
		WebView web = Host.find(viewer.getWindow().getDecorView(), WebView.class);
		assertEquals("http://library.example/node/80.jspx", shadowOf(web).getLastLoadedUrl());

		// The page's bridge is looked up under the name it was registered with and called by
		// reflection, the way page script would call it.
		Object bridge = shadowOf(web).getJavascriptInterface("androidjsbridge");
		Method show = bridge.getClass().getMethod("showClientCustomMenu", String.class);
		show.invoke(bridge, "{\"show\":1,\"menu\":\"收藏\",\"option\":\"addFavorite()\"}");
		Host.idle();
		// The menu value becomes the label. A click on the label's parent loads the option value
		// as a javascript: URL.
		assertEquals("收藏", ((TextView) viewer.findViewById(R.id.tvOper)).getText().toString());
		((View) viewer.findViewById(R.id.tvOper).getParent()).performClick();
		assertEquals("javascript:addFavorite()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWebViewersBarShowsShareBackAndHome() {
		Application app = Host.prepare();
		WebViewerParams params = new WebViewerParams();
		params.setUrl("http://library.example/node/80.jspx");
		params.setHomeAction(ProductConfig.homeAction);
		Intent intent = new Intent(app, WebAppViewerWithBarActivity.class).putExtra("webViewerParams", params);
		WebAppViewerWithBarActivity viewer = Robolectric.buildActivity(WebAppViewerWithBarActivity.class, intent).setup().get();
		WebView web = Host.find(viewer.getWindow().getDecorView(), WebView.class);
		// The shadow WebView loads no real page, so the page-finished callback is fired by hand to
		// bring up the bar.
		shadowOf(web).getWebViewClient().onPageFinished(web, params.getUrl());
		// the bar slides in
		MediaHost.seconds(1);
		Host.screenshot(viewer, "web-bar");
		for (int id : new int[] { R.id.ivShare, R.id.ivBarBack, R.id.ivBarHome }) {
			// Native graphics lays the views out, so a non-zero size shows each icon is really
			// displayed.
			assertTrue(viewer.findViewById(id).getWidth() > 0 && viewer.findViewById(id).getHeight() > 0);
		}
		viewer.findViewById(R.id.ivShare).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		viewer.findViewById(R.id.ivBarHome).performClick();
		// Home starts the host activity action, and back finishes the viewer.
		assertEquals(ConstantModule.HostActivityAction, shadowOf(app).getNextStartedActivity().getAction());
		viewer.findViewById(R.id.ivBarBack).performClick();
		assertTrue(viewer.isFinishing());
	}

	private static boolean received(String funName) {
		// Iterates while holding the list's own lock.
		synchronized (FoundationApi.statistics) {
			for (Map<String, String> event : FoundationApi.statistics) {
				if (funName.equals(event.get("funName"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void statisticsReachTheServerAndAFailedSendStaysQueued() throws Exception {
		final Application app = Host.prepare();
		StatWrapper.onOpenBookShelf(app);
		Host.runStartedServices();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The send succeeds when the stub has received openbookshelf and the local queue
				// is empty again.
				return received("openbookshelf") && SqliteStatisticsDao.getInstance(app).getFirst() == null;
			}
		});

		String url = StatWrapper.ELNOREN_STATISTICS;
		try {
			// With the URL pointed at an unreachable host, the send fails. After waiting a second
			// for the attempt, the event must still be queued.
			StatWrapper.ELNOREN_STATISTICS = url.replace("stats.example", "unreachable.example");
			StatWrapper.onOpenRssFavorite(app);
			Host.runStartedServices();
			Thread.sleep(1000);
			Host.idle();
			assertNotNull(SqliteStatisticsDao.getInstance(app).getFirst());
		} finally {
			// Restores the URL so later tests send to the stub again.
			StatWrapper.ELNOREN_STATISTICS = url;
		}
	}
}
