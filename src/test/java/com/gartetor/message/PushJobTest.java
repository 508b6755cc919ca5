/*
 * Drives push handling end to end under Robolectric. The app starts, and its push token must
 * appear among the stub server's registered clients. Stub messages are then delivered through the
 * push manager, stored in the message-centre database, posted as notifications and opened by
 * tapping them. Opening a message runs through the static helpers in order: tapLatestNotification
 * fires the newest notification's content intent, relaunchFromNotification starts the splash
 * screen, and next takes queued starts until the wanted screen can be started. The application
 * shadow's queue of started activities is the state these helpers share, so each one expects the
 * intents it reads to be queued in that order.
 */
package com.gartetor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.LogoYuTuActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.document.WebViewerParams;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.message.push.PushMessageListener;
import com.gartetor.messagecenter.MessageCenterDao;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.push.PushProxy;
import com.gartetor.push.PushSharedPreferences;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.qq.xg.PushMessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import stub.MessageApi;

/** Push: the device token registered at start; a delivered message stored, notified, and opened from its notification. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

	/** Runs the activity the app asked for once it has (background work may come first); the main screen the splash
	 * starts beside it, at its own time, is passed over. */
	public static <T extends Activity> T next(final Application app, final Class<T> cls) {
		// The condition drains any queued start of YuTuMainActivity, unless that is the class
		// asked for, and returns false so the wait keeps polling. It turns true only once some
		// other intent is at the head of the queue.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so Host.startNext can still take it after the
				// wait.
				Intent started = shadowOf(app).peekNextStartedActivity();
				if (started != null && !cls.equals(YuTuMainActivity.class) && started.getComponent() != null
						&& YuTuMainActivity.class.getName().equals(started.getComponent().getClassName())) {
					shadowOf(app).getNextStartedActivity();
					return false;
				}
				return started != null;
			}
		});
		return Host.startNext(cls);
	}

	/** Taps the latest notification: XG hands it to the app, which relaunches through the splash. */
	static Notification tapLatestNotification(Application app) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The newest notification is the last one in the shadow's list. An empty list throws
		// IndexOutOfBoundsException here, so a message must have been delivered and notified
		// first.
		Notification n = all.get(all.size() - 1);
		// Sending the PendingIntent queues the app's own handling of the tap, and idle lets the
		// main looper run it before the caller goes on.
		n.contentIntent.send();
		Host.idle();
		return n;
	}

	static void relaunchFromNotification(Application app) {
		// Starts the queued splash intent; the caller then uses next to step past the splash to
		// the message screens.
		Host.startNext(LogoYuTuActivity.class);
	}

	@Test
	public void tokenRegisteredAndMessagesOpenFromTheirNotifications() throws Exception {
		final Application app = Host.prepare();
		Host.startApp();
		// The token is read from preferences on every poll, so the wait covers both the app saving
		// the token and the stub holding a client under that key.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return MessageApi.pushClients().containsKey(PushSharedPreferences.getString(app, PushSharedPreferences.TOKEN));
			}
		});
		// The registration is checked as text for the product id the app sends.
		Object registration = ((java.util.Map<String, ?>) MessageApi.pushClients()).get(PushSharedPreferences.getString(app, PushSharedPreferences.TOKEN));
		assertTrue(registration.toString().contains("\"productId\":\"101\""));

		// type 7: a link
		PushMessageManager.getInstance().deliverMessage(app, MessageApi.pushTextOf(1));
		Host.idle();
		// Message 1 is stored with type 7, the link type. findMessageProfileById gets an empty
		// second argument here and throughout these tests.
		MessageProfile stored = new MessageCenterDao(app).findMessageProfileById(1, "");
		assertEquals(7, stored.getTypeid());
		Notification n = tapLatestNotification(app);
		assertEquals("开馆时间调整", shadowOf(n).getContentTitle().toString());
		relaunchFromNotification(app);
		// The loading dialog is started first, and after it the web viewer, with the message's
		// link in its WebViewerParams.
		next(app, LoadingMessageBodyDlg.class);
		WebAppViewerActivity web = next(app, WebAppViewerActivity.class);
		WebViewerParams params = web.getIntent().getParcelableExtra("webViewerParams");
		assertEquals("http://library.example/notice/1.html", params.getUrl());
		assertTrue(Host.texts(web).contains("图书馆通知"));
		// The read mark reaches the stub server asynchronously, so it is polled for; the local
		// unread count must then be 0.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return MessageApi.isRead("", BaseRoboApplication.UNIQUE_ID, 1);
			}
		});
		assertEquals(0, new MessageCenterDao(app).findMessageProfileById(1, "").getUnread());

		// type 1: an RSS article
		PushMessageManager.getInstance().deliverMessage(app, MessageApi.pushTextOf(5));
		Host.idle();
		tapLatestNotification(app);
		relaunchFromNotification(app);
		next(app, LoadingMessageBodyDlg.class);
		// The RSS screen's intent is only peeked during the wait and then taken, so its id and
		// channel extras can be checked without starting the screen.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(ShareCallBackRssActivity.class.getName());
			}
		});
		Intent rss = shadowOf(app).getNextStartedActivity();
		assertEquals("rss-item-1", rss.getStringExtra("id"));
		assertEquals("site-1", rss.getStringExtra("chnlUuid"));
	}

	/** A notification without the app's custom type is shown as text; a command type opens nothing. */
	@Test
	public void notificationsWithoutAMessageOpenTheTextDialog() throws Exception {
		final Application app = Host.prepare();
		// The push service is set up without starting the app, so the click below still has a
		// listener to reach.
		PushProxy.getInstance().initPushService(app, new PushMessageListener());
		// A null custom payload makes this a plain text notification, which is shown in
		// PushNotificationActivity with its content text.
		PushMessageManager.getInstance().notificationClicked(app, "通知", "本周六闭馆一天", null);
		relaunchFromNotification(app);
		PushNotificationActivity dlg = next(app, PushNotificationActivity.class);
		assertEquals("本周六闭馆一天", ((TextView) dlg.findViewById(R.id.tvContent)).getText().toString());
		dlg.findViewById(R.id.btnOk).performClick();
		assertTrue(dlg.isFinishing());

		// Clears earlier starts, so the null check below sees only what the command click queues.
		shadowOf(app).clearNextStartedActivities();
		// customPushMsgType 2 is a command type, and no activity may be started for it.
		PushMessageManager.getInstance().notificationClicked(app, "命令", "", "{\"customPushMsgType\":2}");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
