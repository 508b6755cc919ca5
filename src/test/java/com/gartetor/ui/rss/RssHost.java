package com.gartetor.ui.rss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.R;
import com.belvoro.zhangshangyutu.SelectLibActivity;
import com.belvoro.zhangshangyutu.SubscriptionActivity;
import com.belvoro.zhangshangyutu.YuTuLoginActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.belvoro.zhangshangyutu.YuTuResourceChannelActivity;
import com.gartetor.document.NamedInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What the tests of the library page, newspapers and RSS share: the app's start, its login, waiting for texts. */
public class RssHost {

	/** Launcher → splash → library list loaded → the main screen (its first tab holds the home tiles). */
	public static YuTuMainActivity startApp() {
		Host.prepare();
		return Host.startApp();
	}

	/** From the main screen: a home tile's library page, its e-book row asks a guest to log in: logs in there. */
	public static void loginFromLibraryPage(YuTuMainActivity main, String library, String username, String password) {
		// tvHc opens the library page.
		main.findViewById(R.id.tvHc).performClick();
		SubscriptionActivity page = Host.startNext(SubscriptionActivity.class);
		// For a guest, the e-book row brings up the login dialog.
		page.findViewById(R.id.rldianzishu).performClick();
		Host.idle();
		loginWhenAsked(page, library, username, password);
		// After the login, the e-book row's channel page starts; the library page is then
		// finished.
		Host.startNext(YuTuResourceChannelActivity.class);
		page.finish();
	}

	/** Answers "yes" to the app's "please log in" dialog. */
	public static void acceptLoginDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails at once instead of clicking in a dialog that was closed or never shown.
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no login dialog");
		}
		dialog.findViewById(R.id.btnOk).performClick();
		Host.idle();
	}

	/**
	 * Answers the app's "please log in" prompt of an activity: picks the library when none is chosen yet, logs in,
	 * and hands the login's result back to the asking activity (the library list forwards it, as on Android).
	 */
	public static void loginWhenAsked(Activity asking, String library, String username, String password) {
		acceptLoginDialog();
		// Peeked, so the request stays queued for startNext below. The request code comes from the
		// asking activity's own queue.
		Intent request = shadowOf(app()).peekNextStartedActivity();
		int requestCode = shadowOf(asking).getNextStartedActivityForResult().requestCode;
		// An implicit request (the library list is started by action) is resolved through the
		// package manager to its class.
		String target = request.getComponent() != null ? request.getComponent().getClassName()
				: app().getPackageManager().resolveActivity(request, 0).activityInfo.name;
		if (SelectLibActivity.class.getName().equals(target)) {
			final SelectLibActivity select = Host.startNext(SelectLibActivity.class);
			final ListView libs = (ListView) select.findViewById(R.id.lvSelectLib);
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return libs.getAdapter().getCount() > 0;
				}
			});
			System.out.println("libraries: " + Host.texts(select));
			// When no library has that name, nothing is clicked and no error is raised here.
			for (int i = 0; i < libs.getAdapter().getCount(); i++) {
				if (library.equals(((NamedInfo) libs.getAdapter().getItem(i)).getName())) {
					libs.performItemClick(null, i, i);
					break;
				}
			}
		}
		YuTuLoginActivity login = Host.login(username, password);
		// The result goes back with the request code the asking activity used, so its
		// onActivityResult sees the login.
		returnResult(login, asking, requestCode);
	}

	/** Hands the result of a finished activity to the one that started it for that request code, as Android does. */
	public static void returnResult(Activity finished, Activity to, int requestCode) {
		shadowOf(to).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		Host.idle();
	}

	/** Lets the background tasks of a screen run for a while. */
	public static void settle(int millis) {
		// Wall-clock time, not the looper's, since background threads run in real time. It polls
		// every 50 ms and runs the main looper in between; a millis of 0 or less returns at once.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption ends the wait with an unchecked exception instead of being
				// swallowed.
				throw new RuntimeException(e);
			}
			Host.idle();
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
