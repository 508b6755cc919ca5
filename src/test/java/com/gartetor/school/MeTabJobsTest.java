/*
 * Robolectric tests that drive the me tab of the main screen by clicking views and typing text,
 * the way a user does. They cover login info and logout, changing the avatar, scan history,
 * feedback, favourites and about, clearing the cache, and borrowing information. Each test calls
 * Host.prepare and startApp, then opens screens by clicking and takes the next started activity
 * from Host.startNext. Background work is awaited by polling a condition through Host.waitFor with
 * a limit of 10. Results passed between activities are handed over by hand through Robolectric's
 * ShadowActivity. The tests share saved login state, read through SaveLoginInfo, and the request
 * log StubServer.log.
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

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.PersonCenterFragment;
import com.belvoro.zhangshangyutu.SelectLibActivity;
import com.belvoro.zhangshangyutu.YuTuLoginActivity;
import com.belvoro.zhangshangyutu.YuTuMainActivity;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.resource.ResourceManager;
import com.gartetor.ui.BorrowingInformationLoading;
import com.gartetor.ui.BorrowingInformationWebViewer;
import com.gartetor.ui.MainHandler;
import com.gartetor.ui.PersonalCenter;
import com.gartetor.ui.settings.AboutBelvoroActivity;
import com.gartetor.ui.settings.ClearCacheService;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.ImagePreviewActivity;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubServer;

/** The me tab and its entries, borrowing information. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabJobsTest {

	/** The header opens the login info with the user's details; log out; the header then leads to another library. */
	@Test
	public void loginInfoLogoutAndAnotherLibrary() throws Exception {
		// The Application returned here is later used to read the saved login state through
		// SaveLoginInfo.
		final Application app = Host.prepare();
		YuTuMainActivity main = startApp();
		Host.login(9694, "reader01", "pass01");
		meTab(main);
		// While logged in, the header click opens LoginInfoActivity; after logout the same click
		// opens YuTuLoginActivity instead.
		main.findViewById(R.id.ll_readerInfo).performClick();
		LoginInfoActivity info = Host.startNext(LoginInfoActivity.class);
		assertTrue(Host.texts(info).containsAll(Arrays.asList("reader01", "张明", "雨图市第一中学", "示例馆一", "13800000001", "reader01@example.com", "退出登录")));

		// Logout finishes the info screen and resets the saved state to mode UNLOGIN with username
		// "guest", as the next two assertions check.
		info.findViewById(R.id.btnLoginInfoLogout).performClick();
		assertTrue(info.isFinishing());
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(app));
		assertEquals("guest", SaveLoginInfo.getUsername(app));
		// meTab clicks rbMain and then rbPersonCenter, so the tab is left and shown again and its
		// header reflects the logged-out state.
		meTab(main);
		assertTrue(Host.texts(main).contains("点击登录"));

		main.findViewById(R.id.ll_readerInfo).performClick();
		YuTuLoginActivity loginScreen = Host.startNext(YuTuLoginActivity.class);
		// Back from the login screen leads to the library picker, not to the main screen.
		loginScreen.findViewById(R.id.llBack).performClick();
		final SelectLibActivity select = Host.startNext(SelectLibActivity.class);
		// The keyword is typed only after pbSelectLibWait is GONE, which is when the library list
		// has loaded.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return select.findViewById(R.id.pbSelectLibWait).getVisibility() == View.GONE;
			}
		});
		type(select, R.id.etSelectLibKeyword, "示例馆二");
		ListView list = (ListView) select.findViewById(R.id.lvSelectLib);
		// A fresh view of row 0 of the filtered list is passed with position 0, so the first match
		// is picked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		YuTuLoginActivity second = Host.startNext(YuTuLoginActivity.class);
		type(second, R.id.etUsername, "reader02");
		type(second, R.id.etPassword, "pass02");
		second.findViewById(R.id.tvLogin).performClick();
		// The second login is waited for before checking that the saved school id is now 7313.
		Host.waitLoginDone(second);
		assertEquals(7313, SaveLoginInfo.getSchoolId(app));
		meTab(main);
		assertTrue(Host.texts(main).contains("李华"));
	}

	/** On the login info the avatar is changed: pick a picture, preview, upload; the me tab shows it. */
	@Test
	public void avatarChange() throws Exception {
		final Application app = Host.prepare();
		YuTuMainActivity main = startApp();
		Host.login(9694, "reader01", "pass01");
		meTab(main);
		main.findViewById(R.id.ll_readerInfo).performClick();
		final LoginInfoActivity details = Host.startNext(LoginInfoActivity.class);
		// A 40 by 40 PNG built in memory stands for the picked picture; its width of 40 is checked
		// on the me tab avatar at the end.
		final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The supplier returns a new stream over the same bytes on each call, so the picked URI
		// can be opened more than once.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, new java.util.function.Supplier<java.io.InputStream>() {
			public java.io.InputStream get() {
				return new java.io.ByteArrayInputStream(png.toByteArray());
			}
		});
		details.findViewById(R.id.ivLoginInfoAvatar).performClick();
		// The avatar click starts an ACTION_GET_CONTENT request; the application shadow shows its
		// action, and the activity shadow returns the request that has to be answered.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(app).getNextStartedActivity().getAction());
		ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
		// Answering with RESULT_OK and the picked URI makes the details screen open
		// ImagePreviewActivity.
		shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ImagePreviewActivity preview = Host.startNext(ImagePreviewActivity.class);
		preview.findViewById(R.id.btnSubmit).performClick();
		// The preview's result code and intent, set when btnSubmit was pressed, are handed back to
		// the details screen as the answer to its second request.
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// pbLoginInfoAvatar going GONE marks the end of the upload.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return details.findViewById(R.id.pbLoginInfoAvatar).getVisibility() == View.GONE;
			}
		});
		assertTrue(new File(SaveLoginInfo.getAvatarPathUTF8Encode(app)).exists());
		// The saved avatar URL ends with a path built from the school id and the username,
		// 9694-reader01.jpg here.
		assertTrue(SaveLoginInfo.getAvatarUrl(app).endsWith("/apis/user/headpic/9694-reader01.jpg"));
		Host.screenshot(details, "school_login_info");
		meTab(main);
		android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) main.findViewById(R.id.mIvAvatar)).getDrawable();
		assertEquals(40, ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap().getWidth());
	}

	/** Scan history needs a login; it lists the user's records, edits, deletes one, then the last. */
	@Test
	public void scanHistoryEditAndDelete() {
		Application app = Host.prepare();
		YuTuMainActivity main = startApp();
		meTab(main);
		// With no login, the scan history entry shows a dialog with please_login_msg; confirming
		// leads to SelectLibActivity.
		main.findViewById(R.id.tvScanhistory).performClick();
		assertTrue(dialogTexts().contains(app.getString(R.string.please_login_msg)));
		tapInDialog("确定");
		Host.startNext(SelectLibActivity.class);

		Host.login(9694, "zhao@yutu.example", "pass04");
		// The records DAO is opened for the saved username after login, so the two inserted books
		// are the ones the history screen then lists.
		SqliteScannedRecordsDao records = SqliteScannedRecordsDao.getInstance(app, SaveLoginInfo.getUsername(app));
		records.insertOrUpdate(book("13700001", "雨图地方志", "9787500000011"));
		records.insertOrUpdate(book("13700002", "江南藏书楼", "9787500000028"));
		meTab(main);
		main.findViewById(R.id.tvScanhistory).performClick();
		final ScannedRecordsActivity history = Host.startNext(ScannedRecordsActivity.class);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return history.findViewById(R.id.pbWait).getVisibility() == View.GONE;
			}
		});
		ListView list = (ListView) history.findViewById(R.id.lvContent);
		assertTrue(rows(list).containsAll(Arrays.asList("雨图地方志", "江南藏书楼")));
		assertTrue(Host.texts(history).contains("共2条扫描记录"));

		View first = list.getAdapter().getView(0, null, list);
		// A long click on the first row puts the list in edit mode, which shows "完成" and "删除".
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		Host.screenshot(history, "school_scan_history_edit");
		assertTrue(Host.texts(history).containsAll(Arrays.asList("完成", "删除")));
		// The title is read from the same row view that was long-clicked, so the test knows which
		// record should disappear.
		String deleted = ((TextView) first.findViewById(R.id.tvTitle)).getText().toString();
		// btnRight2 removes the long-clicked record: the count text goes from 2 to 1 and the DAO
		// count from 2 to 1.
		history.findViewById(R.id.btnRight2).performClick();
		waitCount(history, "共1条扫描记录");
		assertEquals(1, records.getCount());
		assertFalse(rows(list).contains(deleted));

		// The one remaining row is removed the same way; the empty view view_no_content then shows
		// and the DAO count is 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		history.findViewById(R.id.btnRight2).performClick();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return history.findViewById(R.id.view_no_content).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, records.getCount());
		assertTrue(Host.texts(history).contains("没有扫描记录"));
	}

	/**
	 * Builds a record with the given ssnum, title and isbn and fixed other fields; dxid is "0000"
	 * followed by ssnum, so "13700001" gives "000013700001".
	 */
	private static SearchResultInfo book(String ssnum, String title, String isbn) {
		SearchResultInfo info = new SearchResultInfo();
		info.setSsnum(ssnum);
		info.setTitle(title);
		info.setIsbn(isbn);
		info.setAuthor("雨图编委会");
		info.setDxid("0000" + ssnum);
		info.setCoverUrl("");
		info.setPublisher("雨图出版社");
		info.setYear("2014");
		info.setIntroduce("");
		return info;
	}

	/**
	 * Polls until one of the activity's texts equals the given text exactly.
	 */
	private static void waitCount(final Activity activity, final String text) {
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(activity).contains(text);
			}
		});
	}

	/** Feedback: send a text, see it listed; opened again, the library's reply is listed and marked read. */
	@Test
	public void feedbackSendAndReplies() {
		// No login is made here; feedback is sent as the guest user.
		Host.prepare();
		YuTuMainActivity main = startApp();
		meTab(main);
		main.findViewById(R.id.tvfeedback).performClick();
		final FeedbackActivity feedback = Host.startNext(FeedbackActivity.class);
		type(feedback, R.id.etFeedbackContent, "希望增加地方文献");
		feedback.findViewById(R.id.btnFeedbackSend).performClick();
		// After sending, the list is polled until a row shows the sent text; a row with "我" is
		// also expected.
		final ListView list = (ListView) feedback.findViewById(R.id.lvFeedback);
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains("希望增加地方文献");
			}
		});
		assertTrue(rows(list).contains("我"));

		// The size of the request log after the first send; asserting it is above zero at the end
		// checks that at least one request reached the server.
		int sent = StubServer.log.size();
		meTab(main);
		main.findViewById(R.id.tvfeedback).performClick();
		final FeedbackActivity again = Host.startNext(FeedbackActivity.class);
		final ListView replies = (ListView) again.findViewById(R.id.lvFeedback);
		// Opening feedback again loads the library's reply, which is shown as a row "图书馆回复" with
		// the reply text.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return rows(replies).contains("图书馆回复");
			}
		});
		assertTrue(rows(replies).contains("您的意见已收到，我们会尽快处理：希望增加地方文献"));
		// requests(0) copies the whole log under its lock; a request to /apis/feedback/mark.jspx
		// is how marking the reply as read is checked.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				for (StubServer.Request r : SchoolTestSupport.requests(0)) {
					if (r.path.equals("/apis/feedback/mark.jspx")) {
						return true;
					}
				}
				return false;
			}
		});
		Host.screenshot(again, "school_feedback");
		assertTrue(sent > 0);
	}

	/** Favourites (local list), about (app name and version). */
	@Test
	public void favouritesAndAbout() {
		Host.prepare();
		YuTuMainActivity main = startApp();
		meTab(main);
		main.findViewById(R.id.tvMyStore).performClick();
		RssFavoriteActivity favourites = Host.startNext(RssFavoriteActivity.class);
		assertTrue(Host.texts(favourites).contains("我的收藏"));
		// The about entry is clicked on the main screen while favourites is still open;
		// Host.startNext then returns the about screen.
		main.findViewById(R.id.tvAboutUs).performClick();
		AboutBelvoroActivity about = Host.startNext(AboutBelvoroActivity.class);
		List<String> texts = Host.texts(about);
		// Passing the texts as the message shows all of them if this fails; it needs an exact
		// "掌上雨图" text and "版本 " somewhere in the joined list.
		assertTrue(texts.toString(), texts.contains("掌上雨图") && texts.toString().contains("版本 "));
		Host.screenshot(about, "school_about");
	}

	/** Clear cache: the service measures the cache, the me tab's entry clears it with progress, then says done. */
	@Test
	public void clearCacheSizeProgressDone() throws Exception {
		Application app = Host.prepare();
		YuTuMainActivity main = startApp();
		meTab(main);
		// The listener set below records each service event in events and also forwards it to this
		// fragment, so the me tab's views change while the test can check the order of events.
		final PersonCenterFragment fragment = (PersonCenterFragment) main.getSupportFragmentManager().findFragmentByTag("personcenter");
		final List<Object> events = new ArrayList<Object>();
		// A one-element array lets the anonymous ServiceConnection store the binder.
		final ClearCacheService.ClearCacheBinder[] binder = new ClearCacheService.ClearCacheBinder[1];
		app.bindService(new Intent(app, ClearCacheService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = (ClearCacheService.ClearCacheBinder) service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Idling lets the binding finish, so binder[0] is set before setClearCacheListener is
		// called.
		Host.idle();
		binder[0].setClearCacheListener(new ClearCacheService.ClearCacheListener() {
			public void onCalcCacheNotFinished() {
				events.add("not finished");
				fragment.onCalcCacheNotFinished();
			}

			public void onCalcCacheFinished(long size) {
				events.add(size);
				fragment.onCalcCacheFinished(size);
			}

			public void onClearCacheStart() {
				events.add("start");
				fragment.onClearCacheStart();
			}

			public void onClearCacheFinished() {
				events.add("done");
				fragment.onClearCacheFinished();
			}

			public void onClearCacheProgress(int progress) {
				events.add("progress " + progress);
				fragment.onClearCacheProgress(progress);
			}
		});
		// The size before is measured first, so existing cache content does not matter; the three
		// files add 1000, 2000 and 3000 bytes, 6000 in all.
		long before = cacheSize(binder[0], events);
		File images = ResourceManager.getInstance().getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
		images.mkdirs();
		// Two files go into the image resource directory and one into the app cache directory, so
		// both count toward the measured size.
		File[] files = { new File(images, "cover1.jpg"), new File(images, "cover2.jpg"), new File(app.getCacheDir(), "page.html") };
		for (int i = 0; i < files.length; i++) {
			FileOutputStream out = new FileOutputStream(files[i]);
			out.write(new byte[1000 * (i + 1)]);
			out.close();
		}
		assertEquals(6000, cacheSize(binder[0], events) - before);

		final TextView progress = (TextView) main.findViewById(R.id.tvClearCacheProgress);
		// Cleared so that events holds only what the clear sends.
		events.clear();
		main.findViewById(R.id.tvCacheClear).performClick();
		// The progress text is checked right after the click, before waiting for the clear to
		// finish.
		assertEquals("正在清除缓存…", progress.getText().toString());
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("done");
			}
		});
		assertEquals("缓存已清除", progress.getText().toString());
		// Events must be "start", then progress entries, then "done"; subList(1, size - 1) skips
		// the first and last, so every event in between must parse as progress. Example: start,
		// progress 40, progress 100, done passes.
		assertEquals("start", events.get(0));
		int last = -1;
		for (Object event : events.subList(1, events.size() - 1)) {
			int value = Integer.parseInt(event.toString().replace("progress ", ""));
			assertTrue(events.toString(), value >= last);
			last = value;
		}
		// The last progress must be 100; with no progress events, last stays -1 and this fails.
		assertEquals(100, last);
		for (File file : files) {
			assertFalse(file.exists());
		}
	}

	/** Asks the cache service for the size of the cache and waits for it. */
	private static long cacheSize(ClearCacheService.ClearCacheBinder binder, final List<Object> events) {
		// Cleared so that the first event to arrive is the answer to calculateCacheSize, which
		// onCalcCacheFinished adds as a boxed long.
		events.clear();
		binder.calculateCacheSize();
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return !events.isEmpty();
			}
		});
		return (Long) events.get(0);
	}

	/** Borrowing information: one link opens the web page, several open the list of links. */
	@Test
	public void borrowingInformation() {
		Host.prepare();
		YuTuMainActivity main = startApp();
		Host.login(9694, "reader01", "pass01");
		// After logging in with 9694, the loader opens the web viewer directly, which loads one
		// lending page.
		BorrowingInformationWebViewer page = (BorrowingInformationWebViewer) loadBorrowing(main, BorrowingInformationWebViewer.class);
		WebView web = (WebView) page.findViewById(R.id.webapp_webview);
		assertEquals("http://library.example/opac/lend/9694.jspx", shadowOf(web).getLastLoadedUrl());
		assertTrue(Host.texts(page).contains("我的借阅"));

		// Logging in with 7313 gives two links, so the loader opens the list of links instead.
		Host.login(7313, "reader02", "pass02");
		PersonalCenter links = (PersonalCenter) loadBorrowing(main, PersonalCenter.class);
		ListView list = (ListView) links.findViewById(R.id.lvContent);
		assertEquals(Arrays.asList("当前借阅", "借阅历史"), rows(list));
		Host.screenshot(links, "school_borrowing_links");
		// Row 1 is the second link, which opens the history page.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		BorrowingInformationWebViewer history = Host.startNext(BorrowingInformationWebViewer.class);
		assertEquals("http://library.example/opac/history/7313.jspx",
				shadowOf((WebView) history.findViewById(R.id.webapp_webview)).getLastLoadedUrl());
	}

	/** Starts the borrowing loader for a result from the main screen, hands its result back, returns the screen it opens. */
	private static Activity loadBorrowing(YuTuMainActivity main, Class<? extends Activity> expected) {
		// The loader is started from the main screen with request code
		// LOADING_BORROWING_INFORMATION, so the main screen's result handling decides which screen
		// opens next.
		main.startActivityForResult(new Intent(main, BorrowingInformationLoading.class), MainHandler.LOADING_BORROWING_INFORMATION);
		final BorrowingInformationLoading loading = Host.startNext(BorrowingInformationLoading.class);
		// The loader finishes when its work is done; only then are its result code and intent set.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return loading.isFinishing();
			}
		});
		// The request started above is taken back so its intent can be passed to receiveResult;
		// the main screen reacts by starting the expected screen.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(request.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
		return Host.startNext(expected);
	}
}
