/*
 * Reuses SearchBookActivity's list screen to show the books an ISBN lookup returned, which arrive
 * in the intent, under a title that names the ISBN.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.R;

import java.util.ArrayList;

/**
 * 一个 ISBN 查到多本书时的列表
 */
public class ISBNSearchBookListActivity extends SearchBookActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText(getString(R.string.scholar_isbn_title, getIntent().getStringExtra("ISBN")));
		// With no "searchResults" extra nothing is added to the list.
		ArrayList<SearchResultInfo> results = getIntent().getParcelableArrayListExtra("searchResults");
		if (results != null) {
			addResults(results);
		}
	}

	@Override
	protected String getPageUrl(int page) {
		// Returns null for every page, since the results come from the intent rather than from a
		// paged query.
		return null;
	}
}
