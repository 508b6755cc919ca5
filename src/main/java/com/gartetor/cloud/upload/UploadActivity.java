/*
 * Hosts UploadFragment, passing the intent's extras to it as arguments, and plays a slide-out
 * animation on finish.
 */
package com.gartetor.cloud.upload;

import android.os.Bundle;

import com.elnoren.core.DefaultFragmentActivity;

/**
 * 承载 UploadFragment：选书架上的书上传到我的云盘
 */
public class UploadActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));
		// After recreation the fragment manager restores the old fragment, so adding one only on a
		// fresh start avoids a second copy.
		if (savedInstanceState == null) {
			UploadFragment fragment = new UploadFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(getId("container"), fragment).commit();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
}
