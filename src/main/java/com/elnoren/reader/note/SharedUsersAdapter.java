/*
 * Lists the user names of shared notes in a given row layout, coloring the text for the day or
 * night read mode.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 共享笔记的用户列表
 */
public class SharedUsersAdapter extends ArrayAdapter<String> {

	private int mLayoutId;

	private int mReadMode = 0;

	public SharedUsersAdapter(Context context, int layoutId, List<String> users) {
		super(context, layoutId, users);
		mLayoutId = layoutId;
	}

	/** 0 白天，1 夜间 */
	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// setReadMode only sets a field, so rows that are already shown keep their color until
		// they are bound again, for example after notifyDataSetChanged.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
		}
		TextView tv = findText(view);
		if (tv != null) {
			tv.setText(getItem(position));
			tv.setTextColor(mReadMode == 1 ? Color.rgb(153, 153, 153) : Color.BLACK);
		}
		return view;
	}

	/**
	 * Searches depth-first and returns the first TextView in child order, so that view shows the
	 * name. It returns null when there is none, and the row is then left unset.
	 */
	private static TextView findText(View v) {
		if (v instanceof TextView) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView tv = findText(g.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}
}
