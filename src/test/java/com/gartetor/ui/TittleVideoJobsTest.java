/*
 * Opens the micro-video screen by class name, waits for its hot list to show server titles, plays
 * the first hot cover, then switches to the categories tab. Playback is checked through
 * MediaHost's list of created players, and the categories load through stub.StubServer's request
 * log.
 */
package com.gartetor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.elnoren.video.MediaHost;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The micro-video screen (started by its manifest entry): hot banner and list, categories grid, a video played. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TittleVideoJobsTest {

	@Test
	public void hotListBannerAndCategoriesPlayAMicroVideo() throws Exception {
		Application app = Host.prepare();
		MediaHost.media();
		Intent intent = new Intent().setClassName(app, "com.gartetor.ui.TittleVideoActivity");
		TittleVideoActivity screen = Robolectric.buildActivity(TittleVideoActivity.class, intent).setup().get();
		Host.waitText(20, screen, "中国结");
		Host.waitText(20, screen, "剪纸");
		Host.screenshot(screen, "microvideo-hot");

		GridView hot = Host.find(screen.findViewById(R.id.flTittleVideoHotList), GridView.class);
		hot.getChildAt(0).findViewById(R.id.ivCover).performClick();
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		// A video opened from this screen passes moduleId 2 to the player.
		assertEquals(2, player.getIntent().getIntExtra("moduleId", 0));
		MediaHost.playing(player);
		assertTrue(Host.texts(player).contains("中国结"));
		// The newest player in the list is the one this screen started.
		assertTrue(MediaHost.players.get(MediaHost.players.size() - 1).isPlaying());
		player.finish();

		screen.findViewById(R.id.rbtnCategory).performClick();
		MediaHost.seconds(2);
		Host.screenshot(screen, "microvideo-categories");
		assertTrue(Host.texts(screen).contains("风筝制作"));
		boolean asked = false;
		// Loops over a copy of the log; the flag becomes true if any request asked for the
		// micro-video list.
		for (stub.StubServer.Request r : new java.util.ArrayList<stub.StubServer.Request>(stub.StubServer.log)) {
			asked |= r.path.equals("/apis/microVideo/microVideos.jspx");
		}
		assertTrue(asked);
	}
}
