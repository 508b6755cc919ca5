/*
 * Exercises the video, audio and open-course sections of the rich-media hub: each test calls
 * Host.prepare, MediaHost.media and MediaHost.startHub, then clicks through screens that
 * Host.startNext starts one at a time. Playback is checked three ways: through the views, through
 * the app's SQLite DAOs, and through the player objects kept in MediaHost.players. Work on real
 * background threads is awaited with Host.waitFor or MediaHost.seconds rather than assumed done.
 * Downloads only run after Host.runStartedServices builds the services the app asked to start.
 */
package com.belvoro.zhangshangyutu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.elnoren.video.MediaHost;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.AudioPlayerService;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.AudioSearchResultActivity;
import com.gartetor.ui.OpenCourseSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.StubServer;

/** Video, audio, open courses: from the rich-media hub of a library page. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

	/**
	 * The video player's seek bar; the positions dragged to are compared later with the saved play
	 * time and the player's current position, so all share one unit.
	 */
	private static final int VIDEO = com.elnoren.video.R.id.video_sb_process_play;

	/**
	 * One button both pauses and resumes; the test presses it twice around a seek.
	 */
	private static final int PLAY_PAUSE = com.elnoren.video.R.id.video_ib_play_pause;

	/** Video tab → category → channel list (subscribe) → player: progress saved after a seek, paused, seeks and resumes, reopened there, episodes, download. */
	@Test
	public void videoChannelPlaysResumesAndDownloads() throws Exception {
		// The Application is kept because the polling conditions below open DAOs with it.
		final Application app = Host.prepare();
		MediaHost.media();
		GarteTorMainActivity hub = MediaHost.startHub();
		hub.findViewById(R.id.rlVideo).performClick();
		Host.waitText(20, hub, "名家讲坛");
		Host.screenshot(hub, "video-hub");
		VideoExpandableListFragment cats = (VideoExpandableListFragment) hub.getSupportFragmentManager().findFragmentByTag("Video");
		cats.getListView().performItemClick(null, 0, 0);
		final AddVideoActivity channels = Host.startNext(AddVideoActivity.class);
		Host.waitText(20, channels, "宋词导读");
		Host.screenshot(channels, "video-channels");
		ListView list = (ListView) channels.findViewById(R.id.lvContent);
		// Tapping the first row's add button subscribes to that channel off the main thread, so
		// the test polls the collections table for site v3001 under the saved school and user.
		list.getChildAt(0).findViewById(R.id.ibtnRssChannelAdd).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return SqliteCollectionsDao.getInstance(app).getSiteInfo("v3001", SaveLoginInfo.getSchoolId(app), SaveLoginInfo.getUsername(app)) != null;
			}
		});

		// Row 1 is the series v3002, whose play-list record is read back below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		MediaHost.playing(player);
		Host.screenshot(player, "video-player");
		assertTrue(Host.texts(player).contains("01:00"));
		// Seek to 30000, then let two seconds pass so the saved play-list state catches up:
		// current episode index 1 and a play time of at least the seek target.
		MediaHost.drag((SeekBar) player.findViewById(VIDEO), 30000);
		MediaHost.seconds(2);
		SSVideoPlayListBean saved = SqlitePlayListDao.getInstance(app).fetchBySeriesId("v3002");
		assertEquals(1, saved.getnCurrentPlay());
		assertTrue(saved.getnCurrentPlayTime() >= 30000);
		assertFalse(SqliteVideoRecordDao.getInstance(app).fetchBySeriesId("v3002").isEmpty());
		// Pause, seek while paused, resume: the last player MediaHost recorded must be playing
		// again afterwards.
		player.findViewById(PLAY_PAUSE).performClick();
		MediaHost.drag((SeekBar) player.findViewById(VIDEO), 20000);
		MediaHost.seconds(1);
		player.findViewById(PLAY_PAUSE).performClick();
		assertTrue(MediaHost.players.get(MediaHost.players.size() - 1).isPlaying());
		player.findViewById(com.elnoren.video.R.id.btnBack).performClick();
		// btnBack must finish the player, so the same row can start a fresh one below.
		assertTrue(player.isFinishing());

		list.performItemClick(list.getChildAt(1), 1, 1);
		SsvideoPlayerActivity again = Host.startNext(SsvideoPlayerActivity.class);
		MediaHost.playing(again);
		// The reopened player must begin where the record says: seek-bar progress and player
		// position both equal the stored play time.
		int place = SqlitePlayListDao.getInstance(app).fetchBySeriesId("v3002").getnCurrentPlayTime();
		assertEquals(place, ((SeekBar) again.findViewById(VIDEO)).getProgress());
		assertEquals(place, MediaHost.players.get(MediaHost.players.size() - 1).getCurrentPosition());

		GridView episodes = (GridView) again.findViewById(com.elnoren.video.R.id.gvConten);
		// The view for adapter position 1 is built directly from the adapter and its number
		// clicked; curEpisode then reads 2, so episode numbers start at 1.
		episodes.getAdapter().getView(1, null, episodes).findViewById(com.elnoren.video.R.id.tvNum).performClick();
		assertEquals(2, MediaHost.field(again, "curEpisode"));
		again.findViewById(com.elnoren.video.R.id.video_ib_download).performClick();
		// The download click only requests a service start; runStartedServices builds and runs it,
		// and the test waits until local video v3002-2 exists with status 0.
		Host.runStartedServices();
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				SSVideoLocalVideoBean b = SqliteLocalVideoDao.getInstance(app).get("v3002-2");
				return b != null && b.getDownloadStatus().intValue() == 0;
			}
		});
		File file = new File(SqliteLocalVideoDao.getInstance(app).get("v3002-2").getLocalPath());
		// The downloaded file must match, byte for byte, what StubServer.sample returns for
		// media/episode.mp4 keyed by v3002-2.
		assertArrayEquals(StubServer.sample("media/episode.mp4", "v3002-2"), Files.readAllBytes(file.toPath()));
	}

	/** Audio tab → category → albums → player playing in the background service, back to it, pause, seek and resume; search an album. */
	@Test
	public void audioAlbumPlaysInTheBackgroundAndSearches() throws Exception {
		Host.prepare();
		MediaHost.media();
		GarteTorMainActivity hub = MediaHost.startHub();
		hub.findViewById(R.id.rlAudio).performClick();
		Host.waitText(20, hub, "诗词曲赋");
		ListView catas = (ListView) hub.findViewById(R.id.lvcata);
		// Position 1 is the second entry of the category list.
		catas.performItemClick(null, 1, 1);
		AudioContentActivity albums = Host.startNext(AudioContentActivity.class);
		Host.waitText(20, albums, "唐诗三百首");
		Host.screenshot(albums, "audio-albums");
		ListView list = (ListView) albums.findViewById(R.id.contentLv);
		list.performItemClick(null, 0, 0);
		AudioPlayerActivity3 player = Host.startNext(AudioPlayerActivity3.class);
		// The player asks for a service to start; runStartedServices builds it, so playback begins
		// and the episode title 第30集 can show.
		Host.runStartedServices();
		Host.waitText(20, player, "第30集");
		// Three seconds of playback leave a margin over the 2000 checked below.
		MediaHost.seconds(3);
		Host.screenshot(player, "audio-player");
		// mBinder is read by reflection through MediaHost.field; the checks after the player
		// closes still use it, showing the service outlives the screen.
		AudioPlayerService.MediaPlayerBinder service = (AudioPlayerService.MediaPlayerBinder) MediaHost.field(player, "mBinder");
		assertTrue(service.isPlaying());
		assertTrue(service.getCurrentPosition() >= 2000);

		player.findViewById(com.elnoren.video.R.id.btnAudioBack).performClick();
		// Back sets a result naming album au2002 and episode 1, while the service keeps playing.
		assertEquals("au2002", shadowOf(player).getResultIntent().getStringExtra("uuid"));
		assertEquals(1, shadowOf(player).getResultIntent().getIntExtra("episode", 0));
		MediaHost.seconds(3);
		// Tapping the same album again: the position must have passed 5000, so playback went on
		// with no player screen open.
		list.performItemClick(null, 0, 0);
		assertTrue(service.isPlaying());
		assertTrue(service.getCurrentPosition() >= 5000);
		AudioPlayerActivity3 back = Host.startNext(AudioPlayerActivity3.class);
		assertTrue(((SeekBar) back.findViewById(com.elnoren.video.R.id.sbAudioProgress)).getProgress() >= 5000);
		back.findViewById(com.elnoren.video.R.id.ibtnAudioPlayPause).performClick();
		assertFalse(service.isPlaying());
		MediaHost.drag((SeekBar) back.findViewById(com.elnoren.video.R.id.sbAudioProgress), 20000);
		MediaHost.seconds(1);
		back.findViewById(com.elnoren.video.R.id.ibtnAudioPlayPause).performClick();
		// Index 0 is the first player MediaHost recorded in this test.
		assertTrue(MediaHost.players.get(0).isPlaying());

		// The search button is on the album list, which is still open under the player.
		albums.findViewById(R.id.btnSearch).performClick();
		ContentSearchActivity search = Host.startNext(ContentSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("唐诗");
		search.findViewById(R.id.btnSearch).performClick();
		AudioSearchResultActivity found = Host.startNext(AudioSearchResultActivity.class);
		Host.waitText(20, found, "唐诗三百首");
		Host.screenshot(found, "audio-search");
	}

	/** 微课 tab → category list (paging, category pop-up) → search → course player → choose an episode to download. */
	@Test
	public void openCourseListPagesSearchesPlaysAndDownloads() throws Exception {
		final Application app = Host.prepare();
		MediaHost.media();
		GarteTorMainActivity hub = MediaHost.startHub();
		hub.findViewById(R.id.rlOpenCourse).performClick();
		Host.waitText(20, hub, "经济管理");
		((ListView) hub.findViewById(R.id.lvcata)).performItemClick(null, 0, 0);
		OpenCourseListActivity courses = Host.startNext(OpenCourseListActivity.class);
		final ListView list = (ListView) courses.findViewById(android.R.id.list);
		// The first page holds 20 courses; moving the selection to row 19, the last, makes the
		// list fetch the next page, 5 more for 25.
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return courseCount(list) == 20;
			}
		});
		Host.screenshot(courses, "course-list");
		list.setSelection(19);
		Host.screenshot(courses, "course-list-end");
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return courseCount(list) == 25;
			}
		});
		// With all 25 loaded the list has no footer view left, which the test takes as no further
		// page.
		assertEquals(0, list.getFooterViewsCount());

		courses.findViewById(R.id.llAll).performClick();
		MediaHost.seconds(1);
		Host.screenshot(courses, "course-categories");
		assertTrue(Host.texts(courses).contains("经济管理"));
		((GridView) courses.findViewById(R.id.gvAllClass)).performItemClick(null, 3, 3);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return courseCount(list) == 5;
			}
		});
		assertTrue(Host.texts(courses).contains("西方哲学史"));

		courses.findViewById(R.id.ivSearch).performClick();
		OpenCourseSearchActivity search = Host.startNext(OpenCourseSearchActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("鲁迅");
		search.findViewById(R.id.btnSearch).performClick();
		Host.waitText(20, search, "鲁迅研究");
		Host.screenshot(search, "course-search");
		((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		MediaHost.playing(player);
		assertTrue(Host.texts(player).contains("第1讲 鲁迅研究"));
		player.findViewById(com.elnoren.video.R.id.ibtnMenuDownload).performClick();
		MediaHost.seconds(1);
		Host.screenshot(player, "course-player-download");
		GridView choose = (GridView) player.findViewById(com.elnoren.video.R.id.gvDownloadContent);
		// The first episode of the download grid is selected and then confirmed; the local video
		// 500401 is already stored right after the click, with status 1 and module 1.
		choose.performItemClick(choose.getAdapter().getView(0, null, choose), 0, 0);
		player.findViewById(com.elnoren.video.R.id.btnDownloadVideos).performClick();
		SSVideoLocalVideoBean chosen = SqliteLocalVideoDao.getInstance(app).get("500401");
		assertEquals(1, chosen.getDownloadStatus().intValue());
		assertEquals(1, chosen.getModuleId());
	}

	/**
	 * Unlike Host.rows, it casts the adapter to HeaderViewListAdapter without checking.
	 */
	static int courseCount(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
