/*
 * Hosts one search-result fragment, handing it the launching intent's extras as arguments. A later
 * intent to the running activity has its extras, flagged with "newIntent", merged into every
 * attached fragment's arguments. Closing plays a custom exit animation.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;

import java.util.List;

public class CloudSearchResultActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));

		CloudSearchResultFragment cloudSearchResultFragment = new CloudSearchResultFragment();
		cloudSearchResultFragment.setArguments(getIntent().getExtras());
		
		getSupportFragmentManager().beginTransaction().
				replace(getId("container"), cloudSearchResultFragment).commit();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Set before the copy below, so every fragment's arguments receive the flag.
		intent.putExtra("newIntent", true);
		
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				Bundle bundle = fragment.getArguments();
				if (bundle != null) {
					// putAll overwrites matching keys, so the newer intent's values replace older
					// ones.
					bundle.putAll(intent.getExtras());
				} else {
					fragment.setArguments(intent.getExtras());
				}
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Runs after super.finish() so this transition replaces the default exit animation.
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
	
}
