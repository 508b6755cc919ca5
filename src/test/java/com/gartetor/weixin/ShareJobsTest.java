package com.gartetor.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.belvoro.R;
import com.belvoro.zhangshangyutu.Host;
import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.wxapi.WXEntryActivity;
import com.belvoro.zhangshangyutu.wxapi.WxDataGetActivity;
import com.elnoren.share.Constants;
import com.gartetor.fragment.WeiBoShareFragment;
import com.gartetor.ui.WebAppViewerWithBarActivity;
import com.gartetor.ui.rss.RssJobsTest;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.weibo.WeiboManagerActivity;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.param.PutFeedParam;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stub.ScholarshipApi;

/** Share a web page to WeChat (WxClientApi, WXEntryActivity's reply) and to Weibo/Renren (WeiBoShareFragment, WeiboManagerActivity). */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {

	/** WxClientApi keeps the Application it was first made with; each test has an Application of its own. */
	@Before
	public void forgetWxClientApi() throws Exception {
		// Clears the static singleton by reflection, so the field name here must match
		// WxClientApi's field.
		java.lang.reflect.Field instance = WxClientApi.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A web page's share button → 分享给微信好友 → WeChat gets the page and answers; the app says it was shared. */
	@Test
	public void shareWebPageToWeChat() {
		Application app = Host.prepare();
		Intent intent = new Intent(app, WebAppViewerWithBarActivity.class).putExtra("url", "http://library.example/node/80.jspx")
				.putExtra("title", "示例馆一");
		WebAppViewerWithBarActivity page = Robolectric.buildActivity(WebAppViewerWithBarActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webapp_webview);
		// Reports the page as loaded before the share button is pressed.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://library.example/node/80.jspx");
		page.findViewById(R.id.ivShare).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// The stub's list of sent requests grows across tests, so this request is found by the
		// count taken before the click.
		int sent = WXAPIFactory.sent.size();
		Host.withText(popup, "分享给微信好友").performClick();

		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(sent);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("示例馆一", req.message.title);
		assertEquals("http://library.example/node/80.jspx", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The stub answers with WXEntryActivity, which shows the toast and then finishes.
		WXEntryActivity reply = Host.startNext(WXEntryActivity.class);
		assertEquals("分享成功", Host.lastToast());
		assertTrue(reply.isFinishing());
	}

	/** Bind a Sina Weibo, a Tencent Weibo and a Renren account, then share: the status reaches each Weibo once, the feed goes to Renren. */
	@Test
	public void bindAccountsAndShareToWeibo() throws Exception {
		Application app = Host.prepare();
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		WeiBoShareFragment share = WeiBoShareFragment.getInstanceAndCommit(android.R.id.content, host.get().getSupportFragmentManager());
		Host.idle();
		// The Weibo row stays hidden while no account is bound.
		assertEquals(View.GONE, share.getView().findViewById(R.id.viewWeibo).getVisibility());

		share.getView().findViewById(R.id.btnBindWeibo).performClick();
		final WeiboManagerActivity manager = Host.startNext(WeiboManagerActivity.class);
		// A wrong password must fail with its toast. Only then is the right one used.
		bind(manager, R.id.btnSinaBind, "reader_sina", "wrong");
		assertEquals(app.getString(R.string.weibo_bind_failed), Host.lastToast());
		bind(manager, R.id.btnSinaBind, "reader_sina", "123456");
		bind(manager, R.id.btnTencentBind, "reader_qq", "123456");
		bind(manager, R.id.btnRenrenBind, "reader_renren", "123456");
		Host.screenshot(manager, "weibo-manager");
		assertEquals("[返回, 微博账号管理, 新浪微博, reader_sina, 解除绑定, 腾讯微博, reader_qq, 解除绑定, 人人网, reader_renren, 解除绑定]",
				Host.texts(manager).toString());

		// Pausing and resuming lets the fragment reload the bound accounts.
		host.pause().resume();
		Host.idle();
		assertEquals(View.VISIBLE, share.getView().findViewById(R.id.viewWeibo).getVisibility());
		assertEquals("[同时分享到：, 绑定微博账号, 新浪微博, reader_sina, 腾讯微博, reader_qq, 人人网, reader_renren]", Host.texts(host.get()).toString());
		Host.screenshot(host.get(), "weibo-share");
		// The stubs keep posts and feeds from other tests, so only the growth from this share is
		// checked.
		int feeds = RennExecutor.sent.size();
		final int sina = posts("1:reader_sina"), qq = posts("2:reader_qq");
		share.onShareToWeibo("我馆的阅览室", "http://pic.example/lib.jpg");
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return posts("1:reader_sina") > sina && posts("2:reader_qq") > qq;
			}
		});
		// The extra second gives any duplicate post time to arrive, so the checks below prove that
		// exactly one post went to each account.
		Thread.sleep(1000);
		assertEquals(sina + 1, posts("1:reader_sina"));
		assertEquals(qq + 1, posts("2:reader_qq"));
		List<String> posts = ScholarshipApi.weiboPosts.get("1:reader_sina");
		// The status is the text followed by the app's download link.
		assertEquals("我馆的阅览室 http://portal.example/apis/other/apk.jspx?apkid=com.belvoro.zhangshangyutu", posts.get(posts.size() - 1));
		PutFeedParam feed = (PutFeedParam) RennExecutor.sent.get(feeds);
		assertEquals("我馆的阅览室", feed.getParams().get("message"));
		assertEquals("http://pic.example/lib.jpg", feed.getParams().get("imageUrl"));
	}

	private static int posts(String account) {
		List<String> posts = ScholarshipApi.weiboPosts.get(account);
		return posts == null ? 0 : posts.size();
	}

	private static void bind(final WeiboManagerActivity manager, int button, String account, String password) {
		final String before = Host.texts(manager).toString();
		manager.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup fields = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.custom);
		EditText[] edits = new EditText[2];
		// The first two EditTexts in depth-first order are taken as the account and then the
		// password.
		collectEdits(fields, edits, new int[1]);
		edits[0].setText(account);
		edits[1].setText(password);
		// Old toasts are cleared, so the wait below sees only the toast from this bind.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A bind ends either with a toast or with a change in the screen's texts.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return Host.lastToast() != null || !Host.texts(manager).toString().equals(before);
			}
		});
	}

	private static void collectEdits(View v, EditText[] edits, int[] n) {
		// The depth-first walk fills edits in order and stops once the array is full. n is a
		// one-element counter shared by all levels of the recursion.
		if (v instanceof EditText && n[0] < edits.length) {
			edits[n[0]++] = (EditText) v;
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectEdits(((ViewGroup) v).getChildAt(i), edits, n);
			}
		}
	}

	private static Intent fromWeChat(Application app, int command) {
		return new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND, command);
	}

	private static Intent started(Application app) {
		return shadowOf(app).getNextStartedActivity();
	}

	/** WXEntryActivity answers WeChat's replies (ok, cancelled, failed) and requests (show a shared item);
	 * WxDataGetActivity opens a shared item by its shareMediaType. */
	@Test
	public void weChatRepliesAndSharedItems() {
		Application app = Host.prepare();
		ShadowToast.reset();
		// A cancelled share shows no toast, while any other error code (here -1) shows 分享失败.
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(app, SendMessageToWX.TYPE)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
		assertNull(Host.lastToast());
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(app, SendMessageToWX.TYPE).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -1)).setup();
		assertEquals("分享失败", Host.lastToast());

		// A shared item of type 6 is passed on as an ACTION_VIEW of the same link, limited to this
		// app's package.
		String link = Constants.SHARE_START + "shareMediaType=6&dxNumber=N0000789&d=e55b10";
		Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(app, ShowMessageFromWX.TYPE)
				.putExtra(WXAPIFactory.EXTRA_EXT_INFO, link)).setup();
		Intent view = started(app);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
		assertEquals(app.getPackageName(), view.getPackage());

		// Types 0, 2 and 3 each open their own detail activity, named here by class.
		String[][] shared = { { "0", "com.gartetor.ui.WeiXinLoadingActivity" }, { "2", "com.gartetor.scholarship.ui.JournalDetailActivity" },
				{ "3", "com.belvoro.zhangshangyutu.bookstore.OpdsBookDetailActivity" } };
		for (String[] s : shared) {
			Robolectric.buildActivity(WxDataGetActivity.class, new Intent(app, WxDataGetActivity.class).putExtra("extInfo",
					Constants.SHARE_START + "shareMediaType=" + s[0] + "&dxNumber=J0000123&d=d71f3a&languageType=0&json="
							+ android.net.Uri.encode("{\"title\":\"围城\"}"))).setup();
			assertEquals(s[1], started(app).getComponent().getClassName());
		}
		// an RSS article (1) and a newspaper article (4), each opened with its own text
		String[][] articles = { { "1", "rss-news-1-001", "正文：民生服务的最新消息，第1篇" }, { "4", "np1001-001", "这是北京日报第1版的第1篇文章" } };
		for (String[] a : articles) {
			Robolectric.buildActivity(WxDataGetActivity.class, new Intent(app, WxDataGetActivity.class).putExtra("extInfo",
					Constants.SHARE_START + "shareMediaType=" + a[0] + "&id=" + a[1])).setup();
			// Types 1 and 4 both open ShareCallBackRssActivity with the id as its RSS_UUID.
			ShareCallBackRssActivity rss = Host.startNext(ShareCallBackRssActivity.class);
			assertEquals(a[1], rss.getIntent().getStringExtra(ShareCallBackRssActivity.RSS_UUID));
			assertTrue(RssJobsTest.articleHtml(RssJobsTest.article(rss, 0)).contains(a[2]));
		}
	}
}
