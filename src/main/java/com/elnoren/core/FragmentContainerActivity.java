/*
 * Hosts a single support Fragment whose class name comes from the "fragment" extra, with all
 * extras passed to it as arguments. The Back key is offered to the fragment first.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

/**
 * 承载一个Fragment的Activity：Fragment类名由extra "fragment"给出，其余extras作为Fragment参数
 * @see DefaultActivity#startFragment(android.content.Intent)
 */
public class FragmentContainerActivity extends DefaultFragmentActivity {

	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout container = new FrameLayout(this);
		// A fixed id lets the FragmentManager find the restored fragment after the activity is
		// recreated.
		container.setId(R.id.core_fragment_container);
		setContentView(container);

		// On recreation the FragmentManager restores the fragment itself, so only the reference is
		// fetched; adding it again would create a second copy.
		if (savedInstanceState != null) {
			fragment = getSupportFragmentManager().findFragmentById(R.id.core_fragment_container);
			return;
		}
		String className = getIntent().getStringExtra("fragment");
		// Without a class name there is nothing to show, so the activity closes.
		if (className == null) {
			finish();
			return;
		}
		// The arguments also contain the "fragment" key itself.
		fragment = Fragment.instantiate(this, className, getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.core_fragment_container, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		// The fragment handles Back while canGoBack is true; otherwise the activity's normal Back
		// behaviour runs.
		if (fragment instanceof DefaultFragment && ((DefaultFragment) fragment).canGoBack()) {
			((DefaultFragment) fragment).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
