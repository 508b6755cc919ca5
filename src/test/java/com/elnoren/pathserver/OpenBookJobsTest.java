package com.elnoren.pathserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.reader.phone.OpenBookActivity;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.ShelfApi;

/** 网页上的 book:// 链接(OpenBookActivity → PathRequestActivity → 下载)，通知打开的书架界面(BookShelf)及其书名搜索；路径服务器的错误 */
@RunWith(HostRunner.class)
public class OpenBookJobsTest {

	/**
	 * %s takes the ssid; the stored bookProtocol must equal the formatted link.
	 */
	static final String LINK = "book://pds.bookshelf.example/bookpath?ssid=%s&usestyle=2";

	/** 打开链接：路径请求结束后把结果交回 OpenBookActivity，返回结果码 */
	static int openLink(String link) {
		OpenBookActivity open = Robolectric.buildActivity(OpenBookActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		// Read before the path screen is started, so the result below can be matched to the
		// request that asked for it.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		final PathRequestActivity path = Host.startNext(PathRequestActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// PathRequestActivity closes itself when its request ends, and only then are its
				// result code and intent set.
				return path.isFinishing();
			}
		});
		int result = shadowOf(path).getResultCode();
		// Hands the result back the way Android calls onActivityResult on the activity that
		// started the request.
		shadowOf(open).receiveResult(request, result, shadowOf(path).getResultIntent());
		Host.idle();
		return result;
	}

	static Notification ongoing() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only the notification of a running download carries FLAG_ONGOING_EVENT; a finished
			// notice would not match.
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
				return n;
			}
		}
		// null until a download is under way, which makes this usable as a wait condition.
		return null;
	}

	@Test
	public void aBookLinkDownloadsAndTheNotificationOpensTheShelfWithTitleSearch() throws Exception {
		ShelfApi.pieceDelay = 150;
		ShelfJobsTest.startShelf();
		assertEquals(Activity.RESULT_OK, openLink(String.format(LINK, "99000002")));
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return ongoing() != null;
			}
		});
		Book book = ShelfJobsTest.get(IShelfDao.class).get("99000002", SqliteShelfDao.BOOK_INFO_MAPPER);
		assertEquals("围城", book.title);
		// The row keeps the link exactly as opened, so the book can be fetched again later from
		// the shelf.
		assertEquals(String.format(LINK, "99000002"), book.bookProtocol);
		assertEquals(0, book.bookType);

		// 点通知进入书架界面
		Intent shelfIntent = shadowOf(ongoing().contentIntent).getSavedIntent();
		assertEquals(ConstantModule.BookShelfAction, shelfIntent.getAction());
		final BookShelf shelf = Robolectric.buildActivity(BookShelf.class, shelfIntent).setup().get();
		Host.idle();
		// The book from the link comes first, ahead of the two books the shelf starts with.
		assertEquals(Arrays.asList("99000002", ShelfJobsTest.DEFAULT_BOOK, "1111"),
				ShelfJobsTest.shownSsids(shelf.getWindow().getDecorView()));
		// The longer wait lets the delayed download reach the end before the file check.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return !DownloadManager.hasTask("99000002");
			}
		});
		assertTrue(Util.getBookFile(ShelfJobsTest.get(IShelfDao.class).get("99000002", SqliteShelfDao.BOOK_INFO_MAPPER)).isFile());

		// 按书名搜索
		shelf.findViewById(R.id.search).performClick();
		((EditText) shelf.findViewById(R.id.keyword)).setText("围");
		// "围" matches only 围城 of the three shelf titles.
		shelf.findViewById(R.id.action).performClick();
		Host.idle();
		assertEquals(Arrays.asList("99000002"), ShelfJobsTest.shownSsids(shelf.getWindow().getDecorView()));
		Host.screenshot(shelf, "shelf-search");

		// 书架上已有的书再打开链接：提示已存在，不再请求
		Robolectric.buildActivity(OpenBookActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse(String.format(LINK, "99000002")))).setup();
		// A link to a book that is already on the shelf shows this message rather than making a
		// path request.
		assertEquals("这本书已经存在!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 路径服务器没有这本书(errorCode 404)：结果 500，书不上书架；连不上服务器：给出提示；书架上续传时出错则显示下载失败 */
	@Test
	public void pathServerErrorsAreShown() throws Exception {
		com.belvoro.zhangshangyutu.YuTuMainActivity main = ShelfJobsTest.startShelf();
		// The path server has no such book, so the request ends with 500 and the book is not added
		// to the shelf.
		assertEquals(500, openLink(String.format(LINK, "12345678")));
		assertFalse(ShelfJobsTest.get(IShelfDao.class).isExist("12345678"));

		// 900 is the result when the host cannot be reached, and the link screen then shows a
		// network hint.
		assertEquals(900, openLink("book://unknown-host.invalid/bookpath?ssid=1&usestyle=2"));
		assertEquals("无法连接服务器，请检查网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 书架上一本下载中断的书，其地址已没有这本书
		Book b = new Book();
		b.ssid = "87654321";
		b.title = "下架的书";
		b.bookType = 0;
		// 2 marks a download that was interrupted, so a tap resumes it from its stored link.
		b.completed = 2;
		b.bookProtocol = String.format(LINK, b.ssid);
		ShelfJobsTest.get(IShelfDao.class).insert(b);
		ShelfJobsTest.reshowShelf(main);
		final com.elnoren.bookshelf.BookView view = ShelfJobsTest.bookView(main.findViewById(R.id.fl_main), b.ssid);
		view.performClick();
		// Returns once the view's book is marked 2 again, after the resume against the missing
		// book has failed.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return view.getBook().completed == 2;
			}
		});
		assertTrue(Host.texts(main).contains("下载失败"));
		// The database row, not just the view, is left at 2.
		assertEquals(2, ShelfJobsTest.get(IShelfDao.class).get(b.ssid, SqliteShelfDao.BOOK_INFO_MAPPER).completed);
	}
}
