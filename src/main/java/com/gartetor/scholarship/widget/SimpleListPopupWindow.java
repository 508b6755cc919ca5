/*
 * Shows a ListView as a focusable, full-width, single-choice popup and remembers the chosen
 * position. Each time it is shown the remembered row is checked again. A tap stores the position,
 * checks that row, closes the popup and then notifies the optional listener. setSelection changes
 * the remembered row without notifying anyone.
 */
package com.gartetor.scholarship.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartetor.scholarshipbase.R;

public class SimpleListPopupWindow implements AdapterView.OnItemClickListener {
	
	private ListView lvSelector;
	private PopupWindow selectorPopupWindow;
	private ListSelectedListener mListener;
	
	/**
	 * Defaults to 0, so the first row is checked on the first show unless setSelection runs first.
	 */
	private int selectPosition;
	
	private BaseAdapter mAdapter;
	

	public SimpleListPopupWindow(ListView lvSelector) {
		this.lvSelector = lvSelector;
		// The final true makes the popup focusable, so it takes touch and key input while shown.
		selectorPopupWindow = new PopupWindow(lvSelector, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		lvSelector.setOnItemClickListener(this);
		lvSelector.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectorPopupWindow.setOutsideTouchable(true);
		// A transparent background drawable is set together with outside touches, so a tap outside
		// the popup closes it.
		selectorPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		selectorPopupWindow.setAnimationStyle(R.style.popupwindow_bottom_anmation);
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		selectorPopupWindow.showAtLocation(parent, gravity, x, y);
		// The check is applied again after the window appears so that the list shows the
		// remembered row.
		lvSelector.setItemChecked(selectPosition, true);
	}
	
	public void showAsDropDown(View anchor) {
		selectorPopupWindow.showAsDropDown(anchor);
		lvSelector.setItemChecked(selectPosition, true);
	}
	
	public BaseAdapter getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
		// The adapter is passed straight to the list, and rows come from it.
		lvSelector.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		selectPosition = position; 
		lvSelector.setItemChecked(selectPosition, true);
		// The popup is closed before the listener runs, so the listener sees it already dismissed.
		dismiss();
		
		if (mListener != null) {
			mListener.onItemSelected(position);
		}
	}
	
	public void dismiss(){
		selectorPopupWindow.dismiss();
	}
	
	public void setSelection(int position) {
		this.selectPosition = position;
		// Updates the remembered row and its check mark only; the listener is not called.
		lvSelector.setItemChecked(position, true);
	}

	public ListSelectedListener getListener() {
		return mListener;
	}

	public void setListener(ListSelectedListener mListener) {
		this.mListener = mListener;
	}
	
	public interface ListSelectedListener {
		public void onItemSelected(int position);
	}
}
