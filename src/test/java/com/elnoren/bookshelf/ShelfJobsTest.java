/*
 * Robolectric tests of the shelf tab of YuTuMainActivity and of the content providers behind it,
 * plus static helpers that the reader and import tests reuse. startShelf prepares the host,
 * launches the app and selects the shelf tab. Books are added through the IShelfDao from the
 * RoboGuice injector, and reshowShelf switches tabs so the grid reloads them. shelfInDatabase
 * reads the shelf rows straight from SQLite so the grid's order can be checked against the tables.
 * Edit mode is entered by a long press on the grid, books are then selected by clicking them, and
 * the delete dialog removes them.
 */
package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.elnoren.dao.DbDescription;
import com.elnoren.dao.IBookDao;
import com.elnoren.dao.IClassifyDao;
import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.util.ConstantModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/** 书架页：书架上的书(经内容提供者)、默认书、编辑删除、分类，以及提供者的 Uri 与查询 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShelfJobsTest {

	/**
	 * The ssid of the book placed on the shelf at first start; its file is DEFAULT_BOOK.pdzx in a
	 * folder of the same name under homeFolder.
	 */
	public static final String DEFAULT_BOOK = "99000384";

	/** 从启动图标启动到主界面(首次启动)，再点"书架" */
	public static YuTuMainActivity startShelf() {
		// Host.prepare must run before launch. theShelfShowsTheSavedClassifyOnly calls it alone so
		// it can seed data before launching.
		Host.prepare();
		YuTuMainActivity main = launch();
		main.findViewById(R.id.rbShelf).performClick();
		Host.idle();
		return main;
	}

	public static YuTuMainActivity launch() {
		return Host.startApp();
	}

	public static <T> T get(Class<T> type) {
		return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(type);
	}

	/** 书架网格中的书(按显示顺序)的 ssid */
	public static List<String> shownSsids(View root) {
		// Reads the grid's current children, so only cells that are laid out count. Only BookView
		// children are read, in display order.
		GridView grid = (GridView) root.findViewById(R.id.bookshelf);
		List<String> ssids = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i) instanceof BookView) {
				ssids.add(((BookView) grid.getChildAt(i)).getBook().ssid);
			}
		}
		return ssids;
	}

	public static BookView bookView(View root, String ssid) {
		GridView grid = (GridView) root.findViewById(R.id.bookshelf);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View child = grid.getChildAt(i);
			if (child instanceof BookView && ssid.equals(((BookView) child).getBook().ssid)) {
				return (BookView) child;
			}
		}
		// The failure message lists the ssids that are shown, which makes a missing reload easy to
		// spot.
		throw new AssertionError("book " + ssid + " not on the shelf: " + shownSsids(root));
	}

	/** 直接读数据库(不经提供者)：书架上的书，按书架的顺序 */
	public static List<String> shelfInDatabase() {
		File db = RuntimeEnvironment.getApplication().getDatabasePath(DbDescription.DBName);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The inner join drops shelf rows that have no t_books row, and the classify filter keeps
		// only books outside every classify. Rows are ordered by orderBy, then by updateTime, both
		// descending.
		Cursor c = sql.rawQuery("select t_shelf._id from t_shelf join t_books on t_shelf._id = t_books._id"
				+ " where t_shelf.classify is null order by t_shelf.orderBy desc, t_shelf.updateTime desc", null);
		List<String> ssids = new ArrayList<String>();
		while (c.moveToNext()) {
			ssids.add(c.getString(0));
		}
		// The cursor and the read-only database are both closed, so the app's own connection is
		// not left sharing an open handle.
		c.close();
		sql.close();
		return ssids;
	}

	/** 长按一本书开始拖动，即进入编辑状态 */
	static void longPress(View root, BookView view) {
		GridView grid = (GridView) root.findViewById(R.id.bookshelf);
		// getLeft and getTop are relative to the grid, so this is the book's centre in the grid's
		// coordinates, where the events are sent.
		float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits 100 ms past the long-press timeout so the grid starts its drag, which is what
		// switches the shelf into edit mode.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		// Lifting the finger without a move ends the drag in place, so the book keeps its position
		// and edit mode stays on.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.idle();
	}

	/** 选中书后点"删除"，在提示框中选择是否同时删除文件并确定 */
	static void deleteSelected(View root, boolean withFiles) {
		// btnRight2 is the delete button shown in edit mode, labelled with the number of selected
		// books.
		root.findViewById(R.id.btnRight2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.cbWithDeleteLocalBook)).setChecked(withFiles);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** 切到首页再回到书架 */
	public static void reshowShelf(YuTuMainActivity main) {
		main.findViewById(R.id.rbMain).performClick();
		Host.idle();
		main.findViewById(R.id.rbShelf).performClick();
		Host.idle();
	}

	/**
	 * Writes a short UTF-8 text file holding "第一章", a newline and the title to
	 * homeFolder/ssid/ssid.txt, then shelves it as bookType 4 with its path.
	 */
	static Book addBookWithFile(String ssid, String title) throws Exception {
		File dir = new File(ConstantModule.homeFolder, ssid);
		dir.mkdirs();
		File file = new File(dir, ssid + ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(("第一章\n" + title).getBytes("UTF-8"));
		out.close();
		Book b = new Book();
		b.ssid = ssid;
		b.title = title;
		b.bookType = 4;
		b.bookPath = file.getPath();
		b.completed = 1;
		get(IShelfDao.class).insert(b);
		return b;
	}

	@Test
	public void shelfTabShowsTheDatabaseShelfAndDeletesInEditMode() throws Exception {
		YuTuMainActivity main = startShelf();
		View shelf = main.findViewById(R.id.fl_main);
		Host.screenshot(main, "shelf-tab");
		// 首次启动放上了默认书；书架显示的就是数据库里的书架("+"在最后)
		assertTrue(Host.texts(main).contains("掌上雨图使用指南"));
		// After the first start the grid shows DEFAULT_BOOK followed by "1111".
		assertEquals(Arrays.asList(DEFAULT_BOOK, "1111"), shownSsids(shelf));
		assertEquals(shelfInDatabase(), shownSsids(shelf));

		// 再放上两本，回到书架时刷新
		Book kept = addBookWithFile("t0000001", "留下文件的书");
		final Book gone = addBookWithFile("t0000002", "连文件删除的书");
		reshowShelf(main);
		assertEquals(shelfInDatabase(), shownSsids(shelf));
		// Two books from the first start plus the two added here make 4.
		assertEquals(4, shownSsids(shelf).size());

		// 长按进入编辑；删除一本不删文件，再删一本连文件
		longPress(shelf, bookView(shelf, kept.ssid));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnRight2).getVisibility());
		// In edit mode a click selects the book instead of opening it, and the delete button's
		// label counts the selection.
		bookView(shelf, kept.ssid).performClick();
		Host.idle();
		assertEquals("删除(1)", ((TextView) main.findViewById(R.id.btnRight2)).getText().toString());
		deleteSelected(shelf, false);
		// Edit mode is entered again with a long press before the second book is selected.
		longPress(shelf, bookView(shelf, gone.ssid));
		bookView(shelf, gone.ssid).performClick();
		deleteSelected(shelf, true);
		// Deleting with files finishes in the background, so the test polls with a limit of 5
		// until the file is gone.
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !new File(gone.bookPath).exists();
			}
		});

		// The hidden delete button shows that edit mode has ended after the deletions.
		assertEquals(View.GONE, main.findViewById(R.id.btnRight2).getVisibility());
		assertEquals(Arrays.asList(DEFAULT_BOOK, "1111"), shownSsids(shelf));
		assertEquals(shelfInDatabase(), shownSsids(shelf));
		// The book deleted without its files still has its file on disk.
		assertTrue(new File(kept.bookPath).exists());
		Host.screenshot(main, "shelf-after-delete");
	}

	/** 打开一本书交给阅读器；文件不在时问是否从书架删除 */
	@Test
	public void openingABookStartsTheReaderAndAMissingFileOffersDelete() throws Exception {
		YuTuMainActivity main = startShelf();
		View shelf = main.findViewById(R.id.fl_main);
		Book book = addBookWithFile("t0000003", "要打开的书");
		reshowShelf(main);
		shadowOf(main).clearNextStartedActivities();

		bookView(shelf, book.ssid).performClick();
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, read.getAction());
		// The intent carries the ssid and the whole Book as the serializable extra "bookInfo".
		assertEquals(book.ssid, read.getStringExtra("ssid"));
		assertEquals(book.title, ((Book) read.getSerializableExtra("bookInfo")).title);

		// 阅读器把读过的书记入最近阅读(ReaderEx 所做)；回到书架时头部显示它
		get(com.elnoren.dao.IRecentBookDao.class).insertOrUpdate(book);
		reshowShelf(main);
		com.elnoren.bookshelf.view.RecentViewGroup recent = (com.elnoren.bookshelf.view.RecentViewGroup) shelf.findViewById(R.id.recentContainer);
		assertEquals(1, recent.getChildCount());
		assertEquals(book.ssid, ((BookView) recent.getChildAt(0)).getBook().ssid);
		assertEquals(View.GONE, shelf.findViewById(R.id.tvNoRecentBook).getVisibility());

		// Removing the file makes the next click take the missing-file branch instead of starting
		// the reader.
		assertTrue(new File(book.bookPath).delete());
		bookView(shelf, book.ssid).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("图书文件已不存在，是否从书架删除？", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
		// Confirming removes the book from the grid, from the shelf table and from the recent
		// list, which then shows its empty notice.
		dialog.findViewById(R.id.btnOk).performClick();
		Host.idle();
		assertFalse(shownSsids(shelf).contains(book.ssid));
		assertFalse(get(IShelfDao.class).isExist(book.ssid));
		assertEquals(0, recent.getChildCount());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.tvNoRecentBook).getVisibility());
	}

	/** 默认书只在首次启动时放上书架：删掉后再启动(同一版本)不再放回 */
	@Test
	public void theDefaultBookIsAddedOnTheFirstStartOnly() throws Exception {
		YuTuMainActivity main = startShelf();
		Book book = get(IShelfDao.class).get(DEFAULT_BOOK, com.elnoren.dao.SqliteShelfDao.BOOK_INFO_MAPPER);
		assertNotNull(book);
		assertEquals(5, book.bookType);
		assertEquals("掌上雨图", book.author);
		assertTrue(new File(book.bookPath).isFile());
		assertEquals(new File(new File(ConstantModule.homeFolder, DEFAULT_BOOK), DEFAULT_BOOK + ".pdzx"), new File(book.bookPath));
		assertNotNull(book.md5);

		get(IShelfDao.class).delete(DEFAULT_BOOK);
		main.finish();
		YuTuMainActivity again = launch();
		again.findViewById(R.id.rbShelf).performClick();
		Host.idle();
		assertFalse(get(IShelfDao.class).isExist(DEFAULT_BOOK));
		// With the default book gone, only "1111" is left in the grid.
		assertEquals(Arrays.asList("1111"), shownSsids(again.findViewById(R.id.fl_main)));
	}

	/** 书架只显示保存的分类(classify)中的书 */
	@Test
	public void theShelfShowsTheSavedClassifyOnly() throws Exception {
		Host.prepare();
		Classify c = new Classify();
		c.uuid = "c-novels";
		c.name = "小说";
		get(IClassifyDao.class).insert(c);
		addBookWithFile("t0000004", "分类外的书");
		Book in = addBookWithFile("t0000005", "小说里的书");
		get(IShelfDao.class).updateClassify(in.ssid, c.uuid);
		get(SharedPreferences.class).edit().putString("classify", c.uuid).commit();

		YuTuMainActivity main = launch();
		main.findViewById(R.id.rbShelf).performClick();
		Host.idle();
		assertEquals(Arrays.asList(in.ssid), shownSsids(main.findViewById(R.id.fl_main)));
	}

	/** 提供者：shelf/books 为 t_shelf ⋈ t_books，可按 classify/title 选、按顺序排；recent/top/n */
	@Test
	public void providerUrisAndTheShelfJoin() throws Exception {
		Host.prepare();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues book = new ContentValues();
		book.put("_id", "p1");
		book.put("title", "甲书");
		book.put("bookType", 1);
		// All three books go into the books table; p3 never gets a shelf row, so the shelf join
		// must leave it out.
		cr.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, book);
		book.put("_id", "p2");
		book.put("title", "乙书");
		cr.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, book);
		book.put("_id", "p3");
		book.put("title", "不在书架的书");
		cr.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, book);
		// p1 gets orderBy 1 and classify "k"; p2 gets orderBy 2 and no classify.
		for (String[] row : new String[][] { { "p1", "1", "k" }, { "p2", "2", null } }) {
			ContentValues shelf = new ContentValues();
			shelf.put("_id", row[0]);
			shelf.put("orderBy", Integer.parseInt(row[1]));
			shelf.put("classify", row[2]);
			shelf.put("completed", 1);
			shelf.put("insertTime", 1L);
			shelf.put("updateTime", 1L);
			// An insert on the shelf URI returns the by-id URI with the row's _id appended.
			assertEquals(Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI, row[0]),
					cr.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, shelf));
		}

		// The descending orderBy puts p2 (2) before p1 (1).
		assertEquals(Arrays.asList("p2:乙书", "p1:甲书"), rows(cr.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI,
				null, null, null, "t_shelf.orderBy desc,t_shelf.updateTime desc")));
		assertEquals(Arrays.asList("p1:甲书"), rows(cr.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI,
				null, "classify=?", new String[] { "k" }, null)));
		assertEquals(Arrays.asList("p2:乙书"), rows(cr.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI,
				null, "title like ?", new String[] { "%乙%" }, null)));
		// A by-id query returns the joined row for p1, but nothing for p3, which has no shelf row.
		assertEquals(Arrays.asList("p1:甲书"), rows(cr.query(Uri.withAppendedPath(
				ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI, "p1"), null, null, null, null)));
		assertEquals(Arrays.asList(), rows(cr.query(Uri.withAppendedPath(
				ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI, "p3"), null, null, null, null)));

		// Recent rows get updateTime 100, 300 and 200, so the most recent first are p2, p3, p1.
		for (String[] row : new String[][] { { "p1", "100" }, { "p2", "300" }, { "p3", "200" } }) {
			ContentValues recent = new ContentValues();
			recent.put("ssid", row[0]);
			recent.put("insertTime", 1L);
			recent.put("updateTime", Long.parseLong(row[1]));
			cr.insert(com.elnoren.bookshelf.dao.RecentProviderModel.RECENT_BOOKS_URI, recent);
		}
		// top/2 returns the two most recent, p2 (300) then p3 (200). p3 is included although it
		// has no shelf row, so the recent query does not require one.
		assertEquals(Arrays.asList("p2:乙书", "p3:不在书架的书"), rows(cr.query(Uri.withAppendedPath(
				com.elnoren.bookshelf.dao.RecentProviderModel.RECENT_BOOKS_URI_TOP, "2"), null, null, null, null)));

		// Deleting through the by-id URI removes one shelf row; the t_books row stays, as the two
		// lookups below show.
		assertEquals(1, cr.delete(Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, "p2"), null, null));
		assertEquals(Arrays.asList("p1:甲书"), rows(cr.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI,
				null, null, null, null)));
		assertNotNull(get(IBookDao.class).getBook("p2"));
		assertNull(get(IShelfDao.class).get("p2", com.elnoren.dao.SqliteShelfDao.BOOK_INFO_MAPPER));
	}

	static List<String> rows(Cursor c) {
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// The cursor must have both _id and title columns; getColumnIndexOrThrow fails if
			// either is missing.
			rows.add(c.getString(c.getColumnIndexOrThrow("_id")) + ":" + c.getString(c.getColumnIndexOrThrow("title")));
		}
		c.close();
		return rows;
	}
}
