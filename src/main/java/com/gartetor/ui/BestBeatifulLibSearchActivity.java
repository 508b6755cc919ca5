/*
 * Search screen for the best-libs channel: each submitted keyword goes through the base search
 * handling and then into a BestLibsSearchFragment, which is reused if it is already showing and
 * created and loaded otherwise. Activity results are forwarded to that fragment while it is the
 * current one.
 */
package com.gartetor.ui;

import android.content.Intent;

import com.gartetor.fragment.bestbeautiful.BestLibsSearchFragment;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.belvoro.R;

public class BestBeatifulLibSearchActivity extends AbstractSearchChannelActivity {
	BestLibsSearchFragment searchFragment = null;
	
	@Override
	protected String getHintText() {
		return getString(R.string.please_input_best_beautiful_libs);
	}
	

	@Override
	public void doSearch(String keyword) {
		super.doSearch(keyword);
		// Reusing the displayed fragment means repeated searches keep one fragment instead of
		// loading a new one each time.
		if (curFragment instanceof BestLibsSearchFragment) {
			searchFragment = (BestLibsSearchFragment) curFragment;
		} else {
			searchFragment = BestLibsSearchFragment.getInstance();
			loadListFragment(searchFragment);
		}
		// Both branches end here, so every search, including the first, passes its keyword to the
		// fragment.
		searchFragment.resetData(keyword);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while the best-libs fragment is the one showing.
		if (curFragment instanceof BestLibsSearchFragment) {
			searchFragment.onActivityResult(requestCode, resultCode, data);
		} 
	}

}
