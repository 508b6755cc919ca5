/*
 * Tests the open-course play records and the recommendation carousel under Robolectric, with
 * MediaHost running the video player and fragment screens. playCourse starts the player with the
 * extras a course list puts on its intent. The records test plays a course, leaves the player,
 * then replays and deletes the record, and checks the list, the screen text and
 * SqliteVideoRecordDao. The carousel test delays the stub's list reply and takes the expected page
 * count from the stub's TSV data through recommended().
 */
package com.gartetor.fragment.opencourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.elnoren.video.MediaHost;
import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.WebInterfaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stub.MediaApi;
import stub.StubServer;

/** The rules the open courses rest on: play records, recommendations. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenCourseRulesTest {

	@Test
	public void playRecordsReplayAndDelete() throws Exception {
		final Application app = Host.prepare();
		MediaHost.media();
		SsvideoPlayerActivity player = playCourse("5006");
		// Drags the seek bar and lets a second of playback pass before backing out, so the course
		// shows up on the records screen.
		MediaHost.drag((SeekBar) player.findViewById(com.elnoren.video.R.id.video_sb_process_play), 3000);
		MediaHost.seconds(1);
		player.findViewById(com.elnoren.video.R.id.btnBack).performClick();

		FragmentActivity records = MediaHost.fragmentScreen(OpenCourseRecordFragment.class, null);
		Host.waitText(10, records, "第1讲 唐宋词选讲");
		Host.screenshot(records, "course-records");
		ListView list = (ListView) records.findViewById(com.belvoro.R.id.lvRecord);
		// Tapping the first record starts the player again with the detail URL built from the same
		// series id.
		list.performItemClick(null, 0, 0);
		SsvideoPlayerActivity replay = Host.startNext(SsvideoPlayerActivity.class);
		assertEquals(String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, "5006"), replay.getIntent().getStringExtra("videoListUrl"));
		replay.finish();

		int before = list.getAdapter().getCount();
		// The long click selects the first record; delete() on the screen's first fragment then
		// raises the confirmation dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((OpenCourseRecordFragment) records.getSupportFragmentManager().getFragments().get(0)).delete();
		AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// After confirming, the record must be gone from the adapter, from the screen text and
		// from the database for series 5006.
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
				// The pager's page count must equal the number of recommended rows in the stub
				// data, so the expected number follows the data file.
				return carousel.getPagerAdapter().getCount() == recommended();
			}
		});
		MediaHost.seconds(1);
		Host.screenshot(screen, "course-recommend");
		// Once the pages are up, no load-state fragment is left in the carousel.
		assertNull(carousel.getChildFragmentManager().findFragmentByTag(com.gartetor.fragment.LoadStateFragment.LOAD_STATE_TAG));
		screen.findViewById(com.belvoro.R.id.btnPlay).performClick();
		SsvideoPlayerActivity player = Host.startNext(SsvideoPlayerActivity.class);
		// The play button opens the player on a videoVo.jspx URL that carries a dxid parameter.
		assertTrue(player.getIntent().getStringExtra("videoListUrl").contains("videoVo.jspx?dxid="));
	}

	static int recommended() {
		int n = 0;
		// Counts non-comment lines whose last field is 1: a line ending "\t1" counts, while lines
		// starting with "#" or ending "\t0" do not.
		for (String line : StubServer.data("media/opencourses.tsv").split("\n")) {
			if (!line.startsWith("#") && line.endsWith("\t1")) {
				n++;
			}
		}
		return n;
	}

	/** Opens a course's player the way the course lists do and lets it play. */
	static SsvideoPlayerActivity playCourse(String id) {
		// Only the series id is set on the series info; videoType, moduleId and the detail-list
		// URL go on the intent as extras.
		com.elnoren.video.document.VideoSeriesInfo series = new com.elnoren.video.document.VideoSeriesInfo();
		series.setSerid(id);
		android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SsvideoPlayerActivity.class);
		intent.putExtra("SeriesInfo", series);
		intent.putExtra("videoType", 1);
		intent.putExtra("moduleId", 1);
		intent.putExtra("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, id));
		SsvideoPlayerActivity player = org.robolectric.Robolectric.buildActivity(SsvideoPlayerActivity.class, intent).setup().get();
		MediaHost.playing(player);
		// Running the main looper's pending tasks lets playback start before the player is
		// returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return player;
	}
}
