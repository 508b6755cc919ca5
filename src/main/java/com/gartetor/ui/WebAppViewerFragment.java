/*
 * Hosts a WebView inside a support Fragment. The params arrive through the arguments Bundle.
 * onCreateView wraps the layout's WebView in a WebClient and registers the JavaScript bridge and
 * the page callback, then onActivityCreated sets up the title bar and starts loading. Page events
 * come back from WebClient through WebAppClientCallback, which toggles the progress view and calls
 * onPageLoadingFinished to refresh the title text and button visibility. Bridge calls from page
 * script arrive off the main thread and are posted through runOnUiThread to the fragment's own
 * methods. Subclasses can swap the layout, add views in injectViews and show a custom menu.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvoro.R;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.util.ConstantModule;
import com.gartetor.document.WebViewerParams;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;

import org.json.JSONObject;

/**
 * 网页浏览Fragment：按WebViewerParams加载网址或html，带标题栏（返回、标题、回到网页首页），
 * 网页通过 androidjsbridge 调用客户端（自定义菜单、分享、去书架）
 */
public class WebAppViewerFragment extends Fragment {

	/**
	 * Never null after onCreate: it comes from the arguments, or from the value initFragment set,
	 * or is a fresh default instance.
	 */
	protected WebViewerParams webViewerParams;

	/**
	 * Created in onCreateView and null before that, so canGoBack, isFrontPage and onDestroyView
	 * check it first.
	 */
	protected WebClient webClient;

	/** 根视图 */
	protected View mParentView;

	/** 标题栏 */
	protected View vTitleBar;
	/**
	 * These views and the title bar are filled by injectViews and stay null when a layout omits
	 * their ids, so every use checks for null first.
	 */
	protected TextView btnBack;
	protected TextView tvTitle;
	protected View btnWebHome;
	protected View pbLoading;

	/** 网页要求分享的内容 */
	protected WebViewerParams shareParams;
	/**
	 * A new popup is built on each non-direct share in showToWenXin.
	 */
	protected SharePopupWindow sharePopup;
	/**
	 * Created lazily on the first direct share and reused after that.
	 */
	protected WxClientApi mClientApi;

