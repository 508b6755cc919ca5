/*
 * Inflates a header layout into itself, then asks a subclass for the title TextView inside that
 * layout. Construction fails if either step yields nothing. After that, setTitle keeps the title
 * text and the view's visibility in step.
 */
package com.gartetor.widget.uitable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The view displayed as the header of a group in a UITableAdapter.
 */
public abstract class UITableHeaderView extends UITableItemView {

	private TextView titleView;

	public UITableHeaderView(Context context, IndexPath indexPath, int headerResId) {
		super(context, indexPath);

		// Construct the view from the layout resource
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if (inflater != null) {
			v = inflater.inflate(headerResId, this);
		}
		// Inflating with this view as root returns a view, so null here means no inflater service
		// was available.
		if (v == null)
			throw new NullPointerException("layoutid " + headerResId + "is error for UITableHeaderView");
		// This runs inside the constructor before subclass fields are initialised, so
		// implementations must look the view up in the inflated layout.
		titleView = getTitleView();
		if (titleView == null)
			throw new NullPointerException("UITableHeaderView must have the TextView  ");
	}

	public UITableHeaderView(Context context, IndexPath indexPath, int headerResId, String title) {
		this(context, indexPath, headerResId);
		this.setTitle(title);

	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setTitle(String title) {
		// Only a null title hides the view; an empty string still shows it.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
		}
		titleView.setText(title);
	}

	public abstract TextView getTitleView();
}
