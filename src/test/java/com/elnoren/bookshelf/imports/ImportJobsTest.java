/*
 * Exercises the ways of adding books to the shelf from its "+" menu: browsing a folder of external
 * storage, scanning a folder tree, and uploading through the web server of the WiFi transfer page.
 * Sample files are copied into storage first. The import screens are reached by clicking through
 * from the main activity, and each background step is awaited by polling with Host.waitFor.
 * Results are checked in the book table, on the redrawn shelf and in the cover files.
 */
package com.elnoren.bookshelf.imports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.elnoren.bookshelf.util.UtilBookshelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** 本地导入(浏览与扫描)与 WiFi传书：选中的书带着书名、作者与封面放上书架 */
@RunWith(HostRunner.class)
public class ImportJobsTest {

	static File sample(String name) {
		return new File("stubs/data/shelf/import/" + name);
	}

	static File copy(File from, File dir, String name) throws Exception {
		dir.mkdirs();
		File to = new File(dir, name);
		// Files.copy without options throws if the target already exists, so each test copies into
		// a folder of its own.
		Files.copy(from.toPath(), to.toPath());
		return to;
	}

	/** 书架"+"菜单中的一项 */
	static void addBookMenu(YuTuMainActivity main, int position) {
		// As the tests use it, position 2 of the menu opens local import and position 1 the WiFi
		// transfer page.
		main.findViewById(R.id.ivAddBook).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lvMenu);
		items.performItemClick(null, position, position);
		Host.idle();
	}

	/** 本地导入页：进入 SD 卡，再进入其中的一个目录 */
	static ImportLocalBooksActivity openFolder(YuTuMainActivity main, String folder) {
		addBookMenu(main, 2);
		ImportLocalBooksActivity activity = Host.startNext(ImportLocalBooksActivity.class);
		ListView files = (ListView) activity.findViewById(R.id.lvImportFiles);
		// Row 1 of the first list is the SD card, known by its "dev" value; clicking it lists the
		// external storage root, where the named folder is then looked up.
		assertEquals("SD卡", ((java.util.Map<?, ?>) files.getAdapter().getItem(1)).get("dev"));
		files.performItemClick(null, 1, 1);
		click(files, new File(Environment.getExternalStorageDirectory(), folder));
		return activity;
	}

	/** 等列表中出现该文件后点它 */
	static void click(final ListView list, final File file) {
		// The folder listing fills in asynchronously, so the click waits until the adapter holds
		// an item equal to the File.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return position(list, file) >= 0;
			}
		});
		int p = position(list, file);
		list.performItemClick(null, p, p);
		Host.idle();
	}

	/**
	 * Items are compared to the File with equals; -1 means the file is not listed.
	 */
	static int position(ListView list, File file) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (file.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	static void waitForToast(final String text) {
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// Polls the most recent toast until it carries the import's summary.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void importsAnEpubAndAPdfChosenInAFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "书");
		File epub = copy(sample("biancheng.epub"), dir, "边城.epub");
		File pdf = copy(sample("ditu.pdf"), dir, "地图集.pdf");
		YuTuMainActivity main = ShelfJobsTest.startShelf();

		ImportLocalBooksActivity activity = openFolder(main, "书");
		ListView files = (ListView) activity.findViewById(R.id.lvImportFiles);
		click(files, epub);
		click(files, pdf);
		// The import button counts the selected files, two after clicking both.
		assertEquals("导入(2)", ((TextView) activity.findViewById(R.id.btnImportBooks)).getText().toString());
		Host.screenshot(activity, "shelf-import-local");
		activity.findViewById(R.id.btnImportBooks).performClick();
		waitForToast("成功导入2本书");
		assertTrue(((ImportFileInfo) files.getAdapter().getItem(position(files, epub))).isImported());
		activity.finish();

		ShelfJobsTest.reshowShelf(main);
		// An epub's ssid comes from getBookSsid on the file and a pdf's from the MD5 of its
		// absolute path, so the test derives both the same way to find their rows.
		String epubSsid = UtilBookshelf.getBookSsid(epub), pdfSsid = Md5Util.strToMd5(pdf.getAbsolutePath());
		assertTrue(ShelfJobsTest.shownSsids(main.findViewById(R.id.fl_main)).containsAll(java.util.Arrays.asList(epubSsid, pdfSsid)));
		// The shelf on screen must match the book table exactly, not just contain the new books.
		assertEquals(ShelfJobsTest.shelfInDatabase(), ShelfJobsTest.shownSsids(main.findViewById(R.id.fl_main)));
		Book e = ShelfJobsTest.get(IBookDao.class).get(epubSsid, SqliteBookDao.BOOK_INFO_MAPPER);
		assertEquals("边城", e.title);
		assertEquals("沈从文", e.author);
		assertEquals(1, e.bookType);
		assertEquals(epub.getAbsolutePath(), e.bookPath);
		Book p = ShelfJobsTest.get(IBookDao.class).get(pdfSsid, SqliteBookDao.BOOK_INFO_MAPPER);
		// The pdf's title is its file name, extension included.
		assertEquals("地图集.pdf", p.title);
		assertEquals(2, p.bookType);
		assertTrue(Util.getCoverFile(epubSsid).isFile());
		assertTrue(Util.getCoverFile(pdfSsid).isFile());
		Host.screenshot(main, "shelf-imported");
	}

	/** 扫描：子目录里的书都列出(txt 小于 50K 的不算)；导入时 txt 以文件名为书名，pdzx 取自身元数据，读不出的 pdz 不导入 */
	@Test
	public void scanListsTheBooksOfSubfoldersAndImportsEachFormat() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "下载");
		File sub = new File(root, "小说");
		sub.mkdirs();
		StringBuilder text = new StringBuilder("第一章 长夜\n");
		// Appends until at least 30000 characters; each added line is nine 3-byte UTF-8 characters
		// plus a newline, so the file ends near 84 KB, above the 50K floor, while the small file
		// holds five characters, 15 bytes, and must be left out.
		while (text.length() < 30000) {
			text.append("夜很长，灯还亮着。\n");
		}
		File txt = new File(sub, "长夜.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		File small = new File(root, "说明.txt");
		Files.write(small.toPath(), "只有几个字".getBytes("UTF-8"));
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		File pdzx = copy(new File(new File(ConstantModule.homeFolder, "99000384"), "99000384.pdzx"), root, "指南.pdzx");
		File pdz = copy(new File("stubs/data/shelf/99000002.pdz"), sub, "围城.pdz");

		ImportLocalBooksActivity activity = openFolder(main, "下载");
		activity.findViewById(R.id.btnImportScan).performClick();
		// The scan runs in the background and opens its result screen only when done, so the test
		// waits for that start.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		ScanBookResultActivity result = Host.startNext(ScanBookResultActivity.class);
		// Three books are found (txt, pdzx, pdz) in two groups, one for each folder that holds
		// them.
		assertEquals("扫描结果(3)", ((TextView) result.findViewById(R.id.tvScanResultTitle)).getText().toString());
		ExpandableListView list = (ExpandableListView) result.findViewById(R.id.elvScanResult);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertFalse(Host.texts(result).contains(small.getName()));
		result.findViewById(R.id.btnScanSelectAll).performClick();
		assertEquals("导入(3)", ((TextView) result.findViewById(R.id.btnScanImport)).getText().toString());
		Host.screenshot(result, "shelf-scan-result");
		result.findViewById(R.id.btnScanImport).performClick();
		// The pdz copy cannot be read, so only two of the three are imported.
		waitForToast("成功导入2本书，1本无法导入");

		IBookDao books = ShelfJobsTest.get(IBookDao.class);
		Book t = books.get(UtilBookshelf.getBookSsid(txt), SqliteBookDao.BOOK_INFO_MAPPER);
		assertEquals("长夜.txt", t.title);
		assertEquals(4, t.bookType);
		// The pdzx row is found by the ssid and title from its own metadata, not by its file name.
		Book x = books.get("99000384", SqliteBookDao.BOOK_INFO_MAPPER);
		assertEquals(pdzx.getAbsolutePath(), x.bookPath);
		assertEquals("掌上雨图使用指南", x.title);
		assertEquals(5, x.bookType);
		// No row points at the rejected pdz's path.
		assertFalse(books.existPath(pdz.getAbsolutePath()));
	}

	/** 扫描时点弹窗外(或按返回)关掉弹窗：扫描就此停下，不再打开扫描结果 */
	@Test
	public void dismissingTheScanPopupStopsTheScanAndOpensNoResult() throws Exception {
		File root = new File(Environment.getExternalStorageDirectory(), "待扫描");
		copy(sample("biancheng.epub"), new File(root, "小说"), "边城.epub");
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		ImportLocalBooksActivity activity = openFolder(main, "待扫描");
		activity.findViewById(R.id.btnImportScan).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// 扫描的结果交给主线程之前，弹窗已被点在外面关掉
		popup.dismiss();
		// listFilesTask is private, so reflection is used to reach the scan task the popup
		// started.
		java.lang.reflect.Field task = ScanBookPopupWindow.class.getDeclaredField("listFilesTask");
		task.setAccessible(true);
		final ListFilesTask scan = (ListFilesTask) task.get(popup);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return scan.isFinished();
			}
		});
		// After the task has finished, a second of main-looper time lets any result it posted to
		// the main thread run, so a late result would show up as a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("the scan goes on after the popup is gone", scan.isCancelled());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** WiFi传书页显示本机地址；从电脑用网页表单上传一本书，书存入主目录并放上书架 */
	@Test
	public void wifiTransferReceivesABookFromTheWebForm() throws Exception {
		YuTuMainActivity main = ShelfJobsTest.startShelf();
		addBookMenu(main, 1);
		final WifiSendActivity activity = Host.startNext(WifiSendActivity.class);
		try {
			String address = ((TextView) activity.findViewById(R.id.tvWifiAddress)).getText().toString();
			// The address must be http with an IPv4 address or a bracketed IPv6 address, port 8899
			// and a trailing slash.
			assertTrue(address, address.matches("http://([0-9.]+|\\[[0-9a-f:]+\\]):8899/"));
			Host.screenshot(activity, "shelf-wifi-send");

			HttpURLConnection page = (HttpURLConnection) new URL(address).openConnection();
			// The \A delimiter makes Scanner return the whole response as one token.
			String form = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(form, form.contains("enctype=\"multipart/form-data\""));

			String boundary = "----shelfboundary";
			HttpURLConnection post = (HttpURLConnection) new URL(address + "upload").openConnection();
			post.setDoOutput(true);
			post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream body = post.getOutputStream();
			// The multipart body is built by hand: opening boundary, part headers naming the field
			// book and the file name, a blank line, the raw epub bytes, then the closing boundary
			// with two trailing dashes.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"book\"; filename=\"边城.epub\"\r\n"
					+ "Content-Type: application/epub+zip\r\n\r\n").getBytes("UTF-8"));
			body.write(Files.readAllBytes(sample("biancheng.epub").toPath()));
			body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			body.close();
			InputStream reply = post.getInputStream();
			String answer = new Scanner(reply, "UTF-8").useDelimiter("\\A").next();
			// The reply holds the message HTML-escaped, so the expected text is escaped the same
			// way.
			assertTrue(answer, answer.contains(android.text.Html.escapeHtml("《边城》已放上书架")));

			// Uploads are saved under homeFolder/wifi with the file name sent in the form.
			File saved = new File(new File(ConstantModule.homeFolder, "wifi"), "边城.epub");
			assertTrue(saved.isFile());
			final String ssid = UtilBookshelf.getBookSsid(saved);
			assertEquals("沈从文", ShelfJobsTest.get(IBookDao.class).get(ssid, SqliteBookDao.BOOK_INFO_MAPPER).author);
			// The page's status line changes after the upload has been answered, hence the wait.
			Host.waitFor(5, new Callable<Boolean>() {
				public Boolean call() {
					return ((TextView) activity.findViewById(R.id.tvWifiState)).getText().toString().contains("《边城》已放上书架");
				}
			});
			activity.findViewById(R.id.btnWifiBack).performClick();
			assertTrue(activity.isFinishing());
			ShelfJobsTest.reshowShelf(main);
			assertTrue(ShelfJobsTest.shownSsids(main.findViewById(R.id.fl_main)).contains(ssid));
		} finally {
			// 离开页面：关掉传书网页的端口
			new Instrumentation().callActivityOnDestroy(activity);
		}
	}
}
