/*
 * Offers view lookup, a pair of back-navigation hooks, a finishing check, fragment launching
 * through FragmentContainerActivity and name-based resource lookups. Each of these goes through
 * the host activity instead of the fragment itself.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.elnoren.core.util.Util;

import roboguice.fragment.RoboFragment;

public class DefaultFragment extends RoboFragment {

	/**
	 * Searches the host activity's whole view hierarchy rather than only this fragment's view, so
	 * an id that also appears elsewhere on screen can match.
	 */
	public <T extends View> T view(int resId) {
		return Util.v(getActivity(), resId);
	}
	
	public <T extends View> T view(View v, int resId) {
		return Util.v(v, resId);
	}
	

	public <T extends View> T findViewById(int resId) {
		return view(resId);
	}
	
	public void onBackPressed() {}

	/**
	 * 判断Fragment是否可以返回
	 * @return
	 */
	public boolean canGoBack() {
		return false;
	}
	
	/**
	 * 当页面不显示的时候或者页面销毁的时候返回true
	 * @return
	 */
	public boolean isFinishing() {
		// Any one of three conditions counts as finishing: no host activity, a host that is
		// finishing, or detachment; the swipe-back fragment uses this to avoid popping the back
		// stack twice.
		return getActivity() == null || getActivity().isFinishing() || isDetached();
	}
	
	/**
	 * 打开Fragment，注意Intent必须指定一个ComponentName，并且ComponentName的ClassName必须是继承自
	 * android.support.v4.app.Fragment
	 * @param intent
	 */
	public void startFragment(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
		}
		intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
		intent.putExtra("fragment", component.getClassName());
		// Needs an attached activity, because getActivity() is dereferenced without a check.
		getActivity().startActivity(intent);
	}
	
	public int getId(String name) {
		return Res.getId(getActivity(), name);
	}
	
	public int getStringId(String name) {
		return Res.getStringId(getActivity(), name);
	}
	
	public int getLayoutId(String name) {
		return Res.getLayoutId(getActivity(), name);
	}
	
	public int getDrawableId(String name) {
		return Res.getDrawableId(getActivity(), name);
	}
	
	public int getAnimId(String name) {
		return Res.getAnimId(getActivity(), name);
	}

	public int getColorId(String name) {
		return Res.getColorId(getActivity(), name);
	}
	
	public int getDimenId(String name) {
		return Res.getDimenId(getActivity(), name);
	}
}
