package com.gartetor.fragment.opencourse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.elnoren.video.MediaHost;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.WebInterfaces;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.MediaApi;
import stub.StubServer;

/** The rules J31 rests on: the download manager's states (pause, resume from where it stopped, play, delete), play records, recommendations. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenCourseRulesTest {

	static final int LENGTH = 24654;

	@After
	public void fastNetwork() {
		MediaApi.slowRangeMillis = 0;
		MediaApi.listDelayMillis = 0;
	}

	@Test
	public void downloadPausesResumesFromWhereItStoppedPlaysAndDeletes() throws Exception {
		final Application app = Host.prepare();
		MediaHost.media();
		final SqliteLocalVideoDao videos = SqliteLocalVideoDao.getInstance(app);
		final SqliteDownloadDataDao parts = SqliteDownloadDataDao.getInstance(app);
		SSVideoLocalVideoBean bean = new SSVideoLocalVideoBean();
		bean.setSeriesId("5003");
		bean.setVideoId("500303");
		bean.setVideoName("现代诗歌欣赏");
		bean.setFileName("第3讲 现代诗歌欣赏");
		bean.setModuleId(1);
		bean.setRemoteFileUrl("http://mc.m.campusdocs.example/media/episode.mp4?id=500303");
		bean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + "第3讲 现代诗歌欣赏.mp4");
		bean.setDownloadStatus(1);
		videos.insert(bean);
		MediaApi.slowRangeMillis = 4000;
		final int block = (LENGTH + 2) / 3;

		Bundle args = new Bundle();
		args.putInt("module", 1);
		FragmentActivity manager = MediaHost.fragmentScreen(OpenCourseDownloadFragment.class, args);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return parts.getExistLength("500303") == block;
			}
		});
		final FragmentActivity shown = manager;
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return "8.0K/24.1K".equals(stateOf(shown, "第3讲 现代诗歌欣赏"));
			}
		});
		MediaHost.tapRow(manager, "第3讲 现代诗歌欣赏");
		assertEquals(2, videos.get("500303").getDownloadStatus().intValue());
		assertEquals(block, parts.getExistLength("500303"));
		Host.screenshot(manager, "j31-download-paused");
		assertEquals("已暂停  8.0K/24.1K", stateOf(manager, "第3讲 现代诗歌欣赏"));

		MediaApi.slowRangeMillis = 0;
		int asked = StubServer.log.size();
		MediaHost.tapRow(manager, "第3讲 现代诗歌欣赏");
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return videos.get("500303").getDownloadStatus().intValue() == 0;
			}
		});
		for (StubServer.Request r : StubServer.log.subList(asked, StubServer.log.size())) {
			String range = r.headers.get("range");
			assertFalse(range, range != null && range.startsWith("bytes=0-"));
		}
		assertEquals(-1, parts.getExistLength("500303"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/media/episode.mp4").toPath()),
				Files.readAllBytes(new File(bean.getLocalPath()).toPath()));

		manager.finish();
		manager = MediaHost.fragmentScreen(OpenCourseDownloadFragment.class, args);
		manager.findViewById(com.belvoro.R.id.rbtnDownloaded).performClick();
		MediaHost.seconds(1);
		Host.screenshot(manager, "j31-downloaded");
		MediaHost.tapRow(manager, "第3讲 现代诗歌欣赏");
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		assertEquals(0, player.getIntent().getIntExtra("videoType", -1));
		MediaHost.playing(player);
		assertTrue(MediaHost.players.get(MediaHost.players.size() - 1).isPlaying());
		player.finish();

		OpenCourseDownloadFragment downloads = (OpenCourseDownloadFragment) manager.getSupportFragmentManager().getFragments().get(0);
		downloads.setInEditMode(true);
		Host.idle();
		android.view.View title = MediaHost.withText(manager.getWindow().getDecorView(), "第3讲 现代诗歌欣赏");
		((android.view.View) title.getParent().getParent()).findViewById(com.belvoro.R.id.cbSelector).performClick();
		downloads.delete();
		assertNull(videos.get("500303"));
		assertFalse(new File(bean.getLocalPath()).exists());
	}

	@Test
	public void playRecordsReplayAndDelete() throws Exception {
		final Application app = Host.prepare();
		MediaHost.media();
		SsvideoPlayerActivity player = playCourse("5006");
		MediaHost.drag((SeekBar) player.findViewById(com.elnoren.video.R.id.video_sb_process_play), 3000);
		MediaHost.seconds(1);
		player.findViewById(com.elnoren.video.R.id.btnBack).performClick();

		FragmentActivity records = MediaHost.fragmentScreen(OpenCourseRecordFragment.class, null);
		MediaHost.waitText(10, records, "第1讲 唐宋词选讲");
		Host.screenshot(records, "j31-records");
		ListView list = (ListView) records.findViewById(com.belvoro.R.id.lvRecord);
		list.performItemClick(null, 0, 0);
		SsvideoPlayerActivity replay = Host.startNext(SsvideoPlayerActivity.class);
		assertEquals(String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, "5006"), replay.getIntent().getStringExtra("videoListUrl"));
		replay.finish();

		int before = list.getAdapter().getCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((OpenCourseRecordFragment) records.getSupportFragmentManager().getFragments().get(0)).delete();
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(before - 1, list.getAdapter().getCount());
		assertFalse(Host.texts(records).contains("唐宋词选讲"));
		assertTrue(SqliteVideoRecordDao.getInstance(app).fetchBySeriesId("5006").isEmpty());
	}

	@Test
	public void recommendCarouselShowsTheRecommendedCoursesAndPlaysOne() throws Exception {
		Host.prepare();
		// the carousel posts its pages to its view: the reply comes after the screen is up, as on a phone network
		MediaApi.listDelayMillis = 2000;
		final FragmentActivity screen = MediaHost.fragmentScreen(OpenCourseRecommendFragment.class, null);
		MediaHost.seconds(1);
		final OpenCourseRecommendFragment carousel = (OpenCourseRecommendFragment) screen.getSupportFragmentManager().getFragments().get(0);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return carousel.getPagerAdapter().getCount() == recommended();
			}
		});
		MediaHost.seconds(1);
		Host.screenshot(screen, "j31-recommend");
		assertNull(carousel.getChildFragmentManager().findFragmentByTag(com.gartetor.fragment.LoadStateFragment.LOAD_STATE_TAG));
		screen.findViewById(com.belvoro.R.id.btnPlay).performClick();
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		assertTrue(player.getIntent().getStringExtra("videoListUrl").contains("videoVo.jspx?dxid="));
	}

	/** The state text shown under a download's title. */
	static String stateOf(FragmentActivity manager, String title) {
		java.util.List<String> texts = Host.texts(manager);
		int i = texts.indexOf(title);
		return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
	}

	static int recommended() {
		int n = 0;
		for (String line : StubServer.data("media/opencourses.tsv").split("\n")) {
			if (!line.startsWith("#") && line.endsWith("\t1")) {
				n++;
			}
		}
		return n;
	}

	/** Opens a course's player the way the course lists do and lets it play. */
	static SsvideoPlayerActivity playCourse(String id) {
		com.elnoren.video.document.VideoSeriesInfo series = new com.elnoren.video.document.VideoSeriesInfo();
		series.setSerid(id);
		android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SsvideoPlayerActivity.class);
		intent.putExtra("SeriesInfo", series);
		intent.putExtra("videoType", 1);
		intent.putExtra("moduleId", 1);
		intent.putExtra("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, id));
		SsvideoPlayerActivity player = org.robolectric.Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup().get();
		MediaHost.playing(player);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return player;
	}
}
