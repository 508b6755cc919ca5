/*
 * Tests the bookstore's OPDS support in two ways: the feed reader on its own, and the full user
 * path on a Robolectric host with a paused main looper. The parsing test sets a base path on an
 * IReader and gives it an in-memory Atom feed. It then checks which entries survive, which links
 * are kept and how relative links resolve. The end-to-end test adds a library, opens it, pages a
 * folder, searches through the search screen, logs in to a protected folder and downloads a book
 * to the shelf. It polls every asynchronous step with Host.waitFor, and the confirm and entry
 * helpers serve the dialog and list steps.
 */
package com.belvoro.zhangshangyutu.bookstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.AddVideoActivity;
import com.belvoro.zhangshangyutu.ContentSearchActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.dao.IShelfDao;
import com.elnoren.core.Res;
import com.elnoren.document.Book;
import com.elnoren.util.Util;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.bookstore.util.IReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** An OPDS catalogue (stand-in: stubs/data/store/opds.tsv, 5 entries a page, folder d3 behind a login). */
@RunWith(HostRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpdsJobsTest {

	/**
	 * Fills one edit field of a dialog and presses its OK button. The OK button's id is looked up
	 * by name through Res against the dialog's context, not taken from the app's R class.
	 */
	static void confirm(Dialog d, int editId, String text) {
		((EditText) d.findViewById(editId)).setText(text);
		d.findViewById(Res.getId(d.getContext(), "btnOk")).performClick();
	}

	/**
	 * Each adapter item is a map from a kind key to an Entry, and the tests read the "data" key
	 * for the entry behind a row. If the adapter holds any other item type, the unchecked cast
	 * fails with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	static Entry entry(ListView lv, int i, String kind) {
		return ((Map<String, Entry>) lv.getAdapter().getItem(i)).get(kind);
	}

	@Test
	public void feedParsingRules() {
		// The feed mixes cases: a search template with an escaped &amp;, an entry with no link, a
		// book with a cover plus pdf and epub acquisitions, and a next link placed after the
		// entries.
		String feed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>馆藏</title>"
				+ "<link rel=\"search\" type=\"application/atom+xml\" href=\"/s?q={searchTerms}&amp;x=%2F\"/>"
				+ "<entry><title>目录</title><link type=\"application/atom+xml;profile=opds-catalog\" href=\"sub.xml\"/></entry>\n"
				+ "<entry><title>没有链接的条目</title></entry>\n"
				+ "<entry><title>书</title><author><name>作者</name></author>"
				+ "<link rel=\"http://opds-spec.org/image\" type=\"image/png\" href=\"/c.png\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/pdf\" href=\"/b.pdf\"/>"
				+ "<link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"/b.epub\"/>"
				+ "<issued>1934</issued></entry>\n"
				+ "<link rel=\"next\" type=\"application/atom+xml\" href=\"list.xml?page=2\"/>"
				+ "</feed>";
		IReader reader = new IReader();
		// Before any feed has been read there is no search template.
		assertNull(reader.getSearchUrl());
		// The base path decides how relative hrefs resolve: "sub.xml" resolves against the path's
		// directory, while "/b.epub" and "/c.png" resolve against the host root.
		reader.setPath("http://opds.library.example:8181/opds/list.xml");
		reader.read(new ByteArrayInputStream(feed.getBytes()), true);
		List<Entry> entries = reader.getEntrys();
		// an entry without a link is dropped; an epub link wins over a pdf one; relative links are completed
		assertEquals(2, entries.size());
		assertEquals("目录", entries.get(0).getTitle());
		assertEquals("http://opds.library.example:8181/opds/sub.xml", entries.get(0).getLink().getLinkhref());
		assertEquals("作者", entries.get(1).getAutorname());
		assertEquals("http://opds.library.example:8181/b.epub", entries.get(1).getLink().getLinkhref());
		assertEquals("http://opds.library.example:8181/c.png", entries.get(1).getBookcover().getLinkhref());
		// feed links after the entries still count; the search template takes the keyword through String.format
		assertEquals("http://opds.library.example:8181/opds/list.xml?page=2", reader.getNextLink().getLinkhref());
		// The template must hold "%s" where {searchTerms} was and "%%2F" for the literal escape,
		// so that formatting with "abc" yields "...s?q=abc&x=%2F". A bare "%2F" would make
		// String.format throw.
		assertEquals("http://opds.library.example:8181/s?q=abc&x=%2F", String.format(reader.getSearchUrl(), "abc"));
		assertEquals("馆藏", reader.getTitle());
	}

	/** The row of an entry (on screen) in the list. */
	static View rowOf(ListView lv, String title) {
		// Only children that are currently laid out are scanned, so the wanted row must be on
		// screen. Views without the name field are skipped by the null check.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.tvRssCataItemName);
			if (t != null && title.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void addALibraryBrowseNextPageSearchLoginDownload() {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		BookStoreActivity store = BookstoreJobsTest.openStore(main);
		store.findViewById(R.id.store_btnAddLib).performClick();
		// The add-library dialog takes the catalogue address in its URL field, and OK starts
		// reading the catalogue.
		confirm(ShadowDialog.getLatestDialog(), R.id.store_etLibUrl, "http://opds.library.example/opds/catalog.xml");
		final LinearLayout libs = (LinearLayout) store.findViewById(R.id.store_llLibs);
		// Waits until the library strip has four children, the added library among them.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return libs.getChildCount() == 4; } });
		BookstoreJobsTest.child(libs, "示例OPDS书库").performClick();
		final AddVideoActivity a = Host.startNext(AddVideoActivity.class);
		OpdsLibraryInfo lib = a.getIntent().getParcelableExtra("lib");
		// The stored search URL already carries a %s slot, ready for String.format with the
		// keyword.
		assertEquals("http://opds.library.example/opds/search.xml?q=%s", lib.getSearchUrl());
		final ListView lv = (ListView) a.findViewById(R.id.lvContent);
		// The catalogue root shows three folders: 文学, 科学 and the protected 会员书库.
		Host.waitRows(lv, 3);
		assertTrue(Host.texts(a).containsAll(Arrays.asList("示例OPDS书库", "文学", "科学", "会员书库")));
		Host.screenshot(a, "opds-catalog");

		// a folder: 5 entries and a next link; scrolled to its end, the list reads the next page
		lv.performItemClick(null, 0, 0);
		// The selection is reset inside the poll, so every poll scrolls to the last row again and
		// can trigger the next page. Seven rows means the first page's five plus two from page
		// two.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			lv.setSelection(lv.getCount() - 1);
			return Host.rows(lv) == 7; } });
		// Scrolls back to the top so row 0 is laid out for the title check and the screenshot.
		lv.setSelection(0);
		assertEquals("边城", entry(lv, 0, "data").getTitle());
		Host.screenshot(a, "opds-folder");

		// search through the library's search link: the search page hands the filled-in address back
		a.findViewById(R.id.btnSearch).performClick();
		// The search screen's intent is captured before that screen starts, so its result can be
		// routed back to this page later.
		Intent searchIntent = shadowOf(a).peekNextStartedActivityForResult().intent;
		ContentSearchActivity search = Host.startNext(ContentSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("老舍");
		search.findViewById(R.id.btnSearch).performClick();
		// The search screen closes itself once the keyword is submitted.
		assertTrue(search.isFinishing());
		// Hands the search result to the library page the way the framework would on return; the
		// page then loads the filled-in search address.
		shadowOf(a).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		Host.waitRows(lv, 2);
		assertEquals("骆驼祥子", entry(lv, 0, "data").getTitle());

		// the protected folder asks for a login: a wrong password asks again, the right one opens it
		a.findViewById(R.id.btnOpdsHome).performClick();
		Host.waitRows(lv, 3);
		// The current latest dialog is kept so the wait below can tell a newly shown login dialog
		// apart from older ones.
		final Dialog before = ShadowDialog.getLatestDialog();
		// Position 2 is the protected folder, which answers with a login request.
		lv.performItemClick(null, 2, 0);
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(); } });
		final Dialog first = ShadowDialog.getLatestDialog();
		((EditText) first.findViewById(R.id.store_etOpdsUsername)).setText("reader01");
		// A wrong password must bring up a different, showing dialog instead of opening the
		// folder.
		confirm(first, R.id.store_etOpdsPassword, "wrong");
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			return ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing(); } });
		confirm(ShadowDialog.getLatestDialog(), R.id.store_etOpdsPassword, "opds01");
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			// The null and title checks guard against rows that are still stale while the
			// protected folder loads.
			return Host.rows(lv) == 1 && entry(lv, 0, "data") != null && entry(lv, 0, "data").getTitle().contains("人间词话"); } });

		// download the protected book to the shelf (with the library's login): its row then shows it downloaded
		final Entry book = entry(lv, 0, "data");
		// Lets pending layout run so rowOf can find the book's row among the laid-out children.
		Host.idle();
		rowOf(lv, book.getTitle()).findViewById(R.id.ivDownloadState).performClick();
		// This Book is built only to locate the file the shelf writes for this ssid and bookType
		// 1. The download counts as done once that file exceeds 100 bytes.
		final Book shelfBook = new Book();
		shelfBook.ssid = book.ssid;
		shelfBook.bookType = 1;
		Host.waitFor(20, new Callable<Boolean>() { public Boolean call() { return Util.getBookFile(shelfBook).length() > 100; } });
		assertTrue(ShelfJobsTest.get(IShelfDao.class).isExist(book.ssid));
		Host.screenshot(a, "opds-downloaded");
	}
}
