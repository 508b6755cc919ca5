/*
 * Exercises the message centre against the stub message API. It covers the category tabs; a paged
 * list that refreshes and loads more; unread marks cleared when a message is opened; the login
 * gate on the personal category; a background load that fails after the screen is destroyed; the
 * body screen; and the screen each message type opens. The static helpers are shared by the tests.
 * open builds the activity and waits for its three category buttons, and waitForItems waits for a
 * settled list of a given length. openType sends one made-up message through OpenMessageDelegate
 * and returns the intent it starts.
 */
package com.gartetor.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RadioGroup;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity;
import com.elnoren.video.MediaHost;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.widget.ExtListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MessageApi;

/** Message centre, by its intent: categories, list (refresh, load more, unread marks), login gate, open by type. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCenterJobTest {

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter. Counts
	 * and items here come from the wrapped adapter, which leaves those rows out.
	 */
	static ListAdapter items(ExtListView elv) {
		return ((HeaderViewListAdapter) elv.getAdapter()).getWrappedAdapter();
	}

	static void waitForItems(final ExtListView elv, final int n) {
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, and neither a refresh nor a next-page load may
				// still be running. A list caught mid-load with the right count therefore does not
				// count as settled.
				return elv.getAdapter() != null && items(elv).getCount() == n && !elv.isRefreshing() && !elv.isLoadingNextPage();
			}
		});
	}

	static MessageCenterActivity open(Application app) {
		MessageCenterActivity mc = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent(app, MessageCenterActivity.class)).setup().get();
		waitForCategories(mc);
		return mc;
	}

	static void waitForCategories(MessageCenterActivity mc) {
		final RadioGroup rg = (RadioGroup) mc.findViewById(R.id.rgMessageCategory);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// The categories come from the stub, so three buttons in the group mark the first
				// load as done.
				return rg.getChildCount() == 3;
			}
		});
	}

	@Test
	public void categoriesListPagesUnreadAndLoginGate() throws Exception {
		final Application app = Host.prepare();
		final MessageCenterActivity mc = open(app);
		final ExtListView elv = (ExtListView) mc.findViewById(R.id.elvMessage);
		// The first page holds 20 messages. Its texts include the three category names and the
		// newest item, shown with its type prefix.
		waitForItems(elv, 20);
		assertTrue(Host.texts(mc).containsAll(java.util.Arrays.asList("图书馆通知", "新书推荐", "我的消息", "[链接]  图书馆通知 30")));
		Host.screenshot(mc, "message-center");

		// Reports a scroll in which the visible rows reach the end of the list, which starts
		// loading the next page; the list then grows from 20 to 25 items.
		elv.onScroll(elv, 0, elv.getCount(), elv.getCount());
		waitForItems(elv, 25);
		// A refresh reloads only the first page, so the count falls back to 20.
		elv.startRelresh();
		waitForItems(elv, 20);

		// Item 0 of the wrapped adapter is the newest message, id 30, which is still unread.
		MessageProfile top = (MessageProfile) items(elv).getItem(0);
		assertEquals(30, top.getId());
		assertEquals(1, top.getUnread());
		// ListView position 1 opens message 30, the wrapped item 0, so one header row sits before
		// the items.
		elv.performItemClick(null, 1, 0);
		// The mask is shown while the message body loads and is hidden again once the viewer's
		// intent has been started.
		assertEquals(View.VISIBLE, mc.findViewById(R.id.llMessageCenterMask).getVisibility());
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(mc).peekNextStartedActivity() != null;
			}
		});
		WebViewerParams params = shadowOf(mc).getNextStartedActivity().getParcelableExtra("webViewerParams");
		assertEquals("http://library.example/notice/30.html", params.getUrl());
		assertEquals(View.GONE, mc.findViewById(R.id.llMessageCenterMask).getVisibility());
		// The MessageProfile object held by the adapter is updated, and so is its row in the
		// database.
		assertEquals(0, top.getUnread());
		assertEquals(0, new MessageCenterDao(app).findMessageProfileById(30, "").getUnread());
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return MessageApi.isRead("", BaseRoboApplication.UNIQUE_ID, 30);
			}
		});

		((RadioGroup) mc.findViewById(R.id.rgMessageCategory)).check(3);
		Host.idle();
		assertTrue(Host.texts(mc).contains(mc.getString(R.string.message_center_need_login)));
		Host.screenshot(mc, "message-center-login");
		mc.findViewById(R.id.btnLogin).performClick();
		// The login button starts the library selection screen by an action string rather than by
		// a component.
		assertEquals("com.belvoro.zhangshangyutu.SelectLibActivity", shadowOf(mc).getNextStartedActivity().getAction());
	}

	/** Leaving the message centre while its list loads, and the load fails, does not crash the loading thread. */
	@Test
	public void leavingWhileTheListLoadsDoesNotCrash() throws Exception {
		final Application app = Host.prepare();
		ActivityController<MessageCenterActivity> screen = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent(app, MessageCenterActivity.class)).setup();
		waitForCategories(screen.get());
		ExtListView elv = (ExtListView) screen.get().findViewById(R.id.elvMessage);
		waitForItems(elv, 20);
		// The list fragment's private mHandler is read by reflection through MediaHost.field, so
		// the test can see what the loading thread posts to it after the screen is gone.
		Handler loader = (Handler) MediaHost.field(screen.get().getSupportFragmentManager().findFragmentById(R.id.flMessageList), "mHandler");
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// The previous default handler is saved here and restored in finally; otherwise the
		// recording handler would stay in place for every later test in the JVM.
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				crashes.add(e);
			}
		});
		// Makes the stub's list request fail. It is reset in finally so that later tests get lists
		// again.
		MessageApi.listDown = true;
		try {
			// the loading thread waits for the app's first-launch time (held here) until the screen is gone
			synchronized (app) {
				elv.startRelresh();
				screen.pause().stop().destroy();
			}
			// The wait uses wall-clock time with sleeps, because the loader is a real thread and
			// is not run by the looper.
			long end = System.currentTimeMillis() + 20000;
			// then it either dies or reports the failure (message 2) to the list
			while (crashes.isEmpty() && !loader.hasMessages(2) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// Comparing the list as text puts any caught exception into the failure message.
			assertEquals("[]", crashes.toString());
			assertTrue(loader.hasMessages(2));
		} finally {
			MessageApi.listDown = false;
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
	}

	/** MessageBodyActivity shows a type 8 body (HTML) and a type 7 body (a link) in the web viewer. */
	@Test
	public void messageBodyShowsHtmlAndLinks() throws Exception {
		final Application app = Host.prepare();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		MessageCategory category = new MessageCategory();
		category.setId(1);
		category.setName("图书馆通知");
		// Only id, type and category are set; the body for id 2 is fetched from the stub.
		MessageProfile msg = new MessageProfile();
		msg.setId(2);
		msg.setTypeid(8);
		msg.setCataid(1);
		msg.setCategory(category);
		// The body is shown in a fragment placed in R.id.container, so the test waits for that
		// fragment before looking for the WebView.
		final MessageBodyActivity body = Robolectric.buildActivity(MessageBodyActivity.class,
				new Intent(app, MessageBodyActivity.class).putExtra("msg", msg)).setup().get();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return body.getSupportFragmentManager().findFragmentById(R.id.container) != null;
			}
		});
		Host.idle();
		WebView web = Host.find(body.getWindow().getDecorView(), WebView.class);
		// A type 8 body is passed to loadDataWithBaseURL as HTML, and the fetched body is also
		// saved in the database.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("读书讲座"));
		assertNotNull(new MessageCenterDao(app).findMessageBodyById(2));

		// The same profile object is reused with id 8 and type 7 and is put into a new intent. A
		// type 7 body is loaded as a URL instead.
		msg.setId(8);
		msg.setTypeid(7);
		final MessageBodyActivity link = Robolectric.buildActivity(MessageBodyActivity.class,
				new Intent(app, MessageBodyActivity.class).putExtra("msg", msg)).setup().get();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return link.getSupportFragmentManager().findFragmentById(R.id.container) != null;
			}
		});
		Host.idle();
		assertEquals("http://library.example/notice/8.html", shadowOf(Host.find(link.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
	}

	/** Each message type opens its own screen with the body the server holds for it (types 1 to 9). */
	@Test
	public void messageTypesOpenTheirScreens() throws Exception {
		final Application app = Host.prepare();
		final MessageCenterActivity mc = open(app);
		// Each call pairs a message id the stub knows with a type. The extras checked afterwards
		// come from the body that was fetched for that id.
		Intent i = openType(mc, 5, 1, ShareCallBackRssActivity.class);
		assertEquals(5, i.getIntExtra("type", 0));
		assertEquals("site-1", i.getStringExtra("chnlUuid"));
		i = openType(mc, 31, 2, ShareCallBackRssActivity.class);
		assertEquals(2, i.getIntExtra("type", 0));
		assertEquals("np-0001", i.getStringExtra("chnlUuid"));
		i = openType(mc, 3, 3, WeiXinLoadingActivity.class);
		assertEquals("000001", i.getCharSequenceExtra(BookDetailActivity.DX_NUMBER).toString());
		i = openType(mc, 4, 4, JournalDetailActivity.class);
		assertEquals("100002", i.getCharSequenceExtra(JournalDetailActivity.DX_NUMBER).toString());
		i = openType(mc, 32, 5, NewsPaperWebViewer.class);
		assertTrue(i.getStringExtra("jsonurl").endsWith("dxNumber=200003&d=d0003"));
		i = openType(mc, 6, 6, OpdsBookDetailActivity.class);
		assertEquals("示例电子书", ((BookInfo) i.getSerializableExtra("bookInfo")).getTitle());
		i = openType(mc, 1, 7, WebAppViewerActivity.class);
		assertEquals("http://library.example/notice/1.html", ((WebViewerParams) i.getParcelableExtra("webViewerParams")).getUrl());
		i = openType(mc, 2, 8, WebAppViewerActivity.class);
		assertTrue(((WebViewerParams) i.getParcelableExtra("webViewerParams")).getHtml().contains("读书讲座"));
		i = openType(mc, 33, 9, SsvideoPlayerActivity.class);
		assertTrue(i.getStringExtra("videoListString").contains("第一讲"));
	}

	static Intent openType(final MessageCenterActivity mc, int id, int type, Class<?> target) {
		MessageProfile msg = new MessageProfile();
		msg.setId(id);
		msg.setTypeid(type);
		// Types 7 and 8 get category 1, and every other type gets category 2.
		msg.setCataid(type == 7 || type == 8 ? 1 : 2);
		new OpenMessageDelegate(mc).openMessage(msg);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(mc).peekNextStartedActivity() != null;
			}
		});
		// The intent is taken off the queue, so the next openType call starts with that queue
		// empty.
		Intent i = shadowOf(mc).getNextStartedActivity();
		assertEquals(target.getName(), i.getComponent().getClassName());
		return i;
	}
}
