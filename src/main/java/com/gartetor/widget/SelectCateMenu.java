/*
 * Horizontal scroll view holding a row of text tabs, one per category. Tabs are added one at a
 * time, the first one added becomes selected, and the selected tab is shown by its text colour.
 * Each tab carries its category id as its tag, and onClick passes that id to the listener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvoro.R;
import com.gartetor.document.RssCataInfo;

/**
 * 横向滚动的分类菜单：每个分类一个标签，第一个默认选中，点击其他标签时选中它并回调
 * OnCataSelectedListener.onCataSelected(分类 id)。
 */
public class SelectCateMenu extends HorizontalScrollView implements View.OnClickListener {
	private final LinearLayout container;
	private OnCataSelectedListener mCallback;
	private TextView selectedView;

	public SelectCateMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setmCallback(OnCataSelectedListener callback) {
		mCallback = callback;
	}

	/** 放分类标签的容器 */
	public ViewGroup getContainer() {
		return container;
	}

	public void addChild(RssCataInfo cataInfo) {
		// This is 12 dp in pixels, for example 24 px at density 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		TextView tvCata = new TextView(getContext());
		tvCata.setText(cataInfo.getCataName());
		// onClick reads the id back as a String, so the tag must hold a String.
		tvCata.setTag(cataInfo.getCataId());
		tvCata.setGravity(Gravity.CENTER);
		tvCata.setPadding(padding, 0, padding, 0);
		tvCata.setTextSize(15);
		tvCata.setTextColor(getResources().getColor(R.color.widget_cate_text_normal));
		tvCata.setOnClickListener(this);
		container.addView(tvCata, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The first tab is selected without calling the listener.
		if (container.getChildCount() == 1) {
			select(tvCata);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing.
		if (v != selectedView) {
			select((TextView) v);
			if (mCallback != null) {
				mCallback.onCataSelected((String) v.getTag());
			}
		}
	}

	private void select(TextView tvCata) {
		// Resets the previous tab's colour so only one tab looks selected.
		if (selectedView != null) {
			selectedView.setTextColor(getResources().getColor(R.color.widget_cate_text_normal));
		}
		selectedView = tvCata;
		tvCata.setTextColor(getResources().getColor(R.color.widget_cate_text_selected));
	}

	public interface OnCataSelectedListener {
		public void onCataSelected(String cataId);
	}
}
