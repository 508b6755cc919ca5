package com.gartetor.widget;

import android.view.View;

/**
 * Simple interface to allow the empty view to access the special internal
 * methods of AdapterView
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Directly call {@link AdapterView#setEmptyView(View)}
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Calls {@link AdapterView#setEmptyView(View)}. It will try to find
	 * R.id.empty as a child of the given view and use this as the parameter for
	 * {@link AdapterView#setEmptyView(View)} if found, of the view itself if
	 * not.
	 */
	public void setEmptyView(View emptyView);
}
