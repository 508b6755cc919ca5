/*
 * Tests the generic home screen, MainActivity with its sliding menu, under Robolectric.
 * homeFromWeChat reaches MainActivity through WxDataGetActivity and a simulated return to it.
 * target reads the next started activity's class name or action; each call takes the next intent
 * from the shadow application's queue, so tests read them in the order they were started. The
 * tests cover the menu entries for a guest and for a logged-in reader, the unread badge falling
 * after a message is read, a push tapped while the home runs, and the new-user guide.
 */
package com.gartetor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.YuTuLoginActivity;
import com.belvoro.zhangshangyutu.wxapi.WxDataGetActivity;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.BorrowingInformationLoading;
import com.gartetor.ui.MainActivity;
import com.gartetor.ui.NewhandNavigationActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LearningPortfolio;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import com.gartetor.widget.ExtListView;
import com.qq.xg.PushMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.MessageApi;

/** The generic home: MainActivity with its sliding menu, started by WxDataGetActivity and by a push when it runs. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenericHomeJobTest {

	/**
	 * Compared as a class name string against the component of the started intent.
	 */
	static final String SELECT_LIB = "com.belvoro.zhangshangyutu.SelectLibActivity";

	/** A shared book page opened from WeChat; coming back to it leads to the generic home. */
	static MainActivity homeFromWeChat(Application app) {
		// The extInfo share link is handed over as WeChat would; first WeiXinLoadingActivity must
		// start.
		Intent wx = new Intent(app, WxDataGetActivity.class).putExtra("extInfo",
				"http://share.example/s?shareMediaType=0&d=d0001&dxNumber=000001&languageType=0");
		ActivityController<WxDataGetActivity> c = Robolectric.buildActivity(WxDataGetActivity.class, wx).setup();
		assertEquals(WeiXinLoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Stopping and restarting the activity stands in for coming back to it, after which it
		// starts MainActivity.
		c.pause().stop().restart().start();
		return Host.startNext(MainActivity.class);
	}

	static String target(Application app) {
		Intent i = shadowOf(app).getNextStartedActivity();
		// An intent without a component is identified by its action instead.
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	static ListView openMenu(MainActivity main) {
		// toggle flips the menu, so this opens it only if it is closed at the time of the call.
		main.getSlidingMenu().toggle();
		Host.idle();
		return (ListView) main.findViewById(R.id.lvMenu);
	}

	@Test
	public void homeAndEachMenuEntry() throws Exception {
		final Application app = Host.prepare();
		Host.startApp();
		MainActivity main = homeFromWeChat(app);
		assertTrue(Host.texts(main).contains("我的订阅"));
		Host.screenshot(main, "home");
		main.findViewById(R.id.btnSubscriptionMenu).performClick();
		Host.idle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) main.findViewById(R.id.lvMenu);
		Host.screenshot(main, "home-menu");

		// For a guest, entries 1 to 3 send the user to library selection instead of their screens.
		String[] guest = { RssFavoriteActivity.class.getName(), SELECT_LIB, SELECT_LIB, SELECT_LIB,
				MessageCenterActivity.class.getName(), FeedbackActivity.class.getName() };
		for (int i = 0; i < guest.length; i++) {
			// Clicks pass the laid-out child view with its position and id, so the menu rows must
			// have been laid out.
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(guest[i], target(app));
		}
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.tvMenuUser)).getText().toString());
		main.findViewById(R.id.llMenuHeader).performClick();
		assertEquals(SELECT_LIB, target(app));

		// Logs in through the login activity's extras and waits until the saved mode becomes
		// LOGIN_ONLINE.
		Robolectric.buildActivity(YuTuLoginActivity.class, new Intent(app, YuTuLoginActivity.class).putExtra("unitid", "9694")
				.putExtra("username", "reader01").putExtra("password", "pass01")).setup();
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return SaveLoginInfo.getMode(app) == SaveLoginInfo.LOGIN_ONLINE;
			}
		});
		// Clears intents left over from the login so that the assertion in homeFromWeChat reads
		// the WeiXinLoadingActivity start.
		shadowOf(app).clearNextStartedActivities();
		main = homeFromWeChat(app);
		menu = openMenu(main);
		assertEquals("张明", ((TextView) main.findViewById(R.id.tvMenuUser)).getText().toString());
		// Once logged in, the same six positions open their own screens, and the header leads to
		// the account screen instead of library selection.
		String[] loggedIn = { RssFavoriteActivity.class.getName(), ScannedRecordsActivity.class.getName(),
				LearningPortfolio.class.getName(), BorrowingInformationLoading.class.getName(),
				MessageCenterActivity.class.getName(), FeedbackActivity.class.getName() };
		for (int i = 0; i < loggedIn.length; i++) {
			menu.performItemClick(menu.getChildAt(i), i, i);
			assertEquals(loggedIn[i], target(app));
		}
		main.findViewById(R.id.llMenuHeader).performClick();
		assertEquals(LoginInfoActivity.class.getName(), target(app));
	}

	/** The menu's message-centre badge shows the unread count the server reports; reading a message lowers it. */
	@Test
	public void menuBadgeCountsUnreadMessages() throws Exception {
		final Application app = Host.prepare();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		final ListView menu = openMenu(main);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return badge(menu).getVisibility() == View.VISIBLE;
			}
		});
		// The badge shows the server's unread count; it must lie between 1 and 32, and the first
		// menu entry shows no badge.
		int unread = Integer.parseInt(badge(menu).getText().toString());
		assertTrue(unread > 0 && unread < 33);
		assertEquals(View.GONE, menu.getChildAt(0).findViewById(R.id.tvMsgCount).getVisibility());

		menu.performItemClick(menu.getChildAt(4), 4, 4);
		final MessageCenterActivity mc = Host.startNext(MessageCenterActivity.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return mc.findViewById(R.id.elvMessage) != null;
			}
		});
		final ExtListView list = (ExtListView) mc.findViewById(R.id.elvMessage);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// Position 2 is read only after the list has more than two rows and has finished
				// refreshing, so the item is a loaded message.
				return list.getAdapter() != null && list.getCount() > 2 && !list.isRefreshing();
			}
		});
		MessageProfile second = (MessageProfile) list.getItemAtPosition(2);
		assertEquals(29, second.getId());
		list.performItemClick(null, 2, 0);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// Reading message 29 marks it read on the stub server under the app's unique id.
				return MessageApi.isRead("", com.gartetor.BaseRoboApplication.UNIQUE_ID, 29);
			}
		});
		// The menu is closed and opened again so its badge is fetched anew; the wait then expects
		// one less than before.
		main.getSlidingMenu().toggle();
		openMenu(main);
		final int expected = unread - 1;
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(expected).equals(badge(menu).getText().toString());
			}
		});
	}

	static TextView badge(ListView menu) {
		// The message centre is the fifth menu row, which is why the badge is taken from child 4.
		return (TextView) menu.getChildAt(4).findViewById(R.id.tvMsgCount);
	}

	/** With the generic home running (the push main-activity setting), a tapped message opens over it without the splash. */
	@Test
	public void pushOpensOverTheRunningHome() throws Exception {
		final Application app = Host.prepare();
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		// A fake running task with MainActivity as both base and top activity makes the app look
		// as if its home is running.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, MainActivity.class);
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf(app).clearNextStartedActivities();

		PushMessageManager.getInstance().notificationClicked(app, "讲座预告", "本周六举办读书讲座",
				"{\"customPushMsgType\":1,\"customPushMsg\":" + org.json.JSONObject.quote(MessageApi.pushTextOf(2)) + "}");
		Intent dlg = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadingMessageBodyDlg.class.getName(), dlg.getComponent().getClassName());
		assertEquals(2, ((MessageProfile) dlg.getSerializableExtra("pushMessage")).getId());
		// After the message dialog, the next intent started is MainActivity, not a splash screen.
		assertEquals(MainActivity.class.getName(), target(app));
	}

	/** The new-user guide pages through its pictures; the last one's button closes it. */
	@Test
	public void newUserGuide() {
		Application app = Host.prepare();
		NewhandNavigationActivity nav = Robolectric.buildActivity(NewhandNavigationActivity.class,
				new Intent(app, NewhandNavigationActivity.class)).setup().get();
		ViewPager pages = (ViewPager) nav.findViewById(R.id.myContentContainer);
		// The guide has three pages; setCurrentItem(2, false) jumps straight to the last one.
		assertEquals(3, pages.getAdapter().getCount());
		Host.screenshot(nav, "newhand");
		pages.setCurrentItem(2, false);
		Host.idle();
		RelativeLayout last = null;
		// The last page is taken to be the one whose container holds two children; its second
		// child is the button that closes the guide.
		for (int i = 0; i < pages.getChildCount(); i++) {
			RelativeLayout page = (RelativeLayout) pages.getChildAt(i).findViewById(R.id.container);
			if (page.getChildCount() == 2) {
				last = page;
			}
		}
		last.getChildAt(1).performClick();
		assertTrue(nav.isFinishing());
	}
}
