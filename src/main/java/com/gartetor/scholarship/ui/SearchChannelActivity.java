/*
 * Book keyword search screen: after the base class handles the keyword, it URL-encodes the keyword
 * in GBK and opens SearchBookActivity with that encoded path. If GBK encoding fails, the stack
 * trace is printed and null is passed on in place of the path.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图书搜索：关键词与搜索历史，搜索后打开 SearchBookActivity
 */
public class SearchChannelActivity extends AbstractSearchChannelActivity {

	@Override
	public void doSearch(String keyword) {
		super.doSearch(keyword);
		String searchPath = null;
		try {
			searchPath = URLEncoder.encode(keyword, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		startActivityWithAnim(new Intent(this, SearchBookActivity.class), searchPath);
	}

	@Override
	protected String getHintText() {
		return getString(R.string.scholar_search_book_hint);
	}
}
