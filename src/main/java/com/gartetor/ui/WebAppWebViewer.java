/*
 * Adds a title bar to WebViewer: after the base wiring, the title view shows the intent's "title"
 * extra, and layouts without that view still work.
 */
package com.gartetor.ui;

import android.view.View;
import android.widget.TextView;

import com.belvoro.R;

/**
 * 带标题栏的网页浏览Activity：intent extras "url"、"title"
 */
public class WebAppWebViewer extends WebViewer {

	protected View btnBack;

	protected TextView tvTitle;

	@Override
	protected void injectViews() {
		super.injectViews();
		btnBack = findViewById(R.id.webapp_btn_back);
		tvTitle = (TextView) findViewById(R.id.webapp_title);
		if (tvTitle != null) {
			tvTitle.setText(getIntent().getStringExtra("title"));
		}
	}
}
