package com.qq.xg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the app's wrapper over the Tencent XG push SDK (not published on Maven Central).
 * Written from its caller, com.gartetor.push.PushProxy: bind() registers the device and hands the listener a
 * device token (kept per install, as XG's is); deliverMessage() and notificationClicked() are what the XG service
 * does when a pass-through message arrives or a notification is tapped.
 */
public class PushMessageManager {

	private static final String PREFS = "xg_push_stand_in";
	private static final String KEY_TOKEN = "token";

	private static PushMessageManager instance;

	private PushActionListener listener;
	private boolean bound;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PushMessageManager() {
	}

	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public void setListener(PushActionListener listener) {
		this.listener = listener;
	}

	/** Registers this device with the push service; the token arrives through onBindSuccess. */
	public void bind(final Context context) {
		final Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		bound = true;
		final String deviceToken = token;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBindSuccess(app, deviceToken);
				}
			}
		});
	}

	/** Unregisters this device: no more messages are delivered. */
	public void unbind(Context context) {
		bound = false;
	}

	/** The push service delivers a pass-through message (its custom content) to this device. */
	public void deliverMessage(final Context context, final String customContent) {
		if (!bound) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMessageReceived(context.getApplicationContext(), customContent);
				}
			}
		});
	}

	/** The user tapped a notification of this app. */
	public void notificationClicked(Context context, String title, String content, String customContent) {
		if (listener != null) {
			listener.onNotifactionClicked(context.getApplicationContext(), title, content, customContent);
		}
	}
}
