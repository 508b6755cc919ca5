/*
 * Pairs a radio group of tab buttons with a view pager and keeps the checked button and the
 * current page in step. onCreateView finds both views, and onActivityCreated gets the adapter from
 * the subclass, attaches the listeners and picks the starting tab from saved state or arguments.
 * Checking a button moves the pager, and selecting a page checks the matching button, so both
 * paths update selectedItemPosition. The adapter's page count is the number of radio buttons.
 */
package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartetor.widget.ForbidenScrollViewPager;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractViewPagerAndRadioGroupFragment extends Fragment
		implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	protected RadioGroup rgContainer;
	protected ForbidenScrollViewPager vpContent;
	private AbstractPagerAdapter<?> mPagerAdapter;
	private int selectedItemPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The subclass layout must hold a RadioGroup with id rgContainer and a
		// ForbidenScrollViewPager with id myContentContainer, or the casts below fail.
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		rgContainer = (RadioGroup) view.findViewById(R.id.rgContainer);
		rgContainer.setOnCheckedChangeListener(this);
		vpContent = (ForbidenScrollViewPager) view
				.findViewById(R.id.myContentContainer);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pager view already exists here because onCreateView has run, so the adapter can be
		// attached right away.
		mPagerAdapter = newPagerAdapter(this);
		vpContent.setAdapter(mPagerAdapter);
		vpContent.setOnPageChangeListener(this);

		if (savedInstanceState != null) {
			selectedItemPosition = savedInstanceState
					.getInt(KEY_SELECTED_ITEM);
		} else {
			selectedItemPosition = 0;
		}
		
		// Arguments override saved state, and Bundle.getInt returns 0 for a missing key, so
		// arguments without this key reset the fragment to the first tab even after a restore.
		if (getArguments() != null) {
			selectedItemPosition = getArguments().getInt(KEY_SELECTED_ITEM);
		}
		// Checking the button fires onCheckedChanged, which moves the pager and colours the
		// buttons.
		checkRadioButton(selectedItemPosition);
	}

	public abstract AbstractPagerAdapter newPagerAdapter(Fragment fragment);

	@Override
	public void onResume() {
		super.onResume();
	}

	private static final String KEY_SELECTED_ITEM = "selectedItemPosition";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_SELECTED_ITEM, selectedItemPosition);
	}

	protected void checkRadioButton(int position) {
		// A position with no matching button is ignored: with three buttons, position 3 does
		// nothing.
		if (rgContainer.getChildCount() > position) {
			rgContainer.check(rgContainer.getChildAt(position).getId());
		}
	}

	public abstract int getLayoutResourceId();

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		selectedItemPosition = position;
		checkRadioButton(position);
	}

	/**
	 * Id of the last button that canCheck accepted, used to undo a refused check; it is 0 until
	 * the first accepted check.
	 */
	protected int lastCheckedId;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (!canCheck(checkedId)) {
			// Re-checking the previous id fires this listener again with lastCheckedId.
			group.check(lastCheckedId);
		} else {
			lastCheckedId = checkedId;
			// Every child is cast to RadioButton, and a button's index is used as its page index,
			// so button order must match page order.
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton buttonView = (RadioButton) group.getChildAt(i);
				if (buttonView.getId() == checkedId) {
					buttonView.setChecked(true);
					buttonView.setTextColor(useDefaultColor(checkedRadioButtonColor(), true));
					vpContent.setCurrentItem(i);
				} else {
					buttonView.setChecked(false);
					buttonView.setTextColor(useDefaultColor(uncheckedRadioButtonColor(), false));
				}

			}
		}

	}

	/**
	 * Inner, non-static class, so it reads the fragment's rgContainer and getView.
	 */
	public abstract class AbstractPagerAdapter<T> extends FragmentPagerAdapter {
		
		protected List<T> arrayList = new ArrayList<T>();
		private Fragment primaryFragment;
		
		public AbstractPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getCount() {
			return rgContainer.getChildCount();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Stores the page the pager currently shows; getPrimaryItem returns null until the
			// pager first calls this.
			primaryFragment = (Fragment)object;
		}
		
		public Fragment getPrimaryItem() {
			return primaryFragment;
		}
		
		public void add(final T t) {
			// The change is posted to the fragment's view, so the list update and
			// notifyDataSetChanged run later on the UI thread; getView must be non-null when add
			// or clear is called.
			getView().post(new Runnable() {
				
				@Override
				public void run() {
					arrayList.add(t);
					notifyDataSetChanged();
				}
			});
		}
		
		public void clear() {
			getView().post(new Runnable() {
				@Override
				public void run() {
					arrayList.clear();
					notifyDataSetChanged();
				}
				
			});
		}
	}
	
	protected boolean canCheck(int checkedId) {
		// Subclass hook; by default every button may be checked.
		return true;
	}
	
	protected int useDefaultColor(int color, boolean isChecked) {
		// A colour of 0 selects the defaults, normal_blue when checked and open_course_gray
		// otherwise; any other value is read as a colour resource id.
		return color == 0 ? (isChecked ? getResources().getColor(R.color.normal_blue)
				: getResources().getColor(R.color.open_course_gray))
				: getResources().getColor(color);
	}
	
	public abstract int checkedRadioButtonColor();
	
	public abstract int uncheckedRadioButtonColor();

	public AbstractPagerAdapter<?> getPagerAdapter() {
		return mPagerAdapter;
	}

	protected int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	protected void setSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
	}
}
