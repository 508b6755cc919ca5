/*
 * Supplies list rows for the reading modes returned by PageModeUtil. Each row shows a mode's text
 * and icon, plus a check image on the selected row. setReadMode picks the text colour and check
 * drawable for day or night, and setSelectedItem marks one row. Both only store values, so the
 * list must be redrawn, for example with notifyDataSetChanged, before visible rows change.
 * Layouts, IDs, colours and drawables are all looked up by name at runtime through Res.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.reader.util.PageModeUtil;

import java.util.List;

/**
 * 
 * @className PageModeAdapter.java
 * @description: 阅读条目适配器
 * 
 */
public class PageModeAdapter extends BaseAdapter {
	private List<PageMode> listPageMode;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is selected, since row indices start at 0.
	 */
	private int selectedItem = -1;
	private Context mContext;
	private int mReadMode = 0; // 阅读模式（0-白天模式；1-夜间模式）
	/**
	 * Stays 0 until setReadMode runs, so rows bound before then use colour value 0.
	 */
	private int txtColor = 0; // 文字颜色
	private int selDrawable = 0; // 被选中条目的图片（白天，夜间）

	public PageModeAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		listPageMode = PageModeUtil.getListPageMode();
	}

	public int getCount() {
		return listPageMode.size();
	}

	public Object getItem(int i) {
		return null;
	}

	/**
	 * Returns null for an index at or past the end; a negative index still reaches List.get and
	 * throws.
	 */
	public PageMode getPageMode(int i) {
		if (i >= listPageMode.size()) {
			return null;
		}
		return listPageMode.get(i);
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// A recycled row reuses its cached child views, so inflation and view lookup happen only
		// for new rows.
		if (view == null) {
			view = mInflater.inflate(Res.getResourceId(mContext, "layout",
					"page_mode_list_item"), null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(Res.getResourceId(
					mContext, "id", "text"));
			holder.icon = (ImageView) view.findViewById(Res.getResourceId(
					mContext, "id", "iv_icon"));
			holder.select = (ImageView) view.findViewById(Res.getResourceId(
					mContext, "id", "iv_select"));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PageMode pm = listPageMode.get(i);
		holder.text.setText(pm.getTextId());
		holder.text.setTextColor(txtColor);

		holder.select.setImageResource(Res.getResourceId(mContext, "drawable",
				"pm_sel"));
		// Rows are recycled, so the check mark is hidden on every bind; otherwise a reused row
		// could keep another item's mark.
		holder.select.setVisibility(View.INVISIBLE);
		if (i == selectedItem) {
			holder.select.setVisibility(View.VISIBLE);
			// Replaces the default pm_sel image with the day or night drawable chosen by
			// setReadMode.
			holder.select.setImageResource(selDrawable);
		} else
			holder.select.setVisibility(View.INVISIBLE);
		holder.icon.setImageResource(pm.getIconId());

		return view;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
		// Any value other than 1 falls back to day colours.
		if (mReadMode == 1) {
			txtColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color",
					"night_mode_text_color"));
			selDrawable = Res.getResourceId(mContext, "drawable",
					"pm_sel_night");
		} else {
			txtColor = mContext.getResources().getColor(Res.getResourceId(mContext, "color",
					"read_set_text_color"));
			selDrawable = Res.getResourceId(mContext, "drawable", "pm_sel");
		}
	}

	static class ViewHolder {
		TextView text;
		ImageView icon;
		ImageView select;
	}
}
