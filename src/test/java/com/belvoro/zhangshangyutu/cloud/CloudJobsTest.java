/*
 * Drives the cloud disk screens end to end on a Robolectric host against a local stub server. It
 * covers hot disks, folders, paging, downloading files to the shelf, file and disk search,
 * uploading shelf books to the logged-in user's cloud, making that cloud public, deleting, and
 * retrying a failed upload. Helpers open the disk screen by its intent action, find rows by data
 * index or file name, fill in the search screen and hand its result back, and fake a swipe with
 * touch events. Server state is read directly through NetUtil and BookWebInterfaces next to what
 * the screens show. One test swaps the upload route's handler and puts the old one back in a
 * finally block.
 */
package com.belvoro.zhangshangyutu.cloud;

import static com.belvoro.zhangshangyutu.Host.rows;
import static com.belvoro.zhangshangyutu.Host.waitRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.elnoren.bookshelf.ShelfJobsTest;
import com.elnoren.core.Res;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Util;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.CloudDiskSettingManager;
import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.dao.SqliteUploadDao;
import com.gartetor.cloud.search.CloudSearchActivity;
import com.gartetor.cloud.upload.UploadActivity;
import com.gartetor.cloud.upload.UploadListActivity;
import com.gartetor.cloud.view.UploadView;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.RoboGuice;
import stub.StubServer;

/**
 * The cloud disk (stand-in: stubs/data/store/disks.tsv, cloud_files.tsv; each user's own disk kept by the server)
 * and uploading shelf books to my cloud.
 */
