/*
 * A row of the region/school table, built by handing its row layout to the base cell view; it then
 * looks up the indicator image and the name text by id and keeps them in public fields for callers
 * to set.
 */
package com.gartetor.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.R;
import com.gartetor.widget.uitable.IndexPath;
import com.gartetor.widget.uitable.UITableCellView;

/**
 * 选择地区/学校表格的一行：名称和（有下一级时显示的）指示箭头。
 */
public class UiTableCellView4School extends UITableCellView {
	public ImageView ivInd;
	public TextView tvName;

	public UiTableCellView4School(Context context, IndexPath indexPath) {
		super(context, indexPath, R.layout.widget_uitable_cell_school);
		ivInd = (ImageView) findViewById(R.id.widget_uitable_cell_ind);
		tvName = (TextView) findViewById(R.id.widget_uitable_cell_name);
	}
}
