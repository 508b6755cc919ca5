/*
 * Tests the online bookstore opened from the shelf's "+" menu: openStore walks the popup into
 * BookStoreActivity and waits for its libraries and categories, then the tests go through a
 * category list, a book's detail and download, keyword search and a recommended series. The class
 * runs with Robolectric's paused looper, so the app's posted work runs only when Host.idle or
 * Host.waitFor drives the main looper; the helpers poll through waitFor for that reason. Shelf
 * access and shelf display go through ShelfJobsTest's static helpers.
 */
package com.belvoro.zhangshangyutu.bookstore;

import static com.belvoro.zhangshangyutu.Host.rows;
import static com.belvoro.zhangshangyutu.Host.waitRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.ContentSearchActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.core.Res;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.gartetor.bookstore.document.BookInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The online bookstore from the shelf's "+" (stand-in data: stubs/data/store/books.tsv, 10 books a page). */
@RunWith(HostRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookstoreJobsTest {

	/** Scrolls the list to its end (again while the user waits) until it holds n rows. */
	static void scrollUntil(final ListView lv, final int n) {
		// The selection moves to the last row on every poll, because each arriving page adds a new
		// last row that must be reached before the next page is asked for.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			lv.setSelection(lv.getCount() - 1);
			return rows(lv) == n; } });
	}

	/** The shelf's "+" menu, item "在线书城", as the user opens the store: the store's home with its libraries. */
	static BookStoreActivity openStore(YuTuMainActivity main) {
		main.findViewById(R.id.ivAddBook).performClick();
		// The menu is a PopupWindow, not an activity, so it is read from the application's shadow;
		// item 0 of its list is the store entry.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lvMenu);
		items.performItemClick(null, 0, 0);
		Host.idle();
		final BookStoreActivity store = Host.startNext(BookStoreActivity.class);
		final LinearLayout libs = (LinearLayout) store.findViewById(R.id.store_llLibs);
		// Three libraries and at least one category mean the store home has loaded.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			return libs.getChildCount() >= 3 && ((LinearLayout) store.findViewById(R.id.store_llCategories)).getChildCount() > 0; } });
		return store;
	}

	/**
	 * Finds a child by exact text; each child is cast to TextView, so a non-text child throws
	 * ClassCastException, and no match fails the test.
	 */
	static View child(LinearLayout parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (text.equals(((TextView) parent.getChildAt(i)).getText().toString())) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError("no " + text + " in " + parent);
	}

	static void clickPositive(Dialog d) {
		// The OK button's id is looked up by the name btnOk through Res.getId.
		d.findViewById(Res.getId(d.getContext(), "btnOk")).performClick();
	}

	@Test
	public void storeFromTheShelfThroughACategoryToABookOnTheShelf() {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		final BookStoreActivity store = openStore(main);
		final LinearLayout cats = (LinearLayout) store.findViewById(R.id.store_llCategories);
		// 书世界 opens first (2 categories); 书库 has 3
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return cats.getChildCount() == 2; } });
		// Switching to 书库 replaces the category row; waiting for exactly 3 shows the old 2 are
		// gone.
		child((LinearLayout) store.findViewById(R.id.store_llLibs), "书库").performClick();
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return cats.getChildCount() == 3; } });
		final ViewGroup hot = (ViewGroup) store.findViewById(R.id.store_flHot);
		final ViewGroup recommend = (ViewGroup) store.findViewById(R.id.store_flRecomment);
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			View h = hot.findViewById(R.id.nContainer), r = recommend.findViewById(R.id.nContainer);
			// three hot groups with a divider between them; one group of recommendations
			return h != null && ((ViewGroup) h).getChildCount() == 5 && r != null && ((ViewGroup) r).getChildCount() == 1
					&& store.findViewById(R.id.store_pbWait).getVisibility() == View.GONE; } });
		// Checked only once the progress bar is GONE, so the texts come from a finished load.
		assertTrue(Host.texts(store).containsAll(java.util.Arrays.asList("在线书城", "经典必读", "鲁迅作品", "古典文学", "现代文学")));
		Host.screenshot(store, "store");

		// a category: 12 books, 10 a page; the list reads the next page at its end
		child(cats, "古典文学").performClick();
		BookCateDetailInfoActivity list = Host.startNext(BookCateDetailInfoActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.contentLv);
		// The first page holds 10 rows; scrollUntil pulls the second page to reach 12.
		waitRows(lv, 10);
		Host.screenshot(list, "store-category");
		scrollUntil(lv, 12);
		Host.screenshot(list, "store-category");
		// a tap on the "more" row at the list's end opens no book
		lv.performItemClick(lv.getAdapter().getView(12, null, lv), 12, lv.getAdapter().getItemId(12));
		Host.idle();
		// getNextStartedActivity is null only if the click queued no start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// 老残游记 has no dxid: its detail adds it to the shelf under the number made from its address
		lv.setSelection(0);
		// After scrolling back, idle lets the list settle before row 7, 老残游记, is clicked.
		Host.idle();
		lv.performItemClick(null, 7, 7);
		OpdsBookDetailActivity detail = Host.startNext(OpdsBookDetailActivity.class);
		BookInfo info = (BookInfo) detail.getIntent().getSerializableExtra("bookInfo");
		assertEquals("老残游记", ((TextView) detail.findViewById(R.id.store_tvBookTitle)).getText().toString());
		assertTrue(Host.texts(detail).contains("作者：刘鹗"));
		Host.screenshot(detail, "store-detail");
		detail.findViewById(R.id.store_btnDownload).performClick();
		// Without a dxid the shelf id comes from the book's path via Md5Util.buildSsidByUrl; a
		// Book with that ssid and bookType 1 lets Util.getBookFile find the downloaded file.
		final String ssid = String.valueOf(Md5Util.buildSsidByUrl(info.getBookPath()));
		final IShelfDao shelf = ShelfJobsTest.get(IShelfDao.class);
		final Book book = new Book();
		book.ssid = ssid;
		book.bookType = 1;
		Host.waitFor(20, new Callable<Boolean>() { public Boolean call() {
			// Done once the shelf knows the ssid and the file exceeds 100 bytes, so an empty or
			// tiny file does not pass.
			return shelf.isExist(ssid) && Util.getBookFile(book).length() > 100; } });
		Dialog goShelf = ShadowDialog.getLatestDialog();
		assertTrue(goShelf.isShowing());
		clickPositive(goShelf);
		// The intent back to YuTuMainActivity with tag bookshelf is checked, not started; the
		// shelf is then shown on the existing main screen.
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(YuTuMainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("bookshelf", back.getStringExtra("tag"));
		ShelfJobsTest.reshowShelf(main);
		assertTrue(ShelfJobsTest.shownSsids(main.findViewById(R.id.fl_main)).contains(ssid));
	}

	/** Keyword search through the shelf's search (channel 8): a hit list, then a keyword with no result; a series. */
	@Test
	public void keywordSearchNoResultAndSeries() {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		final BookStoreActivity store = openStore(main);
		child((LinearLayout) store.findViewById(R.id.store_llLibs), "书库").performClick();
		// Idle lets the library switch run before searching.
		Host.idle();
		SearchOpdsResultActivity found = search(store, "鲁迅");
		final ListView lv = (ListView) found.findViewById(R.id.contentLv);
		waitRows(lv, 3);
		Host.screenshot(found, "store-search");
		assertEquals("朝花夕拾", ((BookInfo) lv.getAdapter().getItem(2)).getTitle());

		SearchOpdsResultActivity none = search(store, "不存在的书");
		waitRows((ListView) none.findViewById(R.id.contentLv), 0);
		// An empty result shows a toast instead of rows; lastToast also reads a toast whose view
		// is the app's own TextView.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return "没有搜索到相关图书".equals(Host.lastToast()); } });

		// the recommended series "四大名著"
		final ViewGroup recommend = (ViewGroup) store.findViewById(R.id.store_flRecomment);
		// The recommendations load late, so their container is awaited before the series is looked
		// up.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return recommend.findViewById(R.id.nContainer) != null; } });
		clickSeries(recommend, "四大名著");
		SearchOpdsResultActivity series = Host.startNext(SearchOpdsResultActivity.class);
		waitRows((ListView) series.findViewById(R.id.contentLv), 4);
		assertTrue(Host.texts(series).contains("四大名著"));
	}

	/**
	 * Each call opens a new search screen from the store; the app must pass channel 8 to it, and
	 * the query then opens SearchOpdsResultActivity.
	 */
	static SearchOpdsResultActivity search(Activity store, String keyword) {
		store.findViewById(R.id.store_btnSearch).performClick();
		ContentSearchActivity search = Host.startNext(ContentSearchActivity.class);
		assertEquals(8, search.getIntent().getIntExtra("channel", 0));
		((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
		search.findViewById(R.id.btnSearch).performClick();
		return Host.startNext(SearchOpdsResultActivity.class);
	}

	/**
	 * Depth first, clicking each NewBookView whose book title matches; return only ends that
	 * branch, so every match in the tree is clicked.
	 */
	static void clickSeries(View root, String title) {
		if (root instanceof com.gartetor.bookstore.view.NewBookView
				&& title.equals(((com.gartetor.bookstore.view.NewBookView) root).getBookInfo().getTitle())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clickSeries(((ViewGroup) root).getChildAt(i), title);
			}
		}
	}
}
