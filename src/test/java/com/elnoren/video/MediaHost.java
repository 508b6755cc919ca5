package com.elnoren.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvoro.zhangshangyutu.GarteTorMainActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.SubscriptionActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device side of the media jobs: what a phone's media player and video surface do for the app, and the way
 * from the launcher to the rich-media hub.
 */
public class MediaHost {

	/** Length the player reports for every medium the stand-in serves. */
	public static final int DURATION = 60000;

	/** The players the app created, newest last. */
	public static final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/**
	 * Registers with Android's player every medium the stand-in server really serves (an http address answering
	 * 200/206) and every local file that exists; others fail as a player fails on them. A created video reports
	 * its size once prepared, as the decoder does.
	 */
	public static void media() {
		// The list is static and outlives a test. Clearing it keeps "newest player" pointing at
		// this test's players.
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// DataSource keeps its address only in a private field.
				String s = (String) field(source, "dataSource");
				boolean there;
				if (s.startsWith("http")) {
					there = served(s);
				} else {
					File f = new File(s.replace("file://", ""));
					there = f.isFile() && f.length() > 0;
				}
				// MediaInfo takes the duration and the preparation delay in ms. null leaves the
				// medium unknown to the player.
				return there ? new ShadowMediaPlayer.MediaInfo(DURATION, 10) : null;
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
	}

	static boolean served(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// A 16-byte range keeps the probe small. 206 answers a range, and 200 comes from a
			// server that ignores Range.
			c.setRequestProperty("Range", "bytes=0-15");
			int code = c.getResponseCode();
			c.disconnect();
			return code == 200 || code == 206;
		} catch (Exception e) {
			// Any connection failure counts as not served.
			return false;
		}
	}

	/** The decoder reports the video size of the newest player (only a real decoder knows it). */
	public static void videoSize(int width, int height) {
		MediaPlayer p = players.get(players.size() - 1);
		try {
			// MediaPlayer has no public way to fire this listener, so it is read from the private
			// field. It is null when the app never set one.
			Field f = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
			f.setAccessible(true);
			MediaPlayer.OnVideoSizeChangedListener l = (MediaPlayer.OnVideoSizeChangedListener) f.get(p);
			if (l != null) {
				l.onVideoSizeChanged(p, width, height);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The window's surface is created for the activity's SurfaceView, as the window manager does. */
	public static void surfaceUp(Activity activity) {
		SurfaceView sv = Host.find(activity.getWindow().getDecorView(), SurfaceView.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(sv)).getFakeSurfaceHolder();
		// Iterates over a copy, because a callback may add or remove callbacks while it runs.
		for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
	}

	/** The surface comes up, the player prepares the medium and the decoder reports its size: playback starts. */
	public static void playing(Activity player) {
		surfaceUp(player);
		prepared();
	}

	/** Waits until the newest player has prepared its medium; the decoder then reports the video size. */
	public static void prepared() {
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				if (players.isEmpty()) {
					return false;
				}
				ShadowMediaPlayer.State s = ((ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(players.get(players.size() - 1))).getState();
				return s == ShadowMediaPlayer.State.PREPARED || s == ShadowMediaPlayer.State.STARTED;
			}
		});
		// The size is reported only after PREPARED or STARTED, in the order a decoder would report
		// it.
		videoSize(320, 240);
		Host.idle();
	}

	/** Lets the given seconds of the device's time pass (playback advances, timers fire). */
	public static void seconds(int n) {
		// Advances the main looper's clock, so anything posted with a delay within n seconds runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(n));
	}

	/** Drags a seek bar to a place, as the user's finger does. */
	public static void drag(android.widget.SeekBar bar, int progress) {
		android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Wrapping setProgress in start and stop tracking makes the app treat it as a user's seek.
		// Throws if no listener is set.
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	/** Starts a fragment in the app's generic fragment screen (FragmentContainerActivity), with arguments. */
	public static android.support.v4.app.FragmentActivity fragmentScreen(Class<?> fragment, android.os.Bundle args) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.elnoren.core.FragmentContainerActivity.class);
		// The container reads the fragment's class name from this extra. args are added
		// afterwards, so an arg named "fragment" would replace it.
		intent.putExtra("fragment", fragment.getName());
		if (args != null) {
			intent.putExtras(args);
		}
		android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(com.elnoren.core.FragmentContainerActivity.class, intent).setup().get();
		Host.idle();
		return a;
	}

	/** Launcher → splash → main screen → a library tile → its page → 富媒体: the rich-media hub. */
	public static GarteTorMainActivity startHub() {
		Host.prepare();
		YuTuMainActivity main = Host.startApp();
		main.findViewById(R.id.tvTl).performClick();
		SubscriptionActivity page = Host.startNext(SubscriptionActivity.class);
		page.findViewById(R.id.rlfumeiti).performClick();
		return Host.startNext(GarteTorMainActivity.class);
	}

	/** A private field of the object or its superclasses (the state a screen keeps). */
	public static Object field(Object o, String name) {
		// getDeclaredField doesn't see inherited fields, so each superclass is searched in turn up
		// to Object.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
