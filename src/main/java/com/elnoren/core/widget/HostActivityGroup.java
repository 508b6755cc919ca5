/*
 * Hosts child activities inside one screen. Each showNext or showPrevious call starts an activity
 * through the local activity manager under the given id, takes its window's decor view, and passes
 * that view to the GLViewSwitcher from the layout to animate in. Subclasses can swap the layout
 * and hook in before and after each start, and pause and resume are forwarded to the switcher.
 */
package com.elnoren.core.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.elnoren.core.DefaultActivityGroup;
import com.elnoren.core.Res;

public class HostActivityGroup extends DefaultActivityGroup {

	private GLViewSwitcher glViewSwitcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An overriding layout must still contain a GLViewSwitcher with id glView, since it is
		// cast on the next line.
		setContentView(getLayoutId());
		glViewSwitcher = (GLViewSwitcher) view(Res.getResourceId(this, "id", "glView"));
	}

	protected int getLayoutId() {
		return Res.getResourceId(this, "layout", "tab_host_activity");
	}

	public boolean showNext(String uniqueId, Intent intent) {
		return showNext(uniqueId, intent, null);
	}

	public boolean showNext(String uniqueId, Intent intent, GLViewSwitcher.AnimationConfiger configer) {
		View v = getActivityView(uniqueId, intent);
		return glViewSwitcher.showNext(v, configer);
	}

	public boolean showPrevious(String uniqueId, Intent intent) {
		return showPrevious(uniqueId, intent, null);
	}

	public boolean showPrevious(String uniqueId, Intent intent, GLViewSwitcher.AnimationConfiger configer) {
		View v = getActivityView(uniqueId, intent);
		return glViewSwitcher.showPrevious(v, configer);
	}

	private View getActivityView(String uniqueId, Intent intent) {
		// The hooks bracket only the activity start, which finishes before the switcher animates.
		onBeforeChange();
		Window w = getLocalActivityManager().startActivity(uniqueId, intent);
		onAfterChanged();
		return w.getDecorView();
	}

	protected void onBeforeChange() {
	}

	protected void onAfterChanged() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		glViewSwitcher.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glViewSwitcher.onResume();
	}

}
