/*
 * An adapter for FancyCoverFlow in which subclasses supply each cover's view through
 * getCoverFlowItem; getView is final and only forwards to it, so every view request goes through
 * that method.
 */
package com.gartetor.coverFlow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类在 getCoverFlowItem 中给出每个封面项的视图。
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int i, View reuseableView, ViewGroup viewGroup) {
		// reuseableView is the recycled view passed by the adapter view, so it may be null.
		return getCoverFlowItem(i, reuseableView, viewGroup);
	}

	public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
