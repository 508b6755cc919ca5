/*
 * Activity that shows a WebView through WebClient. onCreate sets the layout, then injectViews
 * finds the WebView and wires the back button, then getUrl loads the intent's "url" extra;
 * subclasses can override each step, and the order is kept. The back action walks the page history
 * first, and the WebView's resume, pause and destroy follow the Activity's lifecycle.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvoro.R;
import com.elnoren.core.DefaultActivity;

/**
 * 网页浏览Activity：子类提供布局(须含一个WebView)和要加载的网址
 */
public class WebViewer extends DefaultActivity {

	protected WebClient webClient;

	/** 子类设置后，触摸事件先交给它处理(如滑动关闭) */
	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		getUrl();
	}

	protected void setContentLayout() {
		setContentView(R.layout.core_web_app_web_viewer);
	}

	protected void injectViews() {
		View content = findViewById(android.R.id.content);
		View v = findViewById(R.id.webapp_webview);
		// The id lookup comes first. Failing that, the content tree is searched and the first
		// WebView found is used, and the code throws when there is none.
		WebView webView = v instanceof WebView ? (WebView) v : searchWebView(content);
		if (webView == null) {
			throw new IllegalStateException("layout of " + getClass().getSimpleName() + " has no WebView");
		}
		webClient = new WebClient(webView);
		// Zoom is always enabled here. The fragment, by contrast, takes it from its params.
		webClient.setScalability(true);

		View back = findViewById(R.id.webapp_btn_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackBtnPressed();
				}
			});
		}
	}

	/** 加载intent中的网址 */
	protected void getUrl() {
		loadUrl(getIntent().getStringExtra("url"));
	}

	public void loadUrl(String url) {
		// A null or empty URL loads about:blank, so the view still has a page.
		if (TextUtils.isEmpty(url)) {
			webClient.loadUrl("about:blank");
		} else {
			webClient.loadUrl(url);
		}
	}

	/** 标题栏返回按钮 */
	protected void onBackBtnPressed() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (webClient != null && webClient.canGoBack()) {
			webClient.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector consumes an event, normal dispatch to the views, the WebView included,
		// is skipped.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webClient != null) {
			webClient.getWebView().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webClient != null) {
			webClient.getWebView().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webClient != null) {
			webClient.getWebView().destroy();
		}
	}

	/** 布局中的第一个 WebView，没有时为 null */
	static WebView searchWebView(View view) {
		// Searches depth-first in child order, and the first hit wins, e.g. a WebView nested in
		// the first child beats one that is the second child.
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView webView = searchWebView(group.getChildAt(i));
				if (webView != null) {
					return webView;
				}
			}
		}
		return null;
	}
}
