/*
 * Adds a select bar to the radio-group pager base and keeps the bar's position in step with the
 * pager. While the user drags, each scroll callback passes the page and offset to the bar. A page
 * selection while the pager is idle moves the bar straight to that page.
 */
package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.view.View;

import com.gartetor.widget.GeneralSelectBar;
import com.belvoro.R;

public abstract class AbstractViewPagerAndSelectBarFragment extends AbstractViewPagerAndRadioGroupFragment  {

	private static final String TAG = AbstractViewPagerAndSelectBarFragment.class.getSimpleName();
	protected GeneralSelectBar selectBar;
	/**
	 * Last state from onPageScrollStateChanged; 0 means idle.
	 */
	private int mScrollState;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		selectBar = (GeneralSelectBar) view.findViewById(R.id.selectBar);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super has chosen the starting position, so the bar starts on the restored
		// tab.
		initSelectBarBackgroud(getSelectedItemPosition(), 0);
	}
	
	@Override
	public void onPageSelected(int position) {
		// The check runs before super stores the new position; once super has stored it, the two
		// values would always be equal.
		if (mScrollState == 0 && getSelectedItemPosition() != position) {
			initSelectBarBackgroud(position, 0);
		}
		super.onPageSelected(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		mScrollState = state;
	}

	protected void initSelectBarBackgroud(int position, float positionOffset) {
		selectBar.onScrollTo(position, positionOffset, 0);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffsex, int pixOffset) {
		super.onPageScrolled(position, positionOffsex, pixOffset);
		initSelectBarBackgroud(position, positionOffsex);
	}
}
