/*
 * Hosts a CloudFileFragment in a container layout, passing it this activity's intent extras as
 * arguments, and plays a closing animation pair whenever the activity finishes.
 */
package com.belvoro.zhangshangyutu.cloud;

import android.os.Bundle;

import com.elnoren.core.DefaultFragmentActivity;

public class CloudFileActivity extends DefaultFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fragment_container"));
		CloudFileFragment fragment = new CloudFileFragment();
		Bundle bundle = getIntent().getExtras();
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(getId("container"), fragment).commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish() so that this pair replaces the default exit transition.
		overridePendingTransition(getAnimId("scale_in_left"), getAnimId("slide_out_right"));
	}
}
