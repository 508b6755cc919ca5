/*
 * Shows the page the server gave for an ISBN lookup by rewriting its own intent before the base
 * web viewer starts.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.gartetor.scholarship.R;
import com.gartetor.ui.WebAppViewerActivity;

/**
 * ISBN 没有查到图书时，显示服务器给出的网页（馆藏查询页或错误页，gcUrl）
 */
public class ISBNSearchWebResult extends WebAppViewerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, copying "gcUrl" into the "url" and "title" extras that
		// this viewer is also launched with elsewhere.
		getIntent().putExtra("url", getIntent().getStringExtra("gcUrl"));
		getIntent().putExtra("title", getString(R.string.scholar_isbn_web_result));
		super.onCreate(savedInstanceState);
	}
}
