/*
 * Drives the ISBN and QR-code paths of the main screen end to end. scan pushes a code through
 * CaptureActivity2 and hands that screen's result back to the main screen, which queues
 * CaptureISBNLoading; each test then starts that loading screen and waits for the activity it
 * opens. startLoggedIn must run first, because scan, loadAndWait and the checks read the app and
 * main fields it sets. The checks look at the started activity's extras and texts, the
 * scan-history and shelf DAOs, toasts, and the request log of stub.StubServer.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.scholarship.ScholarshipJobsTest;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.ISBNSearchBookListActivity;
import com.gartetor.scholarship.ui.ISBNSearchWebResult;
import com.gartetor.school.SaveLoginInfo;
import com.google.zxing.client.android.CaptureActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** The scan tab (CaptureActivity2) or a typed ISBN → CaptureISBNLoading → detail, list or web result; QR codes download a book. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IsbnJobsTest {

	private Application app;
	private YuTuMainActivity main;

	/**
	 * Every test calls this first: it fills app and main and logs in reader01 at library 9694
	 * before any scan.
	 */
	private void startLoggedIn() {
		app = Host.prepare();
		main = Host.startApp();
		Host.login(9694, "reader01", "pass01");
		ScholarshipJobsTest.skipStarted(app);
	}

	/** The texts of the dialog on top. */
	static String dialogText() {
		StringBuilder b = new StringBuilder();
		// Reads ShadowDialog's latest dialog, so a dialog must have been shown before this is
		// called.
		collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
		return b.toString();
	}

	/**
	 * Depth first, so texts come in layout order; only shown TextViews count, buttons included,
	 * each followed by '|', e.g. a message and an OK button give "message|OK|".
	 */
	private static void collect(View v, StringBuilder b) {
		if (v instanceof android.widget.TextView && v.isShown()) {
			b.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Scans a code with the scan tab: the camera's stand-in returns what it reads. */
	private void scan(String code) {
		main.findViewById(R.id.rbScan).performClick();
		// Peeked rather than taken, so Host.startNext can still start it; the same intent is
		// passed to receiveResult below as the request.
		Intent request = shadowOf(app).peekNextStartedActivity();
		CaptureActivity2 camera = Host.startNext(CaptureActivity2.class);
		((EditText) camera.getWindow().getDecorView().findViewWithTag("code")).setText(code);
		// The ok button finishes the capture screen with a result; its code and intent are then
		// delivered to the main screen as the answer to the request.
		camera.getWindow().getDecorView().findViewWithTag("ok").performClick();
		shadowOf(main).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
	}

	/** A scanned ISBN with one hit opens the book's detail, and the scan is kept in the scan history. */
	@Test
	public void scanIsbnOpensTheBook() {
		startLoggedIn();
		scan("9787530212004");
		// Handling the scan result queued the loading screen; starting it runs the ISBN lookup.
		Host.startNext(CaptureISBNLoading.class);
		final BookDetailActivity detail = ScholarshipJobsTest.waitStarted(app, BookDetailActivity.class);
		// This path passes type 1 to the detail screen; the shared-book path in the share-link
		// tests expects 5.
		assertEquals(1, detail.getIntent().getIntExtra("type", 0));
		assertTrue(Host.texts(detail).contains("平凡的世界"));
		// The history entry is written after the detail screen opens, so it is polled for up to 10
		// seconds; it is looked up as 13071451, not by the scanned ISBN.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return SqliteScannedRecordsDao.getInstance(app, SaveLoginInfo.getUsername(app)).isExist("13071451");
			}
		});
		assertEquals("平凡的世界", SqliteScannedRecordsDao.getInstance(app, SaveLoginInfo.getUsername(app)).getResultInfo("13071451").getTitle());
	}

	/**
	 * The caller casts the result, so expected must be the class the loading screen opens.
	 */
	private Activity loadAndWait(final Class<? extends Activity> expected) {
		Host.startNext(CaptureISBNLoading.class);
		return ScholarshipJobsTest.waitStarted(app, expected);
	}

	/** ISBNSearcher's branches: several hits list them; no hit shows the server's page; a typed ISBN goes the same way. */
	@Test
	public void isbnResultBranches() {
		startLoggedIn();
		// The ISBN prefix and hyphens still lead to a lookup; this code has two hits, so the list
		// screen opens.
		scan("ISBN 978-7-02-000220-7");
		ISBNSearchBookListActivity list = (ISBNSearchBookListActivity) loadAndWait(ISBNSearchBookListActivity.class);
		Host.idle();
		// Two rows, one per hit, matching the two volumes named in the next check.
		assertEquals(2, ((ListView) list.findViewById(com.gartetor.scholarship.R.id.lvScholarBooks)).getAdapter().getCount());
		assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("ISBN：978-7-02-000220-7", "红楼梦（上）", "红楼梦（下）")));
		Host.screenshot(list, "isbn-list");

		main.findViewById(R.id.rbScan).performClick();
		Intent request = shadowOf(app).peekNextStartedActivity();
		CaptureActivity2 camera = Host.startNext(CaptureActivity2.class);
		// The manual button returns a result that makes the main screen show its ISBN field
		// instead of handling a code.
		camera.getWindow().getDecorView().findViewWithTag("manual").performClick();
		shadowOf(main).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.manualInputIsbn).getVisibility());
		((EditText) main.findViewById(R.id.etISBN)).setText("9787999999999");
		main.findViewById(R.id.btnSearch).performClick();
		// Search hides the field again before the lookup starts.
		assertEquals(View.GONE, main.findViewById(R.id.manualInputIsbn).getVisibility());
		Activity web = loadAndWait(ISBNSearchWebResult.class);
		// With no hit, the web result screen gets the server's notfound page for the typed ISBN in
		// gcUrl.
		assertTrue(web.getIntent().getStringExtra("gcUrl").endsWith("/apis/ird/notfound.jspx?isbn=9787999999999"));
		Host.screenshot(web, "isbn-web");

		// A code that is neither an ISBN nor a known QR prefix only gives a toast, and no activity
		// is queued.
		scan("hello");
		assertEquals(app.getString(R.string.scan_result_cannot_process), Host.lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** QR codes: BORROWMACHINE: (Security.Decode with the code's key) downloads the book to the shelf; an error comes as a toast;
	 * GEDE:'s DES key is a placeholder DES refuses, so that branch ends without asking the server. */
	@Test
	public void qrCodesDownloadABook() throws Exception {
		startLoggedIn();
		scan("BORROWMACHINE:" + qr("http://api.library.example/apis/borrow/qrBook.jspx?id=qr01"));
		Intent request = shadowOf(app).peekNextStartedActivity();
		final CaptureISBNLoading loading = Host.startNext(CaptureISBNLoading.class);
		// The loading screen finishes itself; its result code 1 is then handed to the main screen,
		// which shows the already-added dialog.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		assertEquals(1, shadowOf(loading).getResultCode());
		Host.idle();
		shadowOf(main).receiveResult(request, 1, shadowOf(loading).getResultIntent());
		String dialog = dialogText();
		assertTrue(dialog, dialog.contains(app.getString(R.string.already_add_to_bookshelf)));
		final com.elnoren.dao.IShelfDao shelf = roboguice.RoboGuice.getInjector(app).getInstance(com.elnoren.dao.IShelfDao.class);
		// Started services are run on each poll; the book reaches the shelf only through them.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				Host.runStartedServices();
				return shelf.isExist("13071451");
			}
		});
		System.out.println("shelf: " + shelf.getAllshelfbooks().get(0).title + " " + shelf.getAllshelfbooks().get(0).bookProtocol);

		// The server refuses qr02: its message comes as a toast and the loading screen finishes
		// with result 0.
		scan("BORROWMACHINE:" + qr("http://api.library.example/apis/borrow/qrBook.jspx?id=qr02"));
		final CaptureISBNLoading refused = Host.startNext(CaptureISBNLoading.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return "该书已被借出，请稍后再试".equals(Host.lastToast());
			}
		});
		assertEquals(0, shadowOf(refused).getResultCode());

		// The log size before this scan, so the loop below checks only the requests this scan
		// caused.
		int requests = stub.StubServer.log.size();
		scan("GEDE:api.library.example/apis/borrow/9787530212004.html");
		final CaptureISBNLoading gede = Host.startNext(CaptureISBNLoading.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return gede.isFinishing();
			}
		});
		assertEquals(0, shadowOf(gede).getResultCode());
		for (int i = requests; i < stub.StubServer.log.size(); i++) {
			// No request may end in .html, so the page named in the code was never fetched.
			assertTrue(stub.StubServer.log.get(i).path, !stub.StubServer.log.get(i).path.endsWith(".html"));
		}
	}

	/** What a borrowing machine prints: the URL under Security's key of the code (CaptureISBNLoading's "YOUR_QRCODE_KEY"). */
	private static String qr(String url) throws Exception {
		// XORs byte i of the URL with key byte i modulo the key length, so with an n-byte key URL
		// byte n reuses key byte 0; XOR undoes itself, so the same key turns these bytes back into
		// the URL, and NO_WRAP keeps the Base64 text on one line.
		byte[] bytes = url.getBytes("UTF-8");
		byte[] key = "YOUR_QRCODE_KEY".getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ key[i % key.length]);
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
