/*
 * Shows the app name and a version text, with a back button that closes the screen using a slide
 * animation.
 */
package com.gartetor.ui.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.ProductConfig;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

/**
 * 关于：应用名称和版本
 */
public class AboutBelvoroActivity extends DefaultActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_belvoro_activity);
		findViewById(R.id.btnAboutBack).setOnClickListener(this);
		((TextView) findViewById(R.id.tvAboutAppName)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tvAboutVersion)).setText(getString(R.string.about_version, getVersionName()));
	}

	private String getVersionName() {
		// A configured product version wins; otherwise the installed package's versionName is
		// used, and an empty string if the package lookup fails.
		if (!StringUtil.isEmpty(ProductConfig.version)) {
			return ProductConfig.version;
		}
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
