/*
 * Covers choosing a library and logging in against the stub school server. It tests the library
 * list with pinyin search; the YuTu login screen with a wrong and then a right password; and the
 * first-login dialog that completes phone and email. It also tests the district table with nearby
 * libraries and city lists, pull-to-reload and the letter bar, dynamic SMS passwords on
 * LoginActivity, and a login deep link. Finally it covers LoginService's background login and its
 * checkNeedLogin checks. Tests seed SaveLoginInfo by saving values directly before the app starts,
 * and read StubServer.log to see which requests the app sent.
 */
package com.gartetor.school;

import static com.gartetor.school.SchoolTestSupport.dialogTexts;
import static com.gartetor.school.SchoolTestSupport.meTab;
import static com.gartetor.school.SchoolTestSupport.rows;
import static com.gartetor.school.SchoolTestSupport.startApp;
import static com.gartetor.school.SchoolTestSupport.tapInDialog;
import static com.gartetor.school.SchoolTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.LogoYuTuActivity;
import com.belvoro.zhangshangyutu.SelectLibActivity;
import com.belvoro.zhangshangyutu.YuTuLoginActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.document.CityInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import stub.SchoolApi;
import stub.StubServer;

/** Choose a library, log in (YuTu screen, complete-info dialog, dynamic password, LoginService). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryLoginJobsTest {

	/** The me tab's header, with no library chosen, opens the library list; search by pinyin, pick one, log in next. */
	@Test
	public void meTabHeaderChoosesALibrary() {
		Application app = Host.prepare();
		YuTuMainActivity main = startApp();
		meTab(main);
		// With no library chosen, the header shows the log-in prompt, and clicking it opens the
		// library list.
		assertTrue(Host.texts(main).contains("点击登录"));

		main.findViewById(R.id.ll_readerInfo).performClick();
		final SelectLibActivity select = Host.startNext(SelectLibActivity.class);
		// The library list loads in the background, and the hidden progress bar marks the load as
		// done.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return select.findViewById(R.id.pbSelectLibWait).getVisibility() == View.GONE;
			}
		});
		ListView list = (ListView) select.findViewById(R.id.lvSelectLib);
		// The keyword matches a name's pinyin initials, the name itself, or its full pinyin, as
		// the three checks show.
		type(select, R.id.etSelectLibKeyword, "slge");
		assertEquals(java.util.Arrays.asList("示例馆二"), rows(list));
		type(select, R.id.etSelectLibKeyword, "示例馆十");
		assertEquals(java.util.Arrays.asList("示例馆十", "示例馆十一"), rows(list));
		type(select, R.id.etSelectLibKeyword, "shiliguanyi");
		assertEquals(java.util.Arrays.asList("示例馆一"), rows(list));
		Host.screenshot(select, "school_select_lib");

		// Picking the first row saves that library's school id and area id before the login screen
		// opens.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(9694, SaveLoginInfo.getSchoolId(app));
		assertEquals(571, SaveLoginInfo.getAreaId(app));
		YuTuLoginActivity login = Host.startNext(YuTuLoginActivity.class);
		assertTrue(Host.texts(login).contains("登录"));
	}

	/** On the login screen a wrong password shows the server's text; the right one saves the profile and logs in. */
	@Test
	public void wrongThenRightPassword() {
		Application app = Host.prepare();
		// With a library already saved, the header goes straight to the login screen.
		SaveLoginInfo.saveSchoolId(app, 9694);
		SaveLoginInfo.saveAreaId(app, 571);
		YuTuMainActivity main = startApp();
		meTab(main);
		main.findViewById(R.id.ll_readerInfo).performClick();
		YuTuLoginActivity login = Host.startNext(YuTuLoginActivity.class);
		Host.screenshot(login, "school_yutu_login");

		type(login, R.id.etUsername, "reader01");
		type(login, R.id.etPassword, "pass00");
		login.findViewById(R.id.tvLogin).performClick();
		// A wrong password leaves the mode at UNLOGIN, hides the wait spinner and shows the
		// server's message in a dialog. That dialog is dismissed before the retry.
		Host.waitLoginDone(login);
		assertTrue(dialogTexts().contains("用户名或密码错误"));
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(app));
		assertEquals(View.GONE, login.findViewById(R.id.pbLoginWait).getVisibility());
		tapInDialog("确定");

		// The log size taken before the second attempt limits the requests read below to those
		// this login sent.
		int sent = StubServer.log.size();
		type(login, R.id.etPassword, "pass01");
		login.findViewById(R.id.tvLogin).performClick();
		Host.waitLoginDone(login);
		assertTrue(login.isFinishing());
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		assertEquals("reader01", SaveLoginInfo.getUsername(app));
		assertEquals("张明", SaveLoginInfo.getName(app));
		// The profile fields come from the stub's reply, and the uid is the school id and the
		// username joined by a hyphen.
		assertEquals(13800000001L, SaveLoginInfo.getPhoneNumber(app));
		assertEquals("9694-reader01", SaveLoginInfo.getUid(app));
		String encrypted = null;
		for (StubServer.Request r : SchoolTestSupport.requests(sent)) {
			if (r.path.equals("/apis/user/userLogin.jspx")) {
				encrypted = r.param("password");
			}
		}
		// The password parameter must not contain the plain text and must be at least 172
		// characters long, the Base64 length of one 1024-bit RSA block.
		assertTrue("RSA, not the plain password: " + encrypted, encrypted.trim().length() >= 172 && !encrypted.contains("pass01"));

		meTab(main);
		List<String> texts = Host.texts(main);
		assertTrue(texts.contains("reader01") && texts.contains("张明"));
		assertFalse(texts.contains("点击登录"));
		Host.screenshot(main, "school_me_logged_in");
	}

	/** Result 2 asks for phone and email in a dialog; the check code "sent by SMS" completes it and logs in again. */
	@Test
	public void firstLoginCompletesPhoneAndEmail() {
		Application app = Host.prepare();
		startApp();
		// For this account Host.login returns with the login screen still open and the
		// complete-info dialog shown.
		YuTuLoginActivity login = Host.login(9694, "newreader", "pass02");
		assertFalse(login.isFinishing());
		assertTrue(dialogTexts().contains("首次登录请补全手机号和邮箱"));

		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((android.widget.EditText) dialog.findViewById(R.id.info_phone)).setText("13900000002");
		// The stub keeps the check code for each phone number, and the test reads it back instead
		// of receiving an SMS.
		tapInDialog("获取验证码");
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return SchoolApi.checkCodeOf("13900000002") != null;
			}
		});
		// After a send, the dialog counts down before a resend is allowed.
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return dialogTexts().toString().contains("秒后可重发");
			}
		});
		((android.widget.EditText) dialog.findViewById(R.id.info_mail)).setText("newreader@example.com");
		((android.widget.EditText) dialog.findViewById(R.id.info_checkcode)).setText(SchoolApi.checkCodeOf("13900000002"));
		tapInDialog("提交");
		// Submitting sends the phone, the mail and the code and logs in again; the saved profile
		// then holds the new phone and email.
		Host.waitLoginDone(login);
		assertTrue(login.isFinishing());
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		assertEquals(13900000002L, SaveLoginInfo.getPhoneNumber(app));
		assertEquals("newreader@example.com", SaveLoginInfo.getEmail(app));
	}

	/** The district table (nearby libraries by location, provinces and cities), a city's list and its letter bar. */
	@Test
	public void districtTableNearbyAndCityList() {
		Application app = Host.prepare();
		startApp();
		// Nearby libraries are shown only while this static flag is on. finally resets it so that
		// later screens and tests see the default table.
		ApplicationConfig.isShowSchoolsNearBy = true;
		try {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
			// A fixed last known location is set for the network provider, so the screen has a
			// position to use when it asks for nearby libraries.
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(30.31);
			here.setLongitude(120.21);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
			final SchoolDistrictActivity district = Robolectric.buildActivity(SchoolDistrictActivity.class).setup().get();
			Host.waitFor(10, new Callable<Boolean>() {
				public Boolean call() {
					return Host.texts(district).contains("附近的学校");
				}
			});
			List<String> texts = rows((ListView) district.findViewById(R.id.lvSchoolDistrict));
			assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("附近的学校", "示例馆一", "示例馆十一", "浙江省", "雨图市", "湖滨市")));
			// This library appears only inside its city, not in the table built with the nearby
			// section.
			assertFalse(texts.contains("湖滨职业学院图书馆"));
			Host.screenshot(district, "school_district");
		} finally {
			ApplicationConfig.isShowSchoolsNearBy = false;
		}
		final SchoolDistrictActivity district = Robolectric.buildActivity(SchoolDistrictActivity.class).setup().get();
		ListView table = (ListView) district.findViewById(R.id.lvSchoolDistrict);
		// The table mixes province, city and library rows. Each row is built from the adapter, and
		// the one tagged with the CityInfo named 湖滨市 is clicked.
		for (int i = 0; i < table.getCount(); i++) {
			View row = table.getAdapter().getView(i, null, table);
			if (row.getTag() instanceof CityInfo && ((CityInfo) row.getTag()).getName().equals("湖滨市")) {
				table.performItemClick(row, i, i);
			}
		}
		final SelectSchoolActivity city = Host.startNext(SelectSchoolActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return city.findViewById(R.id.pbWait).getVisibility() == View.GONE;
			}
		});
		ListView list = (ListView) city.findViewById(R.id.lvSchool);
		// The city's libraries are ordered by the pinyin initial of each name, and the letter bar
		// holds one letter for each initial present.
		assertEquals(java.util.Arrays.asList("湖滨职业学院图书馆", "示例馆九", "示例馆十", "示例馆十一"), rows(list));
		assertEquals(java.util.Arrays.asList("h", "s"), Host.texts(city.findViewById(R.id.llLetters)));
		assertTrue(Host.texts(city).contains("湖滨市"));
		Host.screenshot(city, "school_city_list");

	}

	/** The letter bar of the library list scrolls to a letter; pulled down, the list loads the libraries again. */
	@Test
	public void letterBarAndPullToReload() {
		Host.prepare();
		startApp();
		// The screen is built directly, with KEY_IS_CUSTOMIZATION set, instead of being reached
		// through the district table.
		Intent intent = new Intent().putExtra(SelectSchoolActivity.KEY_IS_CUSTOMIZATION, true);
		final SelectSchoolActivity select = Robolectric.buildActivity(SelectSchoolActivity.class, intent).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) select.findViewById(R.id.lvSchool);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return select.findViewById(R.id.pbWait).getVisibility() == View.GONE;
			}
		});
		int count = list.getAdapter().getCount();
		int sent = StubServer.log.size();
		long t = SystemClock.uptimeMillis();
		// A touch down, a 690-pixel drag downward and a touch up at the top of the list make the
		// pull that starts a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 700, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 700, 0));
		assertTrue(list.isRefreshing());
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		boolean reloaded = false;
		for (StubServer.Request r : SchoolTestSupport.requests(sent)) {
			// The reload must request the area's libraries again, and the row count must be the
			// same afterwards.
			reloaded |= r.path.equals("/apis/unit/schools4Area.jspx");
		}
		assertTrue(reloaded);
		assertEquals(count, list.getAdapter().getCount());

		android.view.ViewGroup letters = (android.view.ViewGroup) select.findViewById(R.id.llLetters);
		assertEquals(java.util.Arrays.asList("h", "s"), Host.texts(letters));
		Host.screenshot(select, "school_all_libraries");
		// Touching the second letter, s, scrolls the list so that position 2 is first; touching h
		// then moves it back to position 1.
		letters.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.screenshot(select, "school_all_libraries_s");
		assertEquals(2, list.getFirstVisiblePosition());
		letters.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.screenshot(select, "school_all_libraries_h");
		assertEquals(1, list.getFirstVisiblePosition());
	}

	/** A library on dynamic passwords: search it, get the password "by SMS" on LoginActivity, log in. */
	@Test
	public void dynamicPasswordLogin() {
		Application app = Host.prepare();
		startApp();
		SchoolDistrictActivity district = Robolectric.buildActivity(SchoolDistrictActivity.class).setup().get();
		district.findViewById(R.id.tvSchoolDistrictSearch).performClick();
		final SelectSchoolActivity search = Host.startNext(SelectSchoolActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.pbWait).getVisibility() == View.GONE;
			}
		});
		// Only one library matches these initials, and it uses dynamic passwords, so picking it
		// opens LoginActivity.
		type(search, R.id.etKeyword, "hbzy");
		ListView list = (ListView) search.findViewById(R.id.lvSchool);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		LoginActivity login = Host.startNext(LoginActivity.class);
		assertTrue(Host.texts(login).containsAll(java.util.Arrays.asList("湖滨职业学院图书馆", "获取动态密码")));

		type(login, R.id.etAccount, "13800000005");
		login.findViewById(R.id.btnGetPassword).performClick();
		// The stub keeps the random password it issued for school 5002 and this phone number.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return SchoolApi.randomPasswordOf(5002, "13800000005") != null;
			}
		});
		final View button = login.findViewById(R.id.btnGetPassword);
		// After a send, the button is disabled and its text counts down.
		Host.waitFor(5, new Callable<Boolean>() {
			public Boolean call() {
				return !button.isEnabled() && ((android.widget.TextView) button).getText().toString().contains("秒后可重新获取");
			}
		});
		Host.screenshot(login, "school_dynamic_password");
		type(login, R.id.etPassword, SchoolApi.randomPasswordOf(5002, "13800000005"));
		login.findViewById(R.id.btnLogin).performClick();
		Host.waitLoginDone(login);
		assertTrue(login.isFinishing());
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		assertEquals("钱丽", SaveLoginInfo.getName(app));
		assertEquals(5002, SaveLoginInfo.getSchoolId(app));
	}

	/** A mobilelib login link opens LoginActivity when the saved library is no longer in the library list. */
	@Test
	public void loginLinkWithASavedLibraryNoLongerListed() {
		final Application app = Host.prepare();
		SaveLoginInfo.saveSchoolId(app, 9601);
		SaveLoginInfo.saveAreaId(app, 571);
		// The link arrives as an ACTION_VIEW intent with NEW_TASK, as if from outside the app. The
		// splash screen handles it, and its next start is the login screen.
		app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilelib://app/login?username=reader01"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		Host.startNext(LogoYuTuActivity.class);
		// This is the longest wait in these tests; it covers the splash screen's work before it
		// starts the next screen.
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		LoginActivity login = Host.startNext(LoginActivity.class);
		assertTrue(Host.texts(login).containsAll(java.util.Arrays.asList("登录", "掌上雨图")));
	}

	/** Saved account and no session yet: the main screen's LoginService logs in in the background. */
	@Test
	public void reLogsInInBackgroundAtStart() {
		final Application app = Host.prepare();
		// The account is saved but no session exists, so the main screen's LoginService logs in
		// with it, and the name comes from the stub's reply.
		SaveLoginInfo.saveUserInfo(app, "reader03", "pass03", 571, 4152, 13800000003L, "reader03@example.com");
		YuTuMainActivity main = startApp();
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return SaveLoginInfo.getMode(app) == SaveLoginInfo.LOGIN_ONLINE;
			}
		});
		assertEquals("王芳", SaveLoginInfo.getName(app));
		meTab(main);
		assertTrue(Host.texts(main).contains("王芳"));
	}

	/** LoginService's binder: checkNeedLogin by mode and its dialog's two targets; SaveLoginInfo's defaults drive them. */
	@Test
	public void checkNeedLoginFormsAndTargets() {
		Application app = Host.prepare();
		// Before anything is saved, SaveLoginInfo returns these defaults: UNLOGIN, school id -1,
		// user guest, and an empty password and version code.
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(app));
		assertEquals(-1, SaveLoginInfo.getSchoolId(app));
		assertEquals("guest", SaveLoginInfo.getUsername(app));
		assertEquals("", SaveLoginInfo.getPassword(app));
		assertEquals("", SaveLoginInfo.getVersionCode(app));
		YuTuMainActivity main = startApp();
		// A one-slot array lets the anonymous connection hand out the binder. The connection is
		// made as the looper runs, which is why idle is called before the binder is used.
		final LoginService.LoginServiceBinder[] binder = new LoginService.LoginServiceBinder[1];
		app.bindService(new Intent(app, LoginService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = (LoginService.LoginServiceBinder) service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Host.idle();

		// The dialogs are reset so that dialogTexts reads only the one checkNeedLogin shows.
		ShadowDialog.reset();
		// With no library saved, checkNeedLogin returns true, and its dialog's OK button opens the
		// library list.
		assertTrue(binder[0].checkNeedLogin(main));
		assertTrue(dialogTexts().contains(app.getString(R.string.please_login_msg)));
		tapInDialog("确定");
		Host.startNext(SelectLibActivity.class);

		SaveLoginInfo.saveSchoolId(app, 9694);
		// With a school saved, the OK button starts the login action for a result, using the
		// request code passed in.
		assertTrue(binder[0].checkNeedLogin(main, 992));
		tapInDialog("确定");
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(992, forResult.requestCode);
		assertEquals(ApplicationConfig.LoginAction, forResult.intent.getAction());

		// With a saved account in offline mode, the three-argument form returns false and logs in
		// in the background, which the listener hears as loginFinish.
		SaveLoginInfo.saveUserInfo(app, "reader01", "pass01", 571, 9694, -1L, "");
		SaveLoginInfo.saveMode(app, SaveLoginInfo.LOGIN_OFFLINE);
		final List<String> heard = new java.util.ArrayList<String>();
		binder[0].addLogoinStateListener(new LoginStateListenerImpl() {
			@Override
			public void loginFinish(int accountId) {
				heard.add("finish");
			}
		});
		ShadowDialog.reset();
		assertFalse(binder[0].checkNeedLogin(main, true, 5));
		Host.waitFor(15, new Callable<Boolean>() {
			public Boolean call() {
				return heard.contains("finish");
			}
		});
		assertEquals(SaveLoginInfo.LOGIN_ONLINE, SaveLoginInfo.getMode(app));
		// Once the mode is online, the check returns false again and shows no dialog at all.
		assertFalse(binder[0].checkNeedLogin(main, true, 5));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
