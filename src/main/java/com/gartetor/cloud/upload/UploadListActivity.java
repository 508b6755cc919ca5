/*
 * Hosts UploadListFragment with the intent's extras as its arguments; the layout, container id and
 * animations are looked up by name.
 */
package com.gartetor.cloud.upload;

import android.os.Bundle;

import com.elnoren.core.DefaultFragmentActivity;

/**
 * 承载 UploadListFragment：上传列表(进度、重传、取消、删除)
 */
public class UploadListActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));
		// Skipped on recreation because the restored fragment is already in place; adding another
		// would stack a duplicate.
		if (savedInstanceState == null) {
			UploadListFragment fragment = new UploadListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(getId("container"), fragment).commit();
		}
	}

	@Override
	public void finish() {
		// The transition is set after super.finish so it replaces the default exit animation.
		super.finish();
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
}
