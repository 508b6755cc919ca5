package com.gartetor.school;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.YuTuMainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** What the tests of libraries, login and the me tab do the way a user does: start the app, tap, type, read. */
class SchoolTestSupport {

	/** The launcher starts the splash, which loads the libraries and opens the main screen. */
	static YuTuMainActivity startApp() {
		return Host.startApp();
	}

	/** Taps the "me" tab of the main screen. */
	static void meTab(YuTuMainActivity main) {
		// Tapping another tab first makes the me tab load again even when it is already selected;
		// each idle lets one switch finish.
		main.findViewById(R.id.rbMain).performClick();
		Host.idle();
		main.findViewById(R.id.rbPersonCenter).performClick();
		Host.idle();
	}

	/** What the stand-in server was asked since the given count of requests. */
	static List<StubServer.Request> requests(int from) {
		// The log is locked while it is copied, because it is appended to while tests run; the
		// copy can be iterated without the lock.
		synchronized (StubServer.log) {
			// from must lie between 0 and the log size, or subList throws.
			return new ArrayList<StubServer.Request>(StubServer.log.subList(from, StubServer.log.size()));
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The texts of the dialog shown last. */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when no dialog was shown or the last one has been dismissed.
		assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
		return Host.texts(dialog.getWindow().getDecorView());
	}

	/** Taps the button with this text in the dialog shown last. */
	static void tapInDialog(String text) {
		View button = Host.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("button " + text, button != null);
		button.performClick();
		Host.idle();
	}

	/** The texts of every row of a list, as its adapter draws them (not only the rows on screen). */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position; rows it
			// returns as null are skipped.
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				texts.addAll(Host.texts(row));
			}
		}
		return texts;
	}
}
