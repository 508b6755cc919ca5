/*
 * The open-course search screen. The first search loads an OpenCourseListFragment in search mode,
 * and later searches reload that same fragment with the new keyword instead of replacing it.
 */
package com.gartetor.ui;

import com.gartetor.fragment.opencourse.OpenCourseListFragment;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.belvoro.R;

/**
 * 公开课搜索：搜索结果在 OpenCourseListFragment(搜索模式)中显示
 */
public class OpenCourseSearchActivity extends AbstractSearchChannelActivity {

	@Override
	protected String getHintText() {
		return getString(R.string.please_input_opencourse_keywords);
	}

	@Override
	public void doSearch(String keyword) {
		super.doSearch(keyword);
		if (curFragment instanceof OpenCourseListFragment) {
			((OpenCourseListFragment) curFragment).reloadData(keyword, OpenCourseListFragment.SEARCH_MODE);
		} else {
			loadListFragment(OpenCourseListFragment.newInstance(keyword, OpenCourseListFragment.SEARCH_MODE));
		}
	}
}
