/*
 * Walks the e-book channel from a logged-in main screen. The library page opens the channel grid,
 * and the navigation link opens a two-level category list and then its book list. The search box
 * finds one book, whose detail page adds it to favourites, and the favourite then shows in the me
 * tab's store list. Screens are started one at a time from the application's queue of started
 * activities with Host.startNext, so each click must have queued the screen that is taken next.
 * The public static helpers are for reuse: skipStarted empties that queue, and waitStarted waits
 * for a start and then runs it.
 */
package com.gartetor.scholarship;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.SubscriptionActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.belvoro.zhangshangyutu.YuTuResourceChannelActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.CategoryActivity;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** The e-book channel, and the app's start and login that these jobs begin with. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScholarshipJobsTest {

	public static void skipStarted(Application app) {
		// getNextStartedActivity removes the head on each call, so the empty body loops until the
		// queue is empty, dropping every pending start.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	public static <T extends Activity> T waitStarted(final Application app, Class<T> cls) {
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// The intent is only peeked, so startNext can still take it.
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return Host.startNext(cls);
	}

	static void waitForItems(final ListView list, final int count) {
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				// The check asks for at least count rows, not exactly that many; the list counts
				// as ready once it has that many.
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
		// Runs pending main-looper work after the rows arrive and before the caller reads or
		// clicks them.
		Host.idle();
	}

	/** Library page → 电子书 (logged in) → hot books; category → books; search → detail → favourite, seen in the me tab. */
	@Test
	public void ebookChannel() {
		final Application app = Host.prepare();
		YuTuMainActivity main = Host.startApp();
		Host.login(9694, "reader01", "pass01");
		// The login may have queued screens. They are dropped so the next startNext takes the
		// library page.
		skipStarted(app);
		main.findViewById(com.belvoro.zhangshangyutu.R.id.tvHc).performClick();
		SubscriptionActivity library = Host.startNext(SubscriptionActivity.class);
		library.findViewById(com.belvoro.zhangshangyutu.R.id.rldianzishu).performClick();
		final YuTuResourceChannelActivity channel = Host.startNext(YuTuResourceChannelActivity.class);
		final GridView grid = (GridView) channel.findViewById(com.belvoro.zhangshangyutu.R.id.gvResource);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		// The grid shows the five resource entries returned by the stub.
		assertEquals(5, grid.getAdapter().getCount());
		Host.screenshot(channel, "scholar-channel");

		channel.findViewById(com.belvoro.zhangshangyutu.R.id.llNavigation).performClick();
		CategoryActivity top = Host.startNext(CategoryActivity.class);
		ListView list = (ListView) top.findViewById(R.id.lvScholarBooks);
		// The top category level has three entries. Clicking the first one opens a second
		// CategoryActivity for its subcategories.
		waitForItems(list, 3);
		shadowOf(list).performItemClick(0);
		CategoryActivity literature = Host.startNext(CategoryActivity.class);
		list = (ListView) literature.findViewById(R.id.lvScholarBooks);
		waitForItems(list, 2);
		// The texts show the back row, the parent category and its two subcategories, in that
		// order.
		assertEquals("[返回, 文学, 中国文学, 外国文学]", Host.texts(literature).toString());
		shadowOf(list).performItemClick(0);
		SearchBookActivity books = Host.startNext(SearchBookActivity.class);
		waitForItems((ListView) books.findViewById(R.id.lvScholarBooks), 4);
		Host.screenshot(books, "scholar-category-books");

		// The search starts from the channel screen again, which is still the activity object held
		// above.
		channel.findViewById(com.belvoro.zhangshangyutu.R.id.etSearch).performClick();
		SearchChannelActivity search = Host.startNext(SearchChannelActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("围城");
		search.findViewById(R.id.btnSearch).performClick();
		SearchBookActivity found = Host.startNext(SearchBookActivity.class);
		list = (ListView) found.findViewById(R.id.lvScholarBooks);
		waitForItems(list, 1);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		final BookDetailActivity detail = Host.startNext(BookDetailActivity.class);
		Host.waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(detail).contains("出版社：人民文学出版社");
			}
		});
		Host.screenshot(detail, "scholar-detail");
		detail.findViewById(R.id.btnScholarFavorite).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// The favourite is saved in the background, so the manager is polled for the
				// book's number before the button text is checked.
				return ScholarshipManager.getInstance().isInFavorite("000006852141");
			}
		});
		assertEquals("取消收藏", ((TextView) detail.findViewById(R.id.btnScholarFavorite)).getText().toString());

		// Switches the main screen to the me tab, whose store entry opens the favourites list.
		main.findViewById(com.belvoro.zhangshangyutu.R.id.rbPersonCenter).performClick();
		Host.idle();
		main.findViewById(com.belvoro.zhangshangyutu.R.id.tvMyStore).performClick();
		final RssFavoriteActivity favourites = Host.startNext(RssFavoriteActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(favourites).contains("围城");
			}
		});
		System.out.println("favourites: " + Host.texts(favourites));
	}
}
