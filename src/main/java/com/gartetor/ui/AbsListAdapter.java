/*
 * A base adapter over a List held by reference. The count is the list size, or 0 when the list is
 * null, and item ids are the positions. Subclasses build rows in getView using the shared
 * inflater.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据源的列表适配器基类，子类实现getView
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> dataList;
	protected LayoutInflater inflater;

	public AbsListAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
