/*
 * Checks the search screens that keep a keyword history per channel in a SQLite DAO. Keywords are
 * typed into etSearch and sent with btnSearch, and each channel then starts its own result screen
 * or returns a result. After each step the test compares the history list on screen and the stored
 * rows with their counts. The DAO instances are singletons that live across tests, so every test
 * first empties them.
 */
package com.gartetor.scholarship.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvoro.zhangshangyutu.ContentSearchActivity;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.cloud.search.CloudSearchActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.dao.SqliteSearchHistoryDao;
import com.gartetor.scholarship.document.SearchHistory;
import com.gartetor.ui.SpeechActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** ContentSearchActivity's channels, the search history kept per channel (delete one, clear all), voice input. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchHistoryJobsTest {

	private static ContentSearchActivity open(int channel) {
		Intent intent = new Intent(Host.prepare(), ContentSearchActivity.class).putExtra("channel", channel);
		// setup() takes the activity through create, start and resume, so the history list is
		// filled before the test reads it.
		return Robolectric.buildActivity(ContentSearchActivity.class, intent).setup().get();
	}

	/**
	 * Returns the same activity, so a search can be chained into history().
	 */
	private static <T extends Activity> T search(T a, String keyword) {
		((EditText) a.findViewById(R.id.etSearch)).setText(keyword);
		a.findViewById(R.id.btnSearch).performClick();
		Host.idle();
		return a;
	}

	private static List<String> history(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lvSearchHistory);
		List<String> words = new ArrayList<String>();
		// A hidden list reads as empty, which is how a cleared history shows.
		for (int i = 0; lv.isShown() && i < lv.getAdapter().getCount(); i++) {
			words.add(((SearchHistory) lv.getAdapter().getItem(i)).getKeyword());
		}
		return words;
	}

	/** The stored history of a channel, as keyword×count. */
	private static List<String> stored(int channel) {
		List<String> words = new ArrayList<String>();
		for (SearchHistory h : SqliteSearchHistoryDao.getInstance(Host.prepare()).get(channel)) {
			words.add(h.getKeyword() + "×" + h.getCount());
		}
		return words;
	}

	/** The DAO is a singleton that outlives one test: start each with no history. */
	private static Application clean() {
		Application app = Host.prepare();
		SqliteSearchHistoryDao.getInstance(app).delete();
		return app;
	}

	/** Audio search (channel 10) from the history, voice input, delete one, clear all; channels 8 and 9 search. */
	@Test
	public void searchWithHistoryInEachChannel() {
		Application app = clean();
		search(open(10), "三国");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.gartetor.ui.AudioSearchResultActivity", started.getComponent().getClassName());
		// The keyword travels percent-encoded as UTF-8, not as plain text.
		assertEquals("%E4%B8%89%E5%9B%BD", started.getStringExtra("keyWord"));

		ContentSearchActivity audio = open(10);
		audio.findViewById(R.id.ivSpeak).performClick();
		Intent speech = shadowOf(app).getNextStartedActivity();
		SpeechActivity device = Robolectric.buildActivity(SpeechActivity.class, speech).setup().get();
		((EditText) device.findViewById(com.belvoro.R.id.etSpeechText)).setText("水浒传");
		device.findViewById(com.belvoro.R.id.btnSpeechDone).performClick();
		// The speech screen's result is handed back to the search screen by hand, as the system
		// would do on return, and it fills the search box.
		shadowOf(audio).receiveResult(speech, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
		assertEquals("水浒传", ((EditText) audio.findViewById(R.id.etSearch)).getText().toString());
		audio.findViewById(R.id.btnSearch).performClick();
		// Newest first, each word searched once.
		assertEquals("[水浒传×1, 三国×1]", stored(10).toString());

		audio = open(10);
		assertEquals("[水浒传, 三国]", history(audio).toString());
		Host.screenshot(audio, "search-history");
		ListView lv = (ListView) audio.findViewById(R.id.lvSearchHistory);
		// The delete button sits inside the row view, so the row at position 1 is built from the
		// adapter and its button clicked.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.img_delete).performClick();
		assertEquals("[水浒传]", history(audio).toString());
		audio.findViewById(R.id.btnClearHistory).performClick();
		// Clearing hides the whole history block and empties the stored rows.
		assertEquals(View.GONE, audio.findViewById(R.id.llSearchHistory).getVisibility());
		assertEquals("[]", stored(10).toString());

		OpdsLibraryInfo lib = new OpdsLibraryInfo();
		lib.setMainUrl("http://opds.library.example/");
		lib.setSearchUrl("http://opds.library.example/search?q=%s");
		ContentSearchActivity books = Robolectric.buildActivity(ContentSearchActivity.class,
				new Intent(app, ContentSearchActivity.class).putExtra("channel", 8).putExtra("lib", lib)).setup().get();
		search(books, "围城");
		// Channel 8 returns a result instead of starting a screen: the library's search URL with
		// %s replaced by the encoded keyword.
		assertEquals("http://opds.library.example/search?q=%E5%9B%B4%E5%9F%8E", shadowOf(books).getResultIntent().getStringExtra("searchPath"));

		search(open(9), "重庆");
		started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.gartetor.ui.contentcenter.NPCommonListFragmentActivity", started.getComponent().getClassName());

		assertEquals("[围城×1]", stored(8).toString());
	}

	/** A new word shows at once in the open screen's history; the cloud search, recreated, shows its channel's history. */
	@Test
	public void historyShowsANewWordAtOnceAndKeepsItsChannelWhenRecreated() {
		Application app = clean();
		assertEquals("[三国]", history(search(open(10), "三国")).toString());

		// The cloud search keeps its history in a separate DAO class, which is emptied here on its
		// own.
		com.gartetor.cloud.dao.SqliteSearchHistoryDao.getInstance(app).delete();
		Intent cloud = new Intent(app, CloudSearchActivity.class).putExtra("channel", 2);
		CloudSearchActivity files = search(Robolectric.buildActivity(CloudSearchActivity.class, cloud).setup().get(), "西游");
		assertEquals("[西游]", history(files).toString());
		// recreate() rebuilds the activity from the same intent, and it still shows channel 2's
		// history.
		assertEquals("[西游]", history(Robolectric.buildActivity(CloudSearchActivity.class, cloud).setup().recreate().get()).toString());
	}

	/** A word searched again in one channel leaves the same word in another channel's history alone. */
	@Test
	public void aWordSearchedInTwoChannelsStaysInEach() {
		clean();
		search(open(10), "三国");
		search(open(9), "三国");
		search(open(10), "三国");
		assertEquals("[三国]", history(open(9)).toString());
		assertEquals("[三国]", history(open(10)).toString());
		// Searching the same word again in channel 10 raised only that channel's count, to 2.
		assertEquals("[三国×2]", stored(10).toString());
	}
}