	/**
	 * The params travel in the arguments Bundle so they survive when the framework re-creates the
	 * fragment.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
		WebAppViewerFragment fragment = new WebAppViewerFragment();
		initFragment(fragment, webViewerParams);
		return fragment;
	}

	/**
	 * Sets both the arguments, which the framework keeps across re-creation, and the field, so the
	 * params are readable before onCreate. Being protected and static, it can also set up subclass
	 * instances.
	 */
	protected static void initFragment(WebAppViewerFragment fragment, WebViewerParams webViewerParams) {
		Bundle args = new Bundle();
		args.putParcelable("webViewerParams", webViewerParams);
		fragment.setArguments(args);
		fragment.webViewerParams = webViewerParams;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments win over the field when both exist. When neither supplies params, a
		// default instance keeps later getter calls off null.
		Bundle args = getArguments();
		if (args != null && args.getParcelable("webViewerParams") != null) {
			webViewerParams = (WebViewerParams) args.getParcelable("webViewerParams");
		}
		if (webViewerParams == null) {
			webViewerParams = new WebViewerParams();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comes from getContentLayout so subclasses can replace it; injectViews then
		// picks out the optional title bar views.
		mParentView = inflater.inflate(getContentLayout(), container, false);
		injectViews(mParentView);

		// findWebView throws IllegalStateException when the layout has no WebView, so a bad layout
		// fails here rather than later.
		webClient = new WebClient(findWebView(mParentView));
		webClient.setScalability(webViewerParams.isScalability());

		// The bridge and the callback must be wired before onActivityCreated calls loadContent, or
		// the first page's events and script calls would be missed.
		initListener();
		setWebClient();
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bar shows only when getUseClientTool equals STATE_USE_CLIENT_TOOL; any other value
		// hides it.
		if (vTitleBar != null) {
			vTitleBar.setVisibility(webViewerParams.getUseClientTool() == WebViewerParams.STATE_USE_CLIENT_TOOL
					? View.VISIBLE : View.GONE);
		}
		if (tvTitle != null) {
			tvTitle.setText(webViewerParams.getTitle());
		}
		// Nothing has loaded yet, so isFrontPage is true and the buttons start in their front-page
		// state; onPageLoadingFinished refreshes them after each load.
		refreshTitleButtons();

		loadContent();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The WebView is detached from its parent and then destroyed. webClient keeps its
		// reference, and a later onCreateView replaces it with a new client around the new
		// layout's WebView.
		if (webClient != null) {
			WebView webView = webClient.getWebView();
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
		}
	}

	/**
	 * 页面布局，须含一个WebView（id webapp_webview）；可含标题栏 webapp_title_bar、btnBack、tvTitle 等
	 */
	protected int getContentLayout() {
		return R.layout.core_web_app_viewer_fragment;
	}

	/**
	 * findViewById returns null for missing ids, which leaves those fields null.
	 */
	protected void injectViews(View view) {
		vTitleBar = view.findViewById(R.id.webapp_title_bar);
		btnBack = (TextView) view.findViewById(R.id.webapp_btn_back);
		tvTitle = (TextView) view.findViewById(R.id.webapp_title);
		btnWebHome = view.findViewById(R.id.webapp_btn_home);
		pbLoading = view.findViewById(R.id.webapp_progress);
	}

	protected void initListener() {
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		if (btnWebHome != null) {
			btnWebHome.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoWebHome();
				}
			});
		}
	}

	public void setWebClient() {
		// Page script reaches JsInterfaceBridge as window.androidjsbridge, so this name must match
		// what the pages call.
		webClient.addJavascriptInterface(new JsInterfaceBridge(), "androidjsbridge");
		webClient.setWebClientCallback(new WebAppClientCallback());
	}

	/** 加载网址或html内容 */
	protected void loadContent() {
		// html takes precedence over url. When both are empty nothing is loaded and the WebView
		// stays blank.
		if (!TextUtils.isEmpty(webViewerParams.getHtml())) {
			webClient.loadHtml(webViewerParams.getHtml());
		} else if (!TextUtils.isEmpty(webViewerParams.getUrl())) {
			webClient.loadUrl(webViewerParams.getUrl());
		}
	}

	/** 回到网页首页 */
	protected void gotoWebHome() {
		// Moves back by the current history index, which lands on entry 0, the first page loaded.
		// Example: four pages with current index 3 calls goBackOrForward(-3). At index 0, or with
		// no history list, nothing happens.
		WebView webView = webClient.getWebView();
		WebBackForwardList list = webView.copyBackForwardList();
		int index = list == null ? 0 : list.getCurrentIndex();
		if (index > 0) {
			webView.goBackOrForward(-index);
		}
	}

	/** 是否在网页首页 */
	protected boolean isFrontPage() {
		// True when there is no history to go back to, and also before webClient exists.
		return webClient == null || !webClient.canGoBack();
	}

	/** 按当前是否在首页显示返回、回到首页按钮 */
	protected void refreshTitleButtons() {
		boolean front = isFrontPage();
		if (btnBack != null) {
			// The back button hides only on the front page when the params ask for it. INVISIBLE
			// keeps its space in the bar.
			boolean hide = front && webViewerParams.getShowBackBtnOnFrontPage() == WebViewerParams.STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE;
			btnBack.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
		}
		if (btnWebHome != null) {
			// The home button needs the global show flag. On the front page it also hides when the
			// front-page flag says so. Example: show flag set and user on the second page gives
			// VISIBLE. GONE frees the space.
			boolean show = webViewerParams.getShowWebHomeBtn() == WebViewerParams.STATE_SHOW_WEB_HOME_BTN
					&& !(front && webViewerParams.getShowWebHomeBtnOnFrontPage() == WebViewerParams.STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE);
			btnWebHome.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public boolean canGoBack() {
		return webClient != null && webClient.canGoBack();
	}

	/**
	 * Walks back through the page history first. Only at the first page does it finish the hosting
	 * Activity.
	 */
	public void onBackPressed() {
		if (canGoBack()) {
			webClient.goBack();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 网页要求显示客户端菜单，value为菜单的json（见WebAppIcon）；默认页面不带菜单按钮，由子类显示
	 */
	public void showClientCustomMenu(String value) {
	}

	/** 页面加载完成 */
	public void onPageLoadingFinished(WebView webView, String url) {
		// Runs from WebAppClientCallback.onPageFinished after every load, including later
		// navigations, so the buttons track the history here.
		if (pbLoading != null) {
			pbLoading.setVisibility(View.GONE);
		}
		// A fixed title from the params wins. The page's own title is shown only when the params
		// gave none.
		if (tvTitle != null && TextUtils.isEmpty(webViewerParams.getTitle())
				&& !TextUtils.isEmpty(webView.getTitle())) {
			tvTitle.setText(webView.getTitle());
		}
		refreshTitleButtons();
	}

	/**
	 * 分享shareParams到微信
	 * @param wxApp 是否直接调用微信客户端
	 * @param isFriend 是否分享到朋友圈
	 * @return 是否已处理
	 */
	protected boolean showToWenXin(boolean wxApp, boolean isFriend) {
		// Returns false only when no share request has been parsed. Both delivery paths return
		// true once the share is handed off.
		if (shareParams == null) {
			return false;
		}
		final WebViewerParams params = shareParams;
		if (wxApp) {
			if (mClientApi == null) {
				mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
			}
			mClientApi.sendWebPage(params.getUrl(), params.getTitle(), null, params.getContent(), isFriend);
			return true;
		}
		// The listener reads the final local params, so it keeps the request that opened the popup
		// even if a later bridge call replaces shareParams.
		sharePopup = new SharePopupWindow(getActivity(), new ShareListener() {
			@Override
			public ShareBean getShareBean() {
				ShareBean shareBean = new ShareBean();
				shareBean.setType(5);
				shareBean.setUrl(params.getUrl());
				shareBean.setSubject(params.getTitle());
				shareBean.setContent(params.getContent());
				return shareBean;
			}
		});
		sharePopup.show();
		return true;
	}

	/** 去书架 */
	protected void gotoBookShelf() {
		Activity activity = getActivity();
		// Does nothing when the fragment is detached or no bookshelf action is set.
		if (activity == null || ConstantModule.BookShelfAction == null) {
			return;
		}
		Intent intent = new Intent(ConstantModule.BookShelfAction);
		// Limiting the intent to this package keeps it inside the app. CLEAR_TOP brings an
		// existing matching activity forward and removes those above it.
		intent.setPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// This Activity finishes only when startActivity succeeded. If no activity matches,
			// the exception is logged and the user stays here.
			startActivity(intent);
			activity.finish();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the usual id first, then falls back to a depth-first search of the layout for any
	 * WebView.
	 */
	private WebView findWebView(View view) {
		View v = view.findViewById(R.id.webapp_webview);
		if (v instanceof WebView) {
			return (WebView) v;
		}
		WebView webView = WebViewer.searchWebView(view);
		if (webView == null) {
			throw new IllegalStateException("layout of " + getClass().getSimpleName() + " has no WebView");
		}
		return webView;
	}

	/**
	 * Drops the runnable when the fragment is detached, so bridge calls made after that are
	 * ignored.
	 */
	private void runOnUiThread(Runnable runnable) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * 网页中以 androidjsbridge.xxx() 调用的客户端接口
	 */
	public class JsInterfaceBridge {

		/** 显示客户端菜单，json: {icon, menu, option, show, children[]} */
		@JavascriptInterface
		public void showClientCustomMenu(final String value) {
			// Bridge methods run off the main thread, so the work is posted to the UI thread
			// before it touches views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebAppViewerFragment.this.showClientCustomMenu(value);
				}
			});
		}

		/** 分享网页，json: {url, title, content, imgUrl} */
		@JavascriptInterface
		public void shareToWeiXin(final String value, final boolean isFriend) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Missing keys fall back: url and title to this fragment's params, content
						// and imgUrl to empty. Invalid JSON is logged and the share stops before
						// showToWenXin.
						JSONObject jo = new JSONObject(value);
						WebViewerParams params = new WebViewerParams();
						params.setUrl(jo.optString("url", webViewerParams.getUrl()));
						params.setTitle(jo.optString("title", webViewerParams.getTitle()));
						params.setContent(jo.optString("content", ""));
						params.setImgUrl(jo.optString("imgUrl", ""));
						params.setLoadType(WebViewerParams.LOAD_TYPE_SELF);
						shareParams = params;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The direct path (wxApp true) is always taken here, so the popup branch is
					// not reached from the bridge.
					showToWenXin(true, isFriend);
				}
			});
		}

		/** 打开书架 */
		@JavascriptInterface
		public void gotoBookShelf() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebAppViewerFragment.this.gotoBookShelf();
				}
			});
		}
	}

	/**
	 * 页面事件：显示加载进度，加载完成时回调onPageLoadingFinished
	 */
	public class WebAppClientCallback extends WebClientCallback {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Progress shows on every page start. It is hidden again in onPageLoadingFinished or
			// onReceivedError.
			if (pbLoading != null) {
				pbLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onPageLoadingFinished(view, url);
		}

		/**
		 * Left empty: WebClient itself decides where links open.
		 */
		@Override
		public void onOverridUrlLoading(WebView view, String url) {
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load on any certificate error, so such pages are not shown.
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The toast shows only while attached, because getString and the toast need a live
			// Activity.
			if (pbLoading != null) {
				pbLoading.setVisibility(View.GONE);
			}
			if (getActivity() != null) {
				ToastManager.showTextToast(getActivity(), getString(R.string.core_webapp_load_error));
			}
		}
	}
}
