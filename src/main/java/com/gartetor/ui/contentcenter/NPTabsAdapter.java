/*
 * Feeds a pager from a list of tab descriptors. addTab records a fragment class, its arguments and
 * title, then notifies the pager. getItem builds a new fragment from the class name and those
 * arguments only when the pager asks for one.
 */
package com.gartetor.ui.contentcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸页的标签页(全部、地区、热门)：每页一个带参数的 Fragment，标题显示在 PagerTitleStrip 上
 */
public class NPTabsAdapter extends FragmentPagerAdapter {

	/** 标签页数 */
	public static final int TABS_COUNT = 3;

	private final FragmentActivity mActivity;
	private final List<TabInfo> mTabs = new ArrayList<TabInfo>();

	/**
	 * Holds only the class and arguments, not the fragment, so pages can be rebuilt whenever they
	 * are needed.
	 */
	static final class TabInfo {
		private final Class<? extends Fragment> clss;
		private final Bundle args;
		private final String title;

		TabInfo(Class<? extends Fragment> clss, Bundle args, String title) {
			this.clss = clss;
			this.args = args;
			this.title = title;
		}
	}

	public NPTabsAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
	}

	public void addTab(Class<? extends Fragment> clss, Bundle args, String title) {
		mTabs.add(new TabInfo(clss, args, title));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// The same args Bundle goes to each instance built for this tab.
		return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).title;
	}
}
