/*
 * Wraps one WebView. The constructor turns on JavaScript, DOM storage, UTF-8 text and
 * wide-viewport layout, and installs InnerWebViewClient, which forwards page events to the
 * optional WebClientCallback. Callers then set the callback, add bridges and load content through
 * thin pass-through methods. Each event reads the callback field when it fires, so the callback
 * can be set or replaced at any time.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 对WebView的封装：统一设置，并把页面事件转给WebClientCallback
 */
public class WebClient {

	private WebView webView;

	/**
	 * Null until setWebClientCallback is called. Every forwarding method checks it, and SSL errors
	 * fall back to cancelling when it is null.
	 */
	private WebClientCallback webClientCallback;

	@SuppressLint("SetJavaScriptEnabled")
	public WebClient(WebView webView) {
		this.webView = webView;

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new InnerWebViewClient());
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebClientCallback(WebClientCallback callback) {
		this.webClientCallback = callback;
	}

	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	/**
	 * 在当前页面执行一段脚本
	 */
	public void executeJavaScript(String script) {
		// A null script does nothing. A script that already has the prefix is loaded as is, and
		// others get it added, e.g. "alert(1)" becomes "javascript:alert(1)".
		if (script == null) {
			return;
		}
		if (script.startsWith("javascript:")) {
			webView.loadUrl(script);
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}

	/** 是否允许网页放大缩小 */
	public void setScalability(boolean scalability) {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(scalability);
		settings.setBuiltInZoomControls(scalability);
		// The on-screen zoom buttons stay hidden even when pinch zoom is enabled.
		settings.setDisplayZoomControls(false);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadHtml(String html) {
		// A null base URL leaves relative URLs in the html with nothing to resolve against.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	private class InnerWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (webClientCallback != null) {
				webClientCallback.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (webClientCallback != null) {
				webClientCallback.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The callback is only notified and cannot change the decision that follows.
			if (webClientCallback != null) {
				webClientCallback.onOverridUrlLoading(view, url);
			}
			String lower = url.toLowerCase();
			if (lower.startsWith("http://") || lower.startsWith("https://")
					|| lower.startsWith("file://") || lower.startsWith("javascript:")) {
				// 网页在当前WebView中打开
				return false;
			}
			// 其它协议(tel:, mailto: ...)交给系统处理
			try {
				// Other schemes go to any app that handles ACTION_VIEW. When none does, the error
				// is logged, and true is still returned so the WebView does not try the URL
				// itself.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The callback decides what to do on SSL errors; without one the load is cancelled.
			if (webClientCallback != null) {
				webClientCallback.onReceivedSslError(view, handler, error);
			} else {
				handler.cancel();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (webClientCallback != null) {
				webClientCallback.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (webClientCallback != null) {
				webClientCallback.onUpdateVisitedHistory(view, url, isReload);
			}
		}
	}
}
