/*
 * Checks the player rules that the media jobs depend on, using MediaHost to stand up the player,
 * its surface and device time. The video test opens a series as the channel list does, plays an
 * episode, seeks, leaves, and then checks what the play list database remembered. It then reopens
 * the series with and without an explicit episode. The audio test starts the album player and its
 * service, waits for the whole episode list, and lets playback run past the end of one episode.
 */
package com.elnoren.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SeekBar;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.elnoren.video.MediaHost;
import com.elnoren.video.R;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** The rules the video and audio jobs rest on: the play list remembers episode and place, audio paging. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerRulesTest {

	/** A series' player as the channel list opens it (SeriesInfo only, the JSON play list). */
	static Intent series(String id, int position) {
		VideoSeriesInfo s = new VideoSeriesInfo();
		s.setSerid(id);
		s.setTitle(id);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SsvideoPlayerActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("SeriesInfo", s);
		b.putInt("videoType", 1);
		b.putInt("moduleId", 3);
		// A negative position leaves the key out, so the player must choose the episode from the
		// saved play list.
		if (position >= 0) {
			b.putInt("position", position);
		}
		intent.putExtras(b);
		return intent;
	}

	static SsvideoPlayerActivity open(Intent intent) {
		SsvideoPlayerActivity p = Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup().get();
		// Brings up the surface and waits until the player is prepared, so that every open call
		// returns a playing screen.
		MediaHost.playing(p);
		return p;
	}

	@Test
	public void playListRemembersEpisodeAndPlace() throws Exception {
		Application app = Host.prepare();
		MediaHost.media();
		SsvideoPlayerActivity p = open(series("v3003", -1));
		GridView episodes = (GridView) p.findViewById(R.id.gvConten);
		// Tapping the third cell (index 2) is saved below as episode 3, so the stored episode
		// number starts at 1.
		episodes.getAdapter().getView(2, null, episodes).findViewById(R.id.tvNum).performClick();
		MediaHost.prepared();
		// Drags to 20000 ms of the 60000 ms every medium reports.
		MediaHost.drag((SeekBar) p.findViewById(R.id.video_sb_process_play), 20000);
		// One second of device time passes, so the saved place is at least 20000.
		MediaHost.seconds(1);
		// Leaving through Back is what writes the place to the play list.
		p.findViewById(R.id.btnBack).performClick();
		int place = SqlitePlayListDao.getInstance(app).fetchBySeriesId("v3003").getnCurrentPlayTime();
		assertTrue(place >= 20000);
		assertEquals(3, SqlitePlayListDao.getInstance(app).fetchBySeriesId("v3003").getnCurrentPlay());

		SsvideoPlayerActivity again = open(series("v3003", -1));
		assertEquals(3, MediaHost.field(again, "curEpisode"));
		// The seek bar is set to exactly the saved place, not rounded.
		assertEquals(place, ((SeekBar) again.findViewById(R.id.video_sb_process_play)).getProgress());
		again.finish();

		SsvideoPlayerActivity chosen = open(series("v3003", 0));
		// An explicit position 0 wins over the saved episode 3 and gives episode 1.
		assertEquals(1, MediaHost.field(chosen, "curEpisode"));
		assertTrue(MediaHost.players.get(MediaHost.players.size() - 1).isPlaying());
	}

	@Test
	public void audioServiceLoadsEveryPageAndGoesOnToTheNextEpisode() throws Exception {
		Host.prepare();
		MediaHost.media();
		AudioChannelInfo album = new AudioChannelInfo();
		album.setDxid("au2303");
		album.setName("岳飞传");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", album);
		AudioPlayerActivity3 player = Robolectric.buildActivity(AudioPlayerActivity3.class, intent).setup().get();
		// The player screen starts AudioPlayerService, and the screen's mBinder is set only after
		// that service runs.
		Host.runStartedServices();
		Host.idle();
		final AudioPlayerService.MediaPlayerBinder service = (AudioPlayerService.MediaPlayerBinder) MediaHost.field(player, "mBinder");
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// 60 entries means every page of the album has been loaded, not just the first.
				return service.getPlayList().size() == 60 && service.isPlaying();
			}
		});
		assertEquals(60, ((GridView) player.findViewById(R.id.gvAudioEpisodes)).getAdapter().getCount());
		// Seeks to 59000 ms, one second from the end; the three seconds that pass then finish the
		// episode.
		MediaHost.drag((SeekBar) player.findViewById(R.id.sbAudioProgress), MediaHost.DURATION - 1000);
		MediaHost.seconds(3);
		// getCurrentEpisode counts from 0, so 1 is the second episode, which the screen shows as
		// 第2集.
		assertEquals(1, service.getCurrentEpisode());
		assertTrue(Host.texts(player).contains("第2集"));
	}
}
