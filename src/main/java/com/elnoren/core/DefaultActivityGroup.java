/*
 * Hands back presses to the child activity currently shown, reapplies a saved screen brightness on
 * start, and lets subclasses veto a child's finish request through onFinishActivityGroup. The
 * remaining helpers look up views and resource ids by name.
 */
package com.elnoren.core;

import android.app.Activity;
import android.view.View;

import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.elnoren.core.util.Util;

import roboguice.activity.RoboActivityGroup;

public class DefaultActivityGroup extends RoboActivityGroup {
	@Override
	public void onBackPressed() {
		// With no current child, the back press is swallowed instead of closing the group.
		Activity childActivity = getLocalActivityManager().getCurrentActivity();
		if (childActivity != null) {
			childActivity.onBackPressed();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		float brightness = AppGlobalConfig.getScreenBrightness(this);
        if (brightness >= 0.0f) {
        	ScreenBrightnessTool.brightnessPreviewFromPercent(DefaultActivityGroup.this, brightness);
        }
	}
	
	@Override
	public void finishFromChild(Activity child) {
		// Returning false from the hook ignores the child's finish request, which keeps the group
		// open.
		if (onFinishActivityGroup()) {
			super.finishFromChild(child);
		}
	}
	
	protected boolean onFinishActivityGroup() {
		return true;
	}

	public <T extends View> T view(int resId) {
		return Util.v(this, resId);
	}
	
	public int getId(String name) {
		return Res.getId(this, name);
	}
	
	public int getStringId(String name) {
		return Res.getStringId(this, name);
	}
	
	public int getLayoutId(String name) {
		return Res.getLayoutId(this, name);
	}
	
	public int getDrawableId(String name) {
		return Res.getDrawableId(this, name);
	}
	
	public int getAnimId(String name) {
		return Res.getAnimId(this, name);
	}

	public int getColorId(String name) {
		return Res.getColorId(this, name);
	}
	
	public int getDimenId(String name) {
		return Res.getDimenId(this, name);
	}
}
