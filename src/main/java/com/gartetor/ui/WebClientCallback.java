/*
 * Declares the WebView page events a listener handles: page start, page finish, URL override, SSL
 * errors and load errors must be implemented, and visited-history updates are optional.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public abstract class WebClientCallback {

	public abstract void onPageStarted(WebView view, String url, Bitmap favicon);

	public abstract void onPageFinished(WebView view, String url);

	public abstract void onOverridUrlLoading(WebView view, String url);

	public abstract void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

	public abstract void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	/**
	 * The body is empty, so subclasses that don't need history updates can skip overriding it.
	 */
	public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
	}
}
