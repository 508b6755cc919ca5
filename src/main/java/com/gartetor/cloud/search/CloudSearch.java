/*
 * Connects a search button to a search-entry screen and opens a result screen with what that
 * screen returns. A click starts CloudSearchActivity for a result, prefilled with the last keyword
 * and search type. The host must forward its onActivityResult here; an accepted result updates the
 * static keyword and type and starts CloudSearchResultActivity with every returned extra.
 */
package com.gartetor.cloud.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvoro.zhangshangyutu.cloud.CloudSearchResultActivity;

public class CloudSearch implements View.OnClickListener {

	public static final int REQUEST_SEARCH = 1;

	/**
	 * Static, so every instance shares the last search type and keyword; the type stays 1 until a
	 * result sets it.
	 */
	private static int searchType = 1;
	private static String keyword;

	private Activity activity;

	private ImageView btnSearch;

	public CloudSearch(Activity activity, ImageView btnSearch) {
		this.activity = activity;
		this.btnSearch = btnSearch;
		this.btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnSearch)) {
			toSearch();
		}
	}
	
    /**
     * Acts only on REQUEST_SEARCH with RESULT_OK and non-null data; other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CloudSearch.REQUEST_SEARCH
                && resultCode == Activity.RESULT_OK && data != null) {
            keyword = data.getStringExtra("keyword");
            // A result without "searchType" falls back to type 1.
            searchType = data.getIntExtra("searchType", 1);
            doSearch(data.getExtras());
        }
    }

	protected void toSearch() {
		Intent intent = new Intent(activity, CloudSearchActivity.class);
		intent.putExtra("hint", "请输入关键词");
		intent.putExtra("isSearchOut", true);
		intent.putExtra("keyword", keyword);
        intent.putExtra("searchType", searchType);
        activity.startActivityForResult(intent, REQUEST_SEARCH);
	}

	protected void doSearch(Bundle bundle) {
		Intent intent = new Intent(activity, CloudSearchResultActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
