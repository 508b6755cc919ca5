/*
 * Extends the base search screen with a choice between file and disk search, read from the intent
 * and returned through it.
 */
package com.gartetor.cloud.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.gartetor.bookstore.R;

/**
 * 云盘搜索：选搜文件(1)还是网盘(2)，输入关键字；isSearchOut 时把关键字和类型交回调用者去搜索
 */
public class CloudSearchActivity extends SearchActivity {

	private RadioGroup rgSearchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View container = findViewById(R.id.fragmentContainer);
		ViewGroup parent = (ViewGroup) container.getParent();
		View typeBar = LayoutInflater.from(this).inflate(R.layout.store_cloud_search_type, parent, false);
		// Adding at the container's index places the type bar directly above it in the same
		// parent; this relies on super.onCreate having set a layout that contains
		// fragmentContainer.
		parent.addView(typeBar, parent.indexOfChild(container));
		rgSearchType = (RadioGroup) typeBar.findViewById(R.id.store_rgSearchType);
		int searchType = getIntent().getIntExtra("searchType", 1);
		// Any value other than 2, including a missing extra, selects file search.
		rgSearchType.check(searchType == 2 ? R.id.store_rbSearchDisk : R.id.store_rbSearchFile);
	}

	@Override
	protected String getHintText() {
		String hint = getIntent().getStringExtra("hint");
		return hint != null ? hint : super.getHintText();
	}

	private int getSearchType() {
		return rgSearchType.getCheckedRadioButtonId() == R.id.store_rbSearchDisk ? 2 : 1;
	}

	@Override
	public void doSearch(String keyword) {
		super.doSearch(keyword);
		// Only when the caller asked for the result is the chosen type (2 for disk, 1 for file)
		// packed and handed to setFinish.
		if (getIntent().getBooleanExtra("isSearchOut", false)) {
			Bundle bundle = new Bundle();
			bundle.putInt("searchType", getSearchType());
			setFinish(bundle, true);
		}
	}
}