@RunWith(HostRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudJobsTest {

	/**
	 * These lists carry header views, so items are read from the wrapped adapter by data index,
	 * not by list position.
	 */
	static CloudFile row(ListView lv, int i) {
		return (CloudFile) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/**
	 * Adds the header count so that index 0 clicks the first data row instead of a header.
	 */
	static void click(ListView lv, int i) {
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
	}

	/**
	 * Looks only at laid-out children and skips any child that is not a CloudFileView, such as
	 * headers.
	 */
	static CloudFileView fileView(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (v instanceof CloudFileView && name.equals(((CloudFileView) v).getCloudFile().getName())) {
				return (CloudFileView) v;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The cloud disk, started by its action as the shelf's add-book menu starts it (as Android resolves it). */
	static CloudDiskActivity openCloud(Application app) {
		// The action is resolved through the package manager, which checks that it maps to
		// CloudDiskActivity. If nothing resolves, ri is null and the next line throws.
		Intent open = new Intent("com.gartetor.cloud.CloudDisk");
		ResolveInfo ri = app.getPackageManager().resolveActivity(open, 0);
		open.setComponent(new ComponentName(app, ri.activityInfo.name));
		assertEquals(CloudDiskActivity.class.getName(), ri.activityInfo.name);
		CloudDiskActivity host = Robolectric.buildActivity(CloudDiskActivity.class, open).setup().get();
		Host.idle();
		return host;
	}

	/**
	 * Reads msg.allCount from the server's reply for page 1 (20 per page) of the user's own disk,
	 * with empty filters. The count is taken straight from the server, independent of any screen.
	 */
	static int myFileCount() throws Exception {
		return new JSONObject(NetUtil.getString(BookWebInterfaces.getCloudMyDiskUrl("", "", 1, 20))).getJSONObject("msg").getInt("allCount");
	}

	/** Opens the public disk's folder "四大名著" from the hot disks and downloads these files to the shelf. */
	static void downloadFromFolder(Application app, CloudDiskActivity host, String... names) {
		ListView hot = (ListView) host.findViewById(R.id.lvContent);
		waitRows(hot, 3);
		click(hot, 0);
		CloudFileActivity disk = Host.startNext(CloudFileActivity.class);
		ListView root = (ListView) disk.findViewById(R.id.lvContent);
		waitRows(root, 3);
		click(root, 0);
		downloadIn(app, Host.startNext(CloudFileActivity.class), names);
	}

	@Test
	public void hotDisksFoldersPagingDownloadAndSearch() {
		ShelfJobsTest.startShelf();
		final Application app = RuntimeEnvironment.getApplication();
		CloudDiskActivity host = openCloud(app);
		final ListView hot = (ListView) host.findViewById(R.id.lvContent);
		// Waits for at least three hot disks; the first row is the disk named in the assertion.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return rows(hot) >= 3; } });
		assertEquals("经典阅读网盘", row(hot, 0).getName());
		assertTrue(Host.texts(host).containsAll(java.util.Arrays.asList("热门网盘", "我的云盘", "经典阅读网盘")));
		Host.screenshot(host, "cloud-hot");

		// a disk of 27 files, 20 a page: the list's load-more reads the rest
		click(hot, 2);
		CloudFileActivity disk3 = Host.startNext(CloudFileActivity.class);
		final ListView many = (ListView) disk3.findViewById(R.id.lvContent);
		waitRows(many, 20);
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() {
			many.setSelection(many.getCount() - 1);
			return rows(many) == 27; } });

		// a disk, its folder, a file to the shelf: the row then shows it downloaded
		click(hot, 0);
		CloudFileActivity disk1 = Host.startNext(CloudFileActivity.class);
		final ListView root = (ListView) disk1.findViewById(R.id.lvContent);
		waitRows(root, 3);
		assertTrue(row(root, 0).isDirectory());
		click(root, 0);
		CloudFileActivity folder = Host.startNext(CloudFileActivity.class);
		// A folder screen carries the id of the disk it was opened from.
		assertEquals("disk1", folder.getIntent().getStringExtra("diskId"));
		downloadIn(app, folder, "红楼梦");
		Host.screenshot(folder, "cloud-folder");
		// Once the book is on the shelf, the row's state icon has no click listener left.
		assertFalse(fileView((ListView) folder.findViewById(R.id.lvContent), "红楼梦").findViewById(R.id.ivState).hasOnClickListeners());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// search files from the hot list's search button
		assertEquals("西游记", search(host, "游", false).getName());
	}

	/** Searches files or disks from the hot list's search button; returns the one result. */
	static CloudFile search(CloudDiskActivity host, String keyword, boolean disks) {
		// Switches to the hot tab first, because the search button belongs to the hot fragment's
		// view.
		host.findViewById(R.id.store_tabHot).performClick();
		Host.idle();
		host.getSupportFragmentManager().findFragmentByTag("hot").getView().findViewById(R.id.btnDone).performClick();
		// The search intent is captured before the search screen starts, so the result can be
		// delivered back to the host.
		Intent searchIntent = shadowOf(host).peekNextStartedActivityForResult().intent;
		CloudSearchActivity search = Host.startNext(CloudSearchActivity.class);
		// For a disk search, the disk radio button is chosen before the keyword is entered.
		if (disks) {
			search.findViewById(R.id.store_rbSearchDisk).performClick();
		}
		((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
		Host.screenshot(search, "cloud-search-" + (disks ? "disks" : "files"));
		search.findViewById(R.id.btnSearch).performClick();
		assertTrue(search.isFinishing());
		// Delivers the search result to the host, which then starts the result screen with the
		// keyword.
		shadowOf(host).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		CloudSearchResultActivity result = Host.startNext(CloudSearchResultActivity.class);
		assertEquals(keyword, result.getIntent().getStringExtra("keyword"));
		ListView found = (ListView) result.findViewById(R.id.lvContent);
		waitRows(found, 1);
		Host.screenshot(result, "cloud-found-" + (disks ? "disks" : "files"));
		return row(found, 0);
	}

	/** Downloads the named files of an open folder to the shelf (its row's download button). */
	static void downloadIn(Application app, Activity folder, String... names) {
		final ListView files = (ListView) folder.findViewById(R.id.lvContent);
		// Waits until the list reports data rows and has laid out more child views than that
		// count.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return rows(files) > 0 && files.getChildCount() > rows(files); } });
		final IShelfDao shelf = RoboGuice.getInjector(app).getInstance(IShelfDao.class);
		for (String name : names) {
			CloudFileView v = fileView(files, name);
			v.findViewById(R.id.ivState).performClick();
			// A cloud book's shelf ssid is the MD5 of its file md5 followed by its name. For
			// example, md5 "abc" and name "红楼梦" give strToMd5("abc红楼梦"). The Book below uses it to
			// find the file.
			final String ssid = Md5Util.strToMd5(v.getCloudFile().getMd5() + v.getCloudFile().getName());
			final Book book = new Book();
			book.ssid = ssid;
			book.bookType = 1;
			// A file counts as downloaded only when the shelf has the record and the book file
			// exceeds 100 bytes.
			Host.waitFor(20, new Callable<Boolean>() { public Boolean call() {
				return shelf.isExist(ssid) && Util.getBookFile(book).length() > 100; } });
		}
	}

	/** Drags a row of a swipe list to the left, as a finger does, to show its delete button. */
	static void swipeOpen(ListView lv, View row) {
		// Presses at mid-height 10 px from the list's right edge, then moves left by 40, 120 and
		// 240 px in 20 ms steps. It lifts at the last point at t+100 ms, a 240 px leftward drag in
		// all.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 10;
		float[] xs = { x, x - 40, x - 120, x - 240 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xs[3], y, 0));
		Host.idle();
	}

	/** The popup menu of my cloud (its title bar's menu button opens it; it stays open over the screens it opens). */
	static PopupWindow myMenu(CloudMyFragment my) {
		// Reuses a popup that is still showing, since the menu stays open over the screens it
		// opens. Only otherwise does it press the title bar's menu button.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (menu == null || !menu.isShowing()) {
			my.getView().findViewById(R.id.btnDone).performClick();
			Host.idle();
			menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		assertTrue(menu.isShowing());
		return menu;
	}

	@Test
	public void shelfBooksUploadedToMyCloudMadePublicFoundAndDeleted() throws Exception {
		ShelfJobsTest.startShelf();
		final Application app = RuntimeEnvironment.getApplication();
		Host.login(9694, "reader01", "pass01");
		// Files already in this user's cloud are counted first, so every later check is relative
		// to that number.
		final int before = myFileCount();
		CloudDiskActivity host = openCloud(app);
		// Puts two cloud books on the shelf, so the upload screen has at least two to offer.
		downloadFromFolder(app, host, "红楼梦", "西游记");

		// my cloud → menu → upload books: the shelf books not yet in my cloud, all chosen, uploaded with a progress list
		host.findViewById(R.id.store_tabMy).performClick();
		Host.idle();
		final CloudMyFragment my = (CloudMyFragment) host.getSupportFragmentManager().findFragmentByTag("my");
		final ListView mine = (ListView) my.getView().findViewById(R.id.lvContent);
		waitRows(mine, before);
		PopupWindow menu = myMenu(my);
		menu.getContentView().findViewById(R.id.btnUpload).performClick();
		Activity upload = Host.startNext(UploadActivity.class);
		final ListView choose = (ListView) upload.findViewById(R.id.lvContent);
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return choose.getAdapter().getCount() >= 2; } });
		final int n = choose.getAdapter().getCount();
		Host.screenshot(upload, "upload-choose");
		// Submitting chooses the books, and upload then starts them and opens the progress list.
		upload.findViewById(R.id.btnSubmit).performClick();
		upload.findViewById(R.id.btnUpload).performClick();
		final Activity list = Host.startNext(UploadListActivity.class);
		final ListView progress = (ListView) list.findViewById(R.id.lvContent);
		// The progress list has one row for each book that was offered.
		assertEquals(n, rows(progress));
		// The server count must grow by exactly the number of books uploaded.
		Host.waitFor(20, new Callable<Boolean>() { public Boolean call() throws Exception { return myFileCount() == before + n; } });
		// Every book-type upload record must be completed (1) and the list must show the finished
		// text before the step ends.
		Host.waitFor(5, new Callable<Boolean>() { public Boolean call() {
			for (UploadFileInfo u : SqliteUploadDao.getInstance(app).getUploadByType(UploadFileInfo.bookType)) {
				if (u.getCompleted() != 1) {
					return false;
				}
			}
			return Host.texts(list).contains("上传完成"); } });
		Host.screenshot(list, "upload-progress");

		// what is in my cloud is not offered again; my cloud lists the uploads (the upload-success broadcast refreshes it)
		final Activity again = Robolectric.buildActivity(UploadActivity.class).setup().get();
		// Waits for the progress bar to hide, so the empty list below reflects the finished load
		// rather than a pending one.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return again.findViewById(R.id.pbWait).getVisibility() == View.GONE; } });
		ListAdapter left = ((ListView) again.findViewById(R.id.lvContent)).getAdapter();
		assertEquals(0, left.getCount());
		waitRows(mine, before + n);

		// make my cloud public under a name: it shows as the title and among the hot disks; a disk search finds it
		menu = myMenu(my);
		((CompoundButton) menu.getContentView().findViewById(R.id.swPublic)).setChecked(true);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.etInputName)).setText("张明的书");
		name.findViewById(Res.getId(app, "btnOk")).performClick();
		final TextView title = (TextView) my.getView().findViewById(R.id.tvTitle);
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return title.getText().toString().equals("张明的书"); } });
		Host.screenshot(host, "cloud-my");
		// The server's hot-disk list must contain the new public name.
		assertTrue(NetUtil.getString(BookWebInterfaces.getCloudHotDiskUrl(1, 20)).contains("张明的书"));
		assertEquals("张明的书", search(host, "张明", true).getName());

		// delete one with the row's swiped-out delete
		host.findViewById(R.id.store_tabMy).performClick();
		Host.idle();
		// Scrolls to the top so the first data row is laid out for fileView.
		mine.setSelection(0);
		Host.idle();
		CloudFileView first = fileView(mine, row(mine, 0).getName());
		View delete = first.findViewById(R.id.tvDelete);
		swipeOpen(mine, first);
		// The row is fully swiped open when the delete button's parent is scrolled by exactly the
		// button's width.
		assertEquals(delete.getWidth(), ((View) delete.getParent()).getScrollX());
		delete.performClick();
		// Both the list and the server must drop by one file.
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() throws Exception {
			return rows(mine) == before + n - 1 && myFileCount() == before + n - 1; } });
	}

	/** The state of my cloud is each user's own: one user's public disk leaves another's private; closing hides it. */
	@Test
	public void publicOrPrivateIsPerUser() throws Exception {
		ShelfJobsTest.startShelf();
		Host.login(7313, "reader02", "pass02");
		// A one-slot array lets the anonymous listener hand its result back. It is reset to null
		// before each call so every wait sees only the new callback.
		final CloudFile[] state = new CloudFile[1];
		CloudDiskSettingManager manager = new CloudDiskSettingManager();
		manager.openCloudDisk("李华的资料", listener(state));
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });
		assertTrue(state[0].isOpen());
		assertTrue(NetUtil.getString(BookWebInterfaces.getCloudHotDiskUrl(1, 20)).contains("李华的资料"));

		// A different user sees their own cloud as not open, even though the first user's is
		// public.
		Host.login(4152, "reader03", "pass03");
		state[0] = null;
		manager.getCloudDiskState(listener(state));
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });
		assertFalse(state[0].isOpen());

		// Logs back in as the first user, because closing acts on the logged-in user's own cloud.
		Host.login(7313, "reader02", "pass02");
		state[0] = null;
		manager.closeCloudDisk(listener(state));
		Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return state[0] != null; } });
		assertFalse(state[0].isOpen());
		assertFalse(NetUtil.getString(BookWebInterfaces.getCloudHotDiskUrl(1, 20)).contains("李华的资料"));
	}

	/**
	 * Stores the task's result as a CloudFile. A result of any other type fails with a
	 * ClassCastException inside the callback.
	 */
	static AsyncTaskListenerImpl listener(final CloudFile[] state) {
		return new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				state[0] = (CloudFile) result;
			}
		};
	}

	@Test
	public void uploadListRetriesAFailedUploadAndDeletesIt() throws Exception {
		ShelfJobsTest.startShelf();
		Application app = RuntimeEnvironment.getApplication();
		Host.login(7313, "reader02", "pass02");
		// the server refuses the first upload and takes the rest
		final String path = "/apis/yunfile/iUploadFiles.jspx";
		// The stub's normal upload handler is kept, both to delegate to after the first request
		// and to restore at the end.
		final StubServer.Handler upload = StubServer.find("*", path);
		final AtomicInteger requests = new AtomicInteger();
		final Map<String, String> authors = new ConcurrentHashMap<String, String>();
		StubServer.route(path, new StubServer.Handler() {
			public StubServer.Reply handle(StubServer.Request r) throws Exception {
				// Only the very first request fails, with result 0 and a busy message. Its author
				// is stored under "first try" so the retry can be compared with it.
				if (requests.incrementAndGet() == 1) {
					authors.put("first try", r.param("author"));
					return StubServer.Reply.json("{\"result\":0,\"errorMsg\":\"服务器忙\"}");
				}
				// Later requests are recorded by title and then answered by the normal handler.
				authors.put(r.param("title"), r.param("author"));
				return upload.handle(r);
			}
		});
		try {
			CloudDiskActivity host = openCloud(app);
			host.findViewById(R.id.store_tabMy).performClick();
			Host.idle();
			CloudMyFragment my = (CloudMyFragment) host.getSupportFragmentManager().findFragmentByTag("my");
			myMenu(my).getContentView().findViewById(R.id.btnUpload).performClick();
			Activity choose = Host.startNext(UploadActivity.class);
			final ListView books = (ListView) choose.findViewById(R.id.lvContent);
			Host.waitFor(15, new Callable<Boolean>() { public Boolean call() { return books.getAdapter().getCount() >= 1; } });
			choose.findViewById(R.id.btnSubmit).performClick();
			choose.findViewById(R.id.btnUpload).performClick();
			Activity a = Host.startNext(UploadListActivity.class);
			final ListView lv = (ListView) a.findViewById(R.id.lvContent);
			// One progress row per chosen book, so count is the number of first attempts.
			final int count = rows(lv);
			final UploadView[] found = new UploadView[1];
			Host.waitFor(20, new Callable<Boolean>() { public Boolean call() {
				for (int i = 0; i < lv.getChildCount(); i++) {
					View v = lv.getChildAt(i);
					// A failed upload shows 上传出错 in its size field; if several rows match, the
					// last one wins.
					if (v instanceof UploadView && "上传出错".equals(((TextView) v.findViewById(R.id.tvLoadSize)).getText().toString())) {
						found[0] = (UploadView) v;
					}
				}
				return found[0] != null; } });
			final UploadView row = found[0];
			final String upid = row.getBook().getUpid();
			final SqliteUploadDao dao = SqliteUploadDao.getInstance(app);
			Host.screenshot(a, "upload-failed");
			// Clicking the failed row retries its upload.
			lv.performItemClick(row, lv.getPositionForView(row), 0);
			Host.waitFor(20, new Callable<Boolean>() { public Boolean call() { return dao.get(upid).getCompleted() == 1; } });
			// Each book is sent once and the failed one is sent again. For example, with 3 books
			// there are 3 first tries plus 1 retry, making 4 requests.
			assertEquals(count + 1, requests.get());
			// the retry, read back from the upload list, sends the author the first try sent
			assertEquals(authors.get("first try"), authors.get(row.getBook().getTitle()));
			assertEquals(app.getString(R.string.store_upload_finished), ((TextView) row.findViewById(R.id.tvLoadSize)).getText().toString());
			assertTrue(NetUtil.getString(BookWebInterfaces.getCloudMyDiskUrl("", "", 1, 20)).contains(row.getBook().getTitle()));

			swipeOpen(lv, row);
			// In this list the row itself scrolls, so it is open when its scrollX equals the
			// delete button's width.
			assertEquals(row.findViewById(R.id.store_tvUploadDelete).getWidth(), row.getScrollX());
			row.findViewById(R.id.store_tvUploadDelete).performClick();
			Host.idle();
			// Deleting removes the upload record as well as its row.
			assertFalse(dao.exist(upid));
			assertEquals(count - 1, rows(lv));
		} finally {
			// Puts the stub's normal upload handler back even when an assertion failed.
			StubServer.route(path, upload);
		}
	}
}
