package com.gartetor.school;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.YuTuLoginActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.dao.SqliteSchoolsDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubServer;

/** What the tests of libraries, login and the me tab do the way a user does: start the app, tap, type, read. */
class SchoolTestSupport {

	/** The launcher starts the splash, which loads the libraries and opens the main screen. */
	static YuTuMainActivity startApp() {
		return Host.startApp();
	}

	/** Taps the "me" tab of the main screen. */
	static void meTab(YuTuMainActivity main) {
		main.findViewById(R.id.rbMain).performClick();
		Host.idle();
		main.findViewById(R.id.rbPersonCenter).performClick();
		Host.idle();
	}

	/** Logs in on the YuTu login screen, started by its action as the app starts it; waits for the result. */
	static YuTuLoginActivity login(int schoolId, String username, String password) {
		Application app = RuntimeEnvironment.getApplication();
		SaveLoginInfo.saveSchoolId(app, schoolId);
		SaveLoginInfo.saveAreaId(app, SqliteSchoolsDao.getInstance(app).get(schoolId).getAreaId());
		app.startActivity(new Intent(ApplicationConfig.LoginAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		YuTuLoginActivity login = Host.startNext(YuTuLoginActivity.class);
		type(login, R.id.etUsername, username);
		type(login, R.id.etPassword, password);
		login.findViewById(R.id.tvLogin).performClick();
		waitLoginDone(login);
		return login;
	}

	/** Waits until the login screen closes or shows an error dialog. */
	static void waitLoginDone(final Activity login) {
		final Dialog before = ShadowDialog.getLatestDialog();
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** What the stand-in server was asked since the given count of requests. */
	static List<StubServer.Request> requests(int from) {
		synchronized (StubServer.log) {
			return new ArrayList<StubServer.Request>(StubServer.log.subList(from, StubServer.log.size()));
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The texts of the dialog shown last. */
	static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
		return texts(dialog.getWindow().getDecorView());
	}

	/** Taps the button with this text in the dialog shown last. */
	static void tapInDialog(String text) {
		View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("button " + text, button != null);
		button.performClick();
		Host.idle();
	}

	/** The texts of every row of a list, as its adapter draws them (not only the rows on screen). */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null) {
				collect(row, texts);
			}
		}
		return texts;
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
