/*
 * Drives the reader activity end to end. Each test puts a sample book on the shelf, clicks it on
 * the shelf screen, and starts the reader from the intent the shelf fires. Helpers wait for the
 * background page reader to produce the current page's bitmap, then draw the view so the page's
 * on-screen rectangle is recorded, and feed synthetic taps and long presses to the book view.
 * Every reader started goes into the opened map, and the @After hook pauses, stops and destroys
 * any still alive. Page numbers in mCurPage start at 1, while bmManager's text and search calls
 * take a 0-based page index.
 */
package com.belvoro.zhangshangyutu.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.bookshelf.dao.RecentBookDao;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IRecentBookDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.VerSlidePage;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.view.BookView;
import com.elnoren.util.ConstantModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/** 阅读器：从书架打开 epub、txt、pdf 与 pdz；翻页、目录、书签、笔记、进度与最近阅读；分页、目录与书签笔记存储的规则 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderJobsTest {

	/**
	 * Maps each reader to the controller that built it; start adds an entry, close removes it, and
	 * closeReaders shuts down whatever a test left open.
	 */
	private final Map<ReaderEx, ActivityController<ReaderEx>> opened = new java.util.HashMap<ReaderEx, ActivityController<ReaderEx>>();

	/** 关掉打开过的阅读器(停下读页线程) */
	@After
	public void closeReaders() {
		// Iterates over a copy of the keys because close removes entries from the map during the
		// loop, which would break iteration over the live key set.
		for (ReaderEx r : new ArrayList<ReaderEx>(opened.keySet())) {
			close(r);
		}
	}

	/**
	 * Looks up a binding in the application's RoboGuice injector, which gives the test the same
	 * DAOs the app uses.
	 */
	private static <T> T get(Class<T> type) {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
	}

	/** 把 stubs/data/reader 中的书放到书架上(书文件在 homeFolder/ssid/ 下) */
	private static Book shelve(String ssid, int bookType, String dataFile, String title) throws Exception {
		// The file goes to homeFolder/ssid/ssid plus the extension Book.exts holds for bookType;
		// the tests here pair 0 with a .pdz sample, 1 with .epub, 2 with .pdf and 4 with .txt.
		File dir = new File(ConstantModule.homeFolder, ssid);
		dir.mkdirs();
		File f = new File(dir, ssid + Book.exts[bookType]);
		// REPLACE_EXISTING lets a rerun overwrite a copy left by an earlier run instead of
		// throwing.
		Files.copy(new File("stubs/data/reader", dataFile).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Book b = new Book();
		b.ssid = ssid;
		b.bookType = bookType;
		b.title = title;
		b.bookPath = f.getAbsolutePath();
		b.completed = 1;
		get(IShelfDao.class).insert(b);
		return b;
	}

	/** 在书架上点这本书，阅读器按书架给的 intent 启动 */
	private ReaderEx openFromShelf(YuTuMainActivity main, String ssid) {
		ShelfJobsTest.reshowShelf(main);
		View shelf = main.findViewById(R.id.fl_main);
		// Clearing the started-activity queue makes the next getNextStartedActivity return the
		// intent from this click and not one queued earlier.
		shadowOf(main).clearNextStartedActivities();
		ShelfJobsTest.bookView(shelf, ssid).performClick();
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, read.getAction());
		// The reader is launched by action, so this checks that the package manager routes that
		// action to ReaderEx.
		assertEquals(ReaderEx.class.getName(), main.getPackageManager().resolveActivity(read, 0).activityInfo.name);
		return start(read);
	}

	/** 阅读器按 intent 启动(如 Android 按 action 找到它) */
	private ReaderEx start(Intent intent) {
		// Robolectric builds an activity from an explicit class, so a copy of the intent gets
		// ReaderEx as its component while keeping the shelf's action and extras.
		Intent resolved = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), ReaderEx.class);
		ActivityController<ReaderEx> c = Robolectric.buildActivity(ReaderEx.class, resolved).setup();
		Host.idle();
		// Registering the reader here is what lets the @After hook close it.
		opened.put(c.get(), c);
		return c.get();
	}

	/** 退出阅读器：如 Android 在返回时那样暂停、停止、销毁 */
	private void close(ReaderEx r) {
		ActivityController<ReaderEx> c = opened.remove(r);
		// Removing the entry first makes a second close a no-op, and a reader that already
		// destroyed itself is not driven through its lifecycle again.
		if (c != null && !r.isDestroyed()) {
			c.pause().stop().destroy();
			Host.idle();
		}
	}

	/** 等到第 pageNo 页读好并画在视图上 */
	private static BookPageInfo waitPage(final ReaderEx r, final int pageNo) {
		try {
			Host.waitFor(20, new Callable<Boolean>() {
				public Boolean call() {
					// The page counts as shown only when the current page has this number, its
					// rendered BookPageInfo belongs to the same page and its bitmap exists; a
					// stale BookPageInfo left from the previous page fails the check.
					PageInfo cur = r.getBookReaderInfo().mCurPage;
					if (cur == null || cur.pageNo != pageNo || cur.mBookPageInfo == null
							|| cur.mBookPageInfo.mPageInfo.pageNo != pageNo || cur.mBookPageInfo.mBitmap == null) {
						return false;
					}
					// Drawing is what fills mPageRectF, so each poll draws and succeeds only once
					// that rectangle is set.
					draw(r);
					return cur.mBookPageInfo.mPageRectF != null;
				}
			});
		} catch (AssertionError e) {
			// Replaces the generic timeout failure with the wanted and the actual page number.
			throw new AssertionError("page " + pageNo + " not shown, now " + r.getBookReaderInfo().mCurPage.pageNo);
		}
		return r.getBookReaderInfo().mCurPage.mBookPageInfo;
	}

	/** 画一次书页(书页在视图中的位置由此记下) */
	private static void draw(ReaderEx r) {
		BookView view = (BookView) r.findViewById(R.id.reader_ex_book_view);
		view.draw(new android.graphics.Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static String text(BookPageInfo p) {
		return p.mPageOutData.pageWordsInfo.pageText;
	}

	/** 在书页上 (fx, fy)(按宽高的比例)点一下，再让翻页动画走完 */
	private static void tap(ReaderEx r, float fx, float fy) {
		BookView view = (BookView) r.findViewById(R.id.reader_ex_book_view);
		// fx and fy are fractions of the view: (0.9, 0.5) turns forward, (0.1, 0.5) turns back,
		// (0.5, 0.5) opens the toolbar, and (0.5, 0.1) or (0.5, 0.9) hit the top or bottom band.
		float x = view.getWidth() * fx, y = view.getHeight() * fy;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at the same point make a tap, far short of a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(view);
	}

	/** 长按 (x1, y) 拖到 (x2, y) 松开：选取文字 */
	private static void longPress(ReaderEx r, float x1, float x2, float y) {
		BookView view = (BookView) r.findViewById(R.id.reader_ex_book_view);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// Advancing the main looper past the long-press timeout lets the view's pending long-press
		// callback fire before the finger moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		long now = SystemClock.uptimeMillis();
		// The move and up events reuse the down time t, so the view sees them as one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, x2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, now + 10, MotionEvent.ACTION_UP, x2, y, 0));
		Host.idle();
	}

	private static void settle(BookView view) {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty rounds of 100 ms, two seconds of looper time in all, each calling computeScroll
		// and drawing, so a page-turn animation reaches its end before the page is read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			view.computeScroll();
			view.draw(new android.graphics.Canvas(bmp));
		}
	}

	/** 书页视图上画出了文字：中间一段(不含书名与页码)隔点取样，有深色的字，但大部分是浅色的纸 */
	private static void assertTextDrawn(ReaderEx r) {
		BookView view = (BookView) r.findViewById(R.id.reader_ex_book_view);
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bmp));
		int dark = 0, all = 0;
		// Samples every second pixel of every second row between 15% and 85% of the height,
		// skipping the title and page-number bands; a 480x800 view gives rows 120 to 678, that is
		// 280 rows of 240 samples, so all = 67200.
		for (int y = bmp.getHeight() * 15 / 100; y < bmp.getHeight() * 85 / 100; y += 2) {
			for (int x = 0; x < bmp.getWidth(); x += 2, all++) {
				// The low byte of an ARGB pixel is blue; a value below 100 counts as dark ink.
				if ((bmp.getPixel(x, y) & 0xff) < 100) {
					dark++;
				}
			}
		}
		// More than 100 dark samples shows that text was drawn, and fewer than a quarter shows the
		// page is mostly paper; with all = 67200 the upper limit is 16800.
		assertTrue("dark " + dark + " of " + all, dark > 100 && dark < all / 4);
	}

	/** 点书页中间出工具栏，点其中的按钮 */
	private static PopupWindow toolbarClick(ReaderEx r, int buttonId) {
		tap(r, 0.5f, 0.5f);
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());
		// The toolbar is returned after the click, so callers can press more of its buttons
		// without tapping again.
		bar.getContentView().findViewById(buttonId).performClick();
		Host.idle();
		return bar;
	}

	private static List<String> items(AlertDialog d) {
		List<String> items = new ArrayList<String>();
		ListView lv = d.getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			items.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return items;
	}

	@Test
	public void epubFromTheShelfTurnsPagesFollowsTheCatalogueAndKeepsBookmarksAndNotes() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		shelve("e0000001", 1, "seasons.epub", "四季");
		ReaderEx r = openFromShelf(main, "e0000001");
		assertEquals("四季", r.getBookReaderInfo().mBookTitle);
		waitPage(r, 1);
		// 下一页是第一章，页上画出了文字；上一页回到封面
		tap(r, 0.9f, 0.5f);
		BookPageInfo p2 = waitPage(r, 2);
		assertTrue(text(p2), text(p2).startsWith("第一章 春天"));
		assertTextDrawn(r);
		Host.screenshot(r, "reader-epub-page2");
		tap(r, 0.1f, 0.5f);
		waitPage(r, 1);

		// 目录：点第三章，跳到它的第一页
		toolbarClick(r, R.id.reader_ex_btn_catalog);
		AlertDialog catalog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("第三章 秋收", items(catalog).get(3));
		shadowOf(catalog).clickOnItem(3);
		// The catalogue entry at index 3 holds the page its chapter starts on, which is where the
		// reader must land.
		BookPageInfo p = waitPage(r, r.getBookReaderInfo().bmManager.getCatalog()[3].pageNo);
		assertTrue(text(p).startsWith("第三章 秋收"));

		// 书签：加上，书签列表中有它
		PopupWindow bar = toolbarClick(r, R.id.reader_ex_btn_bookmark);
		assertEquals(r.getString(R.string.reader_ex_bookmark_added), Host.lastToast());
		bar.getContentView().findViewById(R.id.reader_ex_btn_bookmarks).performClick();
		List<String> marks = items(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, marks.size());
		// A bookmark's list text includes the number of the page it was set on.
		assertTrue(marks.get(0), marks.get(0).contains(String.valueOf(p.mPageInfo.pageNo)));

		// 笔记：长按选取第二行的字，写批注；笔记列表中有它
		PageWordInfo w = p.mPageOutData.pageWordsInfo;
		// mPageRectF is where the bitmap sits on screen, so scale turns bitmap rows into view
		// pixels: a bitmap 1000 high drawn 500 high gives 0.5, and a line spanning rows 60 to 100
		// has its middle at 80, which lands 40 below the rectangle's top.
		float scale = p.mPageRectF.height() / p.mBitmap.getHeight();
		float y = p.mPageRectF.top + (w.lineTop[1] + w.lineBottom[1]) / 2 * scale;
		// The drag runs along the second line from 20% to 60% of the page width, selecting part of
		// that line.
		longPress(r, p.mPageRectF.left + p.mPageRectF.width() * 0.2f, p.mPageRectF.left + p.mPageRectF.width() * 0.6f, y);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("好一个丰收年");
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertEquals("笔记已保存", Host.lastToast());
		toolbarClick(r, R.id.reader_ex_btn_notes);
		List<String> notes = items(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, notes.size());
		assertTrue(notes.get(0), notes.get(0).endsWith("批注：好一个丰收年"));
		Host.screenshot(r, "reader-epub-note");
	}

	@Test
	public void txtFromTheShelfKeepsItsPageAndHeadsTheRecentList() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		shelve("t0000011", 4, "mountain.txt", "山居笔记");
		ReaderEx r = openFromShelf(main, "t0000011");
		BookPageInfo p1 = waitPage(r, 1);
		// GBK 文本读成文字
		assertTrue(text(p1), text(p1).startsWith("山居笔记"));
		tap(r, 0.9f, 0.5f);
		waitPage(r, 2);
		tap(r, 0.9f, 0.5f);
		BookPageInfo p3 = waitPage(r, 3);
		Host.screenshot(r, "reader-txt-page3");
		int total = r.getBookReaderInfo().mTotalPage;

		// 退出：进度写回书籍表，书在最近阅读的第一位，回到书架时排在最近阅读的头上
		close(r);
		// Closing the reader wrote the current page as startPage and the page count as pageNum
		// into the book table.
		Book saved = get(IBookDao.class).get("t0000011", SqliteBookDao.BOOK_INFO_MAPPER);
		assertEquals(3, saved.startPage);
		assertEquals(total, saved.pageNum);
		assertEquals("t0000011", get(IRecentBookDao.class).getRecentBooks(4, RecentBookDao.BOOK_SIMPLE_INFO_MAPPER).get(0).ssid);
		ShelfJobsTest.reshowShelf(main);
		View recent = main.findViewById(R.id.recentContainer);
		assertEquals("t0000011", ((com.elnoren.bookshelf.BookView) ((android.view.ViewGroup) recent).getChildAt(0)).getBook().ssid);

		// 再打开：回到第 3 页，同样的文字
		ReaderEx again = openFromShelf(main, "t0000011");
		// The reopened reader must paginate the same way, so page 3 has the same text as before.
		assertEquals(text(p3), text(waitPage(again, 3)));
	}

	@Test
	public void pdfFromTheShelfRendersItsPagesAndText() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		shelve("p0000001", 2, "three-pages.pdf", "三页");
		ReaderEx r = openFromShelf(main, "p0000001");
		BookReaderInfo info = r.getBookReaderInfo();
		assertEquals(3, info.mTotalPage);
		BookPageInfo p1 = waitPage(r, 1);
		// 页面 300x400 点，画出了文字
		int w = p1.mBitmap.getWidth(), h = p1.mBitmap.getHeight();
		// A 300x400 point page has a width-to-height ratio of 0.75; the 0.02 tolerance absorbs
		// rounding in the bitmap size.
		assertEquals(0.75f, (float) w / h, 0.02f);
		assertTextDrawn(r);
		assertEquals("Page One: Spring Rain\nRain falls on the hills.\nThe river wakes and runs\npast the old mill.",
				info.bmManager.GetSelText(0, 0, 0, w, h, w, h, null));
		Host.screenshot(r, "reader-pdf-page1");
		tap(r, 0.9f, 0.5f);
		waitPage(r, 2);
		assertTrue(info.bmManager.GetSelText(1, 0, 0, w, h, w, h, null).startsWith("Page Two: Summer Wind\n"));
		assertEquals(1, info.bmManager.searchPage(1, "kites", null).length);
		assertTextDrawn(r);
	}

	/** 整页上下滚动的翻页方式：第一页、最后一页没滚到边时，点顶部、底部先滚到边，到边后再点才提示 */
	@Test
	public void verticalPageModeScrollsTheFirstAndLastPageToTheirEdgeBeforeTheHint() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		shelve("p0000002", 2, "three-pages.pdf", "三页");
		ReaderEx r = openFromShelf(main, "p0000002");
		waitPage(r, 1);
		// 设置栏的翻页方式中选第一项：整页上下滚动
		toolbarClick(r, R.id.reader_ex_btn_settings);
		ListView modes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.reader_ex_page_modes);
		// Item 0 of the page-mode list is whole-page vertical scrolling, confirmed by the
		// VerSlidePage check below.
		modes.performItemClick(null, 0, 0);
		Host.idle();
		assertTrue(((BookView) r.findViewById(R.id.reader_ex_book_view)).getPageMode() instanceof VerSlidePage);
		// The resting top of page 1 is the baseline that the later edge positions are compared
		// with.
		float top = waitPage(r, 1).mPageRectF.top;
		String first = r.getString(R.string.already_first_page), last = r.getString(R.string.already_last_page);

		// 点底部翻到第 3 页，页还没滚到底：再点底部滚到底，不提示；已到底时再点才提示是最后一页
		tap(r, 0.5f, 0.9f);
		waitPage(r, 2);
		tap(r, 0.5f, 0.9f);
		// Reaching page 3 leaves its top below the baseline, not yet scrolled to its end.
		assertTrue(waitPage(r, 3).mPageRectF.top > top);
		tap(r, 0.5f, 0.9f);
		// The extra tap scrolls page 3 to its edge, bringing its top back to the baseline within
		// half a pixel, without the last-page hint.
		assertEquals(top, waitPage(r, 3).mPageRectF.top, 0.5f);
		assertFalse(ShadowToast.showedToast(last));
		tap(r, 0.5f, 0.9f);
		assertEquals(last, Host.lastToast());

		// 点顶部回到第 1 页，页上移了一截：再点顶部滚回顶端，不提示是第一页
		tap(r, 0.5f, 0.1f);
		waitPage(r, 2);
		tap(r, 0.5f, 0.1f);
		// Coming back to page 1 from the top leaves it shifted above the baseline.
		assertTrue(waitPage(r, 1).mPageRectF.top < top);
		tap(r, 0.5f, 0.1f);
		assertEquals(top, waitPage(r, 1).mPageRectF.top, 0.5f);
		assertFalse(ShadowToast.showedToast(first));
	}

	@Test
	public void pdzWithoutALicenceIsRefused() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		shelve("z0000001", 0, "licensed.pdz", "有版权的书");
		ReaderEx r = openFromShelf(main, "z0000001");
		// A pdz without a licence makes the reader finish at once and show the open-error toast.
		assertTrue(r.isFinishing());
		assertEquals(r.getString(R.string.open_book_error), Host.lastToast());
	}
}
