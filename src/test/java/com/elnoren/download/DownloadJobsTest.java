package com.elnoren.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.bookshelf.BookView;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.reader.phone.OpenBookActivity;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;
import com.gartetor.upload.book.AlertDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.ShelfApi;
import stub.StubServer;

/** 书籍下载：书架上的进度、暂停与续传、通知、封面、手机网络下的确认，以及下载队列 */
@RunWith(HostRunner.class)
public class DownloadJobsTest {

	static final String SSID = "99000001";
	/**
	 * A book link with usestyle=2, which sends the book through the path server and into the
	 * download queue.
	 */
	static final String PROTOCOL = "book://pds.bookshelf.example/bookpath?ssid=" + SSID + "&usestyle=2";
	/**
	 * The bytes a finished download must match exactly, and the size a paused download must stay
	 * under.
	 */
	static final File SOURCE = new File("stubs/data/shelf/99000001.pdzx");

	/** 网页上的 book:// 链接(usestyle=2)：经路径服务器取得地址后加入下载 */
	static void openBookLink(String protocol) {
		// Handles the link the way the browser hands it over; the path request it starts is then
		// run by the next line.
		Robolectric.buildActivity(OpenBookActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(protocol))).setup();
		Host.startNext(PathRequestActivity.class);
	}

	static void waitForTask(final String ssid) {
		// Returns once DownloadManager has a task for the ssid, which means the path request has
		// finished and the download was queued.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return DownloadManager.hasTask(ssid);
			}
		});
	}

	/** 书的状态条(进度、暂停、等待)上的字 */
	static String state(BookView view) {
		// Child 2 of a BookView is its status bar; a hidden bar reads as "", which is how a
		// finished book is recognised.
		return visibleText(view.getChildAt(2));
	}

	/** 没有封面时封面上的书名 */
	static String coverTitle(BookView view) {
		// Child 1 is the title drawn on a missing cover; an empty result means the title is
		// hidden, so a cover is shown.
		return visibleText(view.getChildAt(1));
	}

	static String visibleText(View v) {
		// Returns "" for INVISIBLE and GONE alike, so callers cannot tell those two states apart.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	static Book shelfBook(String ssid) {
		return ShelfJobsTest.get(IShelfDao.class).get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
	}

	static List<String> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> texts = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Adding "" turns a notification without text into the string "null" rather than
			// failing, so every notification gives one entry.
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT) + "");
		}
		return texts;
	}

	static int percent(String state) {
		// The first run of digits before a percent sign is taken, so a status containing 37% gives
		// 37.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)%").matcher(state);
		// A status with no percentage gives -1, which the progress wait treats as not yet
		// downloading.
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	@Test
	public void aDownloadShowsProgressOnTheShelfPausesAndResumes() throws Exception {
		// Slows each served piece so there is time to see progress between 0% and 100% and to
		// pause before the book ends.
		ShelfApi.pieceDelay = 150;
		final YuTuMainActivity main = ShelfJobsTest.startShelf();
		openBookLink(PROTOCOL);
		waitForTask(SSID);
		// Redraws the shelf after the task exists, so a view for the new book can be found by its
		// ssid.
		ShelfJobsTest.reshowShelf(main);
		final View shelf = main.findViewById(R.id.fl_main);

		// 书架上显示下载进度，通知栏显示正在下载
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				int p = percent(state(ShelfJobsTest.bookView(shelf, SSID)));
				// Both bounds are strict: 0% means nothing has arrived yet, and 100% would leave
				// nothing to pause.
				return p > 0 && p < 100;
			}
		});
		assertTrue(notifications().toString(), notifications().contains("1本书正在下载"));
		// The completed codes this class checks: 0 while downloading, 2 once paused or declined, 1
		// once finished.
		assertEquals(0, shelfBook(SSID).completed);
		Host.screenshot(main, "shelf-downloading");

		// 点一下暂停：停在已下载的部分
		ShelfJobsTest.bookView(shelf, SSID).performClick();
		Host.idle();
		String paused = state(ShelfJobsTest.bookView(shelf, SSID));
		assertTrue(paused, paused.startsWith("已暂停"));
		// Pausing marks the row 2 at once, with no further waiting.
		assertEquals(2, shelfBook(SSID).completed);
		final File book = Util.getBookFile(shelfBook(SSID));
		final File temp = new File(book.getPath() + ".temp");
		// Gives a write already under way time to land, so kept is the final size that the
		// resume's Range header must start from.
		Thread.sleep(300);
		long kept = temp.length();
		// Partial data lives in the book path plus ".temp"; the real file appears only when the
		// download ends.
		assertTrue(kept > 0 && kept < SOURCE.length());
		assertFalse(book.exists());
		assertFalse(DownloadManager.hasTask(SSID));

		// 再点一下继续：从已下载处续传到完成
		StubServer.log.clear();
		ShelfJobsTest.bookView(shelf, SSID).performClick();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return shelfBook(SSID).completed == 1;
			}
		});
		// Checking every byte, not just the length, shows that the resumed part was appended at
		// the right offset.
		assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(book.toPath()));
		assertFalse(temp.exists());
		String range = null;
		for (StubServer.Request r : StubServer.log) {
			if (r.path.endsWith("/" + SSID + ".pdzx")) {
				range = r.headers.get("range");
			}
		}
		// The last request for the .pdzx file must ask for the rest starting at the kept length;
		// with 120000 bytes kept that is "bytes=120000-", because byte offsets start at 0.
		assertEquals("bytes=" + kept + "-", range);
		assertEquals("", state(ShelfJobsTest.bookView(shelf, SSID)));
		// When the book ends, the ongoing notification is replaced by one for the finished title.
		assertTrue(notifications().toString(), notifications().contains("《平凡的世界》下载完成"));
		assertFalse(notifications().contains("1本书正在下载"));
	}

	/** 手机网络下先问一句：不下载时书停在暂停，继续时下完 */
	@Test
	public void onMobileDataTheDownloadWaitsForConfirmation() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network mobile data, which is what brings up the confirmation before
		// the transfer starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		openBookLink(PROTOCOL);
		waitForTask(SSID);
		// The question is a started AlertDialogActivity, so the test waits until a started
		// activity is queued.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		AlertDialogActivity ask = Host.startNext(AlertDialogActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您使用的是手机移动网络，下载《平凡的世界》将耗费您300.0k流量，是否继续？",
				shadowOf(dialog).getMessage().toString());
		// Declining must close the question, drop the task and leave the book paused (2) with no
		// book file.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(ask.isFinishing());
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !DownloadManager.hasTask(SSID);
			}
		});
		Host.idle();
		assertEquals(2, shelfBook(SSID).completed);
		assertFalse(Util.getBookFile(shelfBook(SSID)).exists());

		// 在书架上点它继续，这次同意
		ShelfJobsTest.reshowShelf(main);
		// Tapping the paused book resumes it, and on mobile data that asks the same question
		// again.
		ShelfJobsTest.bookView(main.findViewById(R.id.fl_main), SSID).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Host.startNext(AlertDialogActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return shelfBook(SSID).completed == 1;
			}
		});
		// Only the length is compared here; the byte-for-byte check is in the first test.
		assertEquals(SOURCE.length(), Util.getBookFile(shelfBook(SSID)).length());
	}

	/** 书架上没有封面的书：按书的封面地址下载 Cover.jpg，下完后显示封面 */
	@Test
	public void aMissingCoverIsDownloadedAndShown() throws Exception {
		Host.prepare();
		Book b = new Book();
		b.ssid = "99000002";
		b.title = "围城";
		b.bookType = 0;
		// Marked finished, so only its cover, not its content, is left to fetch.
		b.completed = 1;
		// Cover address stored on the book; the downloaded file must hold what the server returns
		// for it.
		b.cover = "http://dl.bookshelf.example/covers/99000002.png";
		ShelfJobsTest.get(IShelfDao.class).insert(b);
		final File cover = Util.getCoverFile(b.ssid);
		assertFalse(cover.exists());
		YuTuMainActivity main = ShelfJobsTest.launch();
		main.findViewById(R.id.rbShelf).performClick();
		Host.idle();
		final BookView view = ShelfJobsTest.bookView(main.findViewById(R.id.fl_main), b.ssid);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the file is on disk and the title overlay is hidden because the
				// cover is now drawn.
				return cover.isFile() && coverTitle(view).length() == 0;
			}
		});
		// The sample is looked up by the book's ssid, so a cover saved under the wrong book would
		// not match.
		assertArrayEquals(StubServer.sample("shelf/cover.png", "99000002"), Files.readAllBytes(cover.toPath()));
	}

	/** 队列：同时最多下 5 本，第 6 本等待；取消等待中的一本不影响其他；一本下完后等待的开始 */
	@Test
	public void theQueueRunsFiveAtATime() throws Exception {
		// Shorter delay than the shelf tests, but still long enough that the first five tasks are
		// running while q6 and q7 are added.
		ShelfApi.pieceDelay = 80;
		Host.prepare();
		DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
		final List<String> events = new ArrayList<String>();
		DownloadListener record = new DownloadListenerImpl() {
			public void onPending(String id) {
				events.add("pending " + id);
			}

			public void onCompleted(String id) {
				events.add("completed " + id);
			}

			public void onCancel(String id) {
				events.add("cancel " + id);
			}
		};
		File dir = new File(ConstantModule.homeFolder, "queue");
		// Seven tasks share one URL but have their own ids and target files, so only the id and
		// the queue tell them apart.
		for (int i = 1; i <= 7; i++) {
			manager.addTask("q" + i, "http://dl.bookshelf.example/books/99000001.pdzx", new File(dir, i + ".pdzx").getPath(), record);
		}
		// Adding returns at once: the first five take every running slot and q6 and q7 get
		// onPending.
		assertEquals(5, DownloadManager.getDownloadingTaskCount());
		assertTrue(DownloadManager.hasPendingTask("q6") && DownloadManager.hasPendingTask("q7"));
		assertTrue(events.contains("pending q6") && events.contains("pending q7"));
		// Cancelling a waiting task removes it and reports cancel without starting or stopping any
		// other task.
		DownloadManager.cancelTask("q7");
		assertFalse(DownloadManager.hasTask("q7"));
		assertTrue(events.contains("cancel q7"));
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("completed q6");
			}
		});
		String first = null;
		for (String e : events) {
			if (first == null && e.startsWith("completed")) {
				first = e;
			}
		}
		// q6 can start only after a running task frees a slot, so it can never be the first to
		// finish.
		assertFalse(first.equals("completed q6"));
		// q7 never ran, so it left no file behind.
		assertFalse(new File(dir, "7.pdzx").exists());
		// Every task has either finished or been cancelled, so none is running or waiting.
		assertEquals(0, DownloadManager.getTotalTaskCount());
	}
}
