/*
 * Drives the best-libraries contest screens under Robolectric against the stub server, using a
 * shared set of static helpers. openContest builds the contest activity and waits until the grid
 * holds one full page. tab and page switch tabs and reach the child fragments, picture writes JPEG
 * files, and publish runs the album-pick-and-submit flow up to its result dialog. requests counts
 * StubServer log entries by path suffix, so a test can check whether a step reached the network.
 * contest walks newest, ranking, search, publish, my posts and the title-bar links in order, and
 * each step relies on the login and posts left by the steps before it.
 */
package com.gartetor.fragment.bestbeautiful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.BestBeatifulLibSearchActivity;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.ui.BestBeautifulLibWinningActivity;
import com.gartetor.ui.BestBeautifulLibsAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

/** The best-libraries contest: newest, ranking, search, viewer with like, publish, my posts, rules and winners. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BestLibsJobTest {

	/**
	 * Builds the contest activity with its default intent and blocks until the grid's adapter
	 * reports exactly BestBeautifulLibsNewFragment.PAGE_SIZE items, so callers start from a loaded
	 * first page of the newest tab.
	 */
	static BestBeatifulLibActivity openContest(Application app) {
		final BestBeatifulLibActivity a = Robolectric.buildActivity(BestBeatifulLibActivity.class,
				new Intent(app, BestBeatifulLibActivity.class)).setup().get();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return count((GridView) a.findViewById(R.id.gridview)) == BestBeautifulLibsNewFragment.PAGE_SIZE;
			}
		});
		return a;
	}

	/** Checks a tab and lets the pager settle on it. */
	static void tab(BestBeatifulLibActivity a, int id) {
		((RadioGroup) a.findViewById(R.id.rgContainer)).check(id);
		// Advances the main looper's clock by two seconds so the tab switch's posted and delayed
		// work runs before the caller reads any views.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(BestBeatifulLibActivity a, Class<T> cls) {
		// The contest pages are children of the fragment tagged "BestBeatifulLibActivity", not of
		// the activity's own manager; the first child of the requested class is returned, and none
		// found fails the test with that class's name.
		Fragment host = a.getSupportFragmentManager().findFragmentByTag("BestBeatifulLibActivity");
		for (Fragment f : host.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	static int count(AbsListView v) {
		// A missing view or a view with no adapter counts as 0, so wait conditions can poll before
		// the adapter is set without throwing.
		return v == null || v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	static void settle(int millis) throws InterruptedException {
		// The real-time sleep lets background threads move on; Host.idle then runs whatever they
		// queued for the main thread.
		Thread.sleep(millis);
		Host.idle();
	}

	static File picture(Application app, String name, int size) throws Exception {
		// Writes a 64x48 single-colour JPEG into the app's external files directory; a file with
		// the same name is overwritten.
		File photo = new File(app.getExternalFilesDir(null), name);
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF3366CC);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// Zero bytes are appended after the JPEG data, so the file grows past size while still
		// starting as an image; with 6 * 1024 * 1024 it is over 6 MiB, enough to hit the 5M limit.
		if (size > 0) {
			out.write(new byte[size]);
		}
		out.close();
		return photo;
	}

	/** The album hands the picture; the text is typed; 提交. Returns the result dialog once it shows a result. */
	static Dialog publish(BestBeatifulLibActivity a, File photo, String text) {
		// With a null photo the album steps are skipped and only the text is submitted, which
		// uploadRules uses to reach the per-reader limit check.
		if (photo != null) {
			a.findViewById(R.id.ivUpLoad).performClick();
			// The upload button opens a popup window; its album entry is tapped through the latest
			// popup the shadow application recorded.
			shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.viewAlbum).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			// Feeds the file's Uri back as the picker result, as if the reader had chosen it in a
			// gallery app.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		}
		((EditText) a.findViewById(R.id.etTalkLibs)).setText(text);
		a.findViewById(R.id.btnSubmit).performClick();
		// Waits until the most recent dialog carries a non-empty tvResult, so both success and
		// refusal texts end the wait; the same latest dialog is returned.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tvResult);
				return tv != null && tv.getText().length() > 0;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	static int requests(String path) {
		int n = 0;
		// Holds the log's monitor while iterating, so writers that synchronize on it cannot add
		// entries mid-loop.
		synchronized (StubServer.log) {
			for (StubServer.Request r : StubServer.log) {
				if (r.path.endsWith(path)) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void contest() throws Exception {
		final Application app = Host.prepare();
		Host.startApp();
		Host.login(9694, "reader01", "pass01");
		final BestBeatifulLibActivity a = openContest(app);
		Host.screenshot(a, "bestlibs-newest");

		// newest: the second page when the grid is scrolled to its end
		final GridView gv = (GridView) a.findViewById(R.id.gridview);
		// Position 14 brings the end of the first page into view; the fragment's scroll listener
		// is then called directly with SCROLL_STATE_IDLE to start the next-page load.
		gv.setSelection(14);
		Host.screenshot(a, "bestlibs-newest-end");
		page(a, BestBeautifulLibsNewFragment.class).onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return count(gv) == 20;
			}
		});

		// ranking: top 15 by likes
		tab(a, R.id.rbtnRanking);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// "1/15" is the ranking progress label: the first of fifteen entries is showing
				// once the list has loaded.
				return "1/15".equals(((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
			}
		});
		ViewPager rank = (ViewPager) a.findViewById(R.id.mViewPager);
		assertEquals(15, rank.getAdapter().getCount());
		Host.screenshot(a, "bestlibs-ranking");

		// search, then a second keyword reloads
		a.findViewById(R.id.etSearch).performClick();
		BestBeatifulLibSearchActivity search = Host.startNext(BestBeatifulLibSearchActivity.class);
		// The keyword must give 6 hits; each grid cell's text joins the reader name and library
		// name with a newline.
		search(search, "示例馆一", 6);
		assertTrue(Host.texts(search).contains("读者18\n示例馆一"));
		((EditText) search.findViewById(R.id.etSearch)).setText("无此馆");
		// A keyword with no hits shows the tvTip view and leaves the grid empty.
		search.findViewById(R.id.btnSearch).performClick();
		final TextView tip = (TextView) search.findViewById(R.id.tvTip);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return tip.getVisibility() == android.view.View.VISIBLE;
			}
		});
		assertEquals(0, count((GridView) search.findViewById(R.id.gridview)));
		// A later search with hits hides the tip again, so its visibility is reset on every search
		// and not only on the first one.
		search(search, "读者20", 1);
		assertTrue(Host.texts(search).contains("读者20\n示例馆三"));
		assertEquals(android.view.View.GONE, tip.getVisibility());

		// publish a picture with text, the phone typed with dashes
		tab(a, R.id.rbtnPublish);
		// The name field arrives filled in for the logged-in reader.
		assertEquals("张明", ((EditText) a.findViewById(R.id.etName)).getText().toString());
		((EditText) a.findViewById(R.id.etTeleNo)).setText("138-0000-0000");
		Dialog result = publish(a, picture(app, "lib.jpg", 0), "雨图市图书馆的阅览室");
		String published = ((TextView) result.findViewById(R.id.tvResult)).getText().toString();
		// The result text is passed as the assertion message, so a refusal text shows up in the
		// failure report.
		assertTrue(published, published.startsWith("发布成功！NO."));
		Host.screenshot(a, "bestlibs-published");
		result.findViewById(R.id.ivCancel2).performClick();

		// my posts: the new one among them, waiting for review; delete it
		tab(a, R.id.rbtnMine);
		final ListView mine = (ListView) a.findViewById(R.id.lvContent);
		// Two posts are expected: one the reader already had and the one just published.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return count(mine) == 2;
			}
		});
		Host.screenshot(a, "bestlibs-mine");
		int posted = 0;
		// Scans adapter positions until the item's content equals the published text; each item is
		// a map holding the BestLibsInfo under "bestLibsInfo".
		while (!"雨图市图书馆的阅览室".equals(((Map<String, BestLibsInfo>) mine.getAdapter().getItem(posted)).get("bestLibsInfo").getContent())) {
			posted++;
		}
		// An isCheck value of 0 is what a freshly published post carries.
		assertEquals(0, ((Map<String, BestLibsInfo>) mine.getAdapter().getItem(posted)).get("bestLibsInfo").getIsCheck());
		// getChildAt(posted) treats the child index as the adapter position, which holds only
		// while the list is not scrolled.
		mine.getChildAt(posted).findViewById(R.id.ivDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion counts as done only when the list shrinks back to one post and the success
		// toast appears.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return count(mine) == 1;
			}
		});
		assertEquals("删除成功", Host.lastToast());

		// winners and rules from the title bar; the rules and winners screens
		a.findViewById(R.id.ivWinning).performClick();
		// The URL travels inside the WebViewerParams parcelable under "webViewerParams" on the
		// started intent.
		assertEquals("http://activity.example/publish.html",
				((WebViewerParams) shadowOf(a).getNextStartedActivity().getParcelableExtra("webViewerParams")).getUrl());
		tab(a, R.id.rbtnNew);
		a.findViewById(R.id.ivAbout).performClick();
		assertEquals("http://activity.example/rule.html",
				((WebViewerParams) shadowOf(a).getNextStartedActivity().getParcelableExtra("webViewerParams")).getUrl());
		// The rules and winners screens are built directly here, each with its own default intent.
		final BestBeautifulLibsAbout about = Robolectric.buildActivity(BestBeautifulLibsAbout.class,
				new Intent(app, BestBeautifulLibsAbout.class)).setup().get();
		final BestBeautifulLibWinningActivity winners = Robolectric.buildActivity(BestBeautifulLibWinningActivity.class,
				new Intent(app, BestBeautifulLibWinningActivity.class)).setup().get();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// Both screens load on their own, so a single wait covers the rules date appearing
				// and the first-prize line in the winners text.
				return Host.texts(about).contains("2021-12-31") && Host.texts(winners).toString().contains("一等奖：NO.0003");
			}
		});
		assertTrue(Host.texts(about).contains("一等奖1名，二等奖3名，三等奖10名"));
		Host.screenshot(about, "bestlibs-rules");
		Host.screenshot(winners, "bestlibs-winners");
		// The action button finishes the rules screen with ISACTION set to true in its result
		// intent.
		about.findViewById(R.id.btnAction).performClick();
		assertTrue(about.isFinishing());
		assertTrue(shadowOf(about).getResultIntent().getBooleanExtra(BestBeautifulLibsAbout.ISACTION, false));
	}

	/**
	 * Types the keyword, searches, and waits until the grid holds exactly n results; Host.idle
	 * runs inside each poll so results posted to the main thread get delivered.
	 */
	static GridView search(BestBeatifulLibSearchActivity search, String keyword, final int n) {
		((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
		search.findViewById(R.id.btnSearch).performClick();
		Host.idle();
		final GridView gv = (GridView) search.findViewById(R.id.gridview);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				Host.idle();
				return count(gv) == n;
			}
		});
		return gv;
	}

	/** The viewer pages through the list it was opened from; a post is liked once per reader. */
	@Test
	public void viewerLikesAPostOnce() throws Exception {
		final Application app = Host.prepare();
		final BestBeatifulLibActivity a = openContest(app);
		tab(a, R.id.rbtnRanking);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return "1/15".equals(((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
			}
		});
		ViewPager rank = (ViewPager) a.findViewById(R.id.mViewPager);
		// Jumps without animation to the third ranked entry.
		rank.setCurrentItem(2, false);
		Host.idle();
		// The pager keeps only nearby pages as children, so the entry is found by its reader name
		// rather than by child index.
		for (int i = 0; i < rank.getChildCount(); i++) {
			if (((TextView) rank.getChildAt(i).findViewById(R.id.tvUserName)).getText().toString().equals("读者12")) {
				rank.getChildAt(i).performClick();
			}
		}
		final BestBeautifulLibImageActivity viewer = Host.startNext(BestBeautifulLibImageActivity.class);
		// The viewer's index shows 3/15, which ties it to the ranking list it was opened from.
		assertEquals("3/15", ((TextView) viewer.findViewById(R.id.tvBestLibsImageIndex)).getText().toString());
		final TextView good = (TextView) viewer.findViewById(R.id.tvBestLibsImageGood);
		assertEquals("44", good.getText().toString());
		viewer.findViewById(R.id.btnBestLibsImageGood).performClick();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return "45".equals(good.getText().toString());
			}
		});
		// Baseline taken after the first like has gone through.
		int likes = requests("/addGoodPoster.jspx");
		viewer.findViewById(R.id.btnBestLibsImageGood).performClick();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return "您已经赞过了".equals(Host.lastToast());
			}
		});
		// The second tap still sends exactly one more like request; the server's refusal shows as
		// the toast, and the count on screen stays at 45.
		assertEquals(likes + 1, requests("/addGoodPoster.jspx"));
		assertEquals("45", good.getText().toString());
		viewer.finish();
		// Finishing the viewer after a like puts addToGood=true in its result.
		assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("addToGood", false));
	}

	/** canUpload refuses past the per-reader limit and too big a picture; text over 300 characters is refused at once. */
	@Test
	public void uploadRules() throws Exception {
		final Application app = Host.prepare();
		Host.startApp();
		// This account already has the maximum number of posts, so a text-only submit gets the
		// limit refusal.
		Host.login(9694, "zhao@yutu.example", "pass04");
		BestBeatifulLibActivity a = openContest(app);
		tab(a, R.id.rbtnPublish);
		// Baseline for the final check: neither the limit refusal nor the size refusal may add an
		// upload request.
		int uploads = requests("/uploadPoster.jspx");
		Dialog result = publish(a, null, "第六件作品");
		assertEquals("每人最多上传5件作品", ((TextView) result.findViewById(R.id.tvResult)).getText().toString());
		result.dismiss();

		// Logging in again as another reader and reopening the contest gives a publish tab that is
		// not at the limit.
		Host.login(9694, "reader01", "pass01");
		a = openContest(app);
		tab(a, R.id.rbtnPublish);
		int checks = requests("/canUpload.jspx");
		StringBuilder longText = new StringBuilder();
		// 301 characters is one over the 300 limit, hence "已超出1字" in the limit label.
		for (int i = 0; i < 301; i++) {
			longText.append('字');
		}
		((EditText) a.findViewById(R.id.etTalkLibs)).setText(longText);
		a.findViewById(R.id.btnSubmit).performClick();
		Host.idle();
		assertEquals("输入文字超过300字", Host.lastToast());
		assertEquals("已超出1字", ((TextView) a.findViewById(R.id.tvLimit)).getText().toString());
		// An unchanged canUpload count shows the text length is checked on the device before any
		// request is made.
		assertEquals(checks, requests("/canUpload.jspx"));

		// The over-6 MiB file is turned down with the 5M message, and the upload request is never
		// sent.
		result = publish(a, picture(app, "big.jpg", 6 * 1024 * 1024), "很大的照片");
		assertEquals("图片不能超过5M", ((TextView) result.findViewById(R.id.tvResult)).getText().toString());
		assertEquals(uploads, requests("/uploadPoster.jspx"));
	}
}
