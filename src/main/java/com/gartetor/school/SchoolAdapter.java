/*
 * Adapter for a mixed list of areas and schools. Area rows show an arrow. A school row shows a
 * check mark when its id equals the selected id, which starts as the saved school id and changes
 * through setSelectedId. Rows are recycled, so every row sets both indicators on each bind.
 */
package com.gartetor.school;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.document.AreaInfo;

import java.util.List;

/**
 * 学校(及地区)列表；当前选中的学校打勾，地区显示箭头
 */
public class SchoolAdapter extends BaseAdapter {

	private Context context;
	private List<NamedInfo> schoolList;
	/**
	 * Starts at SaveLoginInfo.getSchoolId, which is -1 when no school has been saved, so no row is
	 * checked at first.
	 */
	private int selectedId;

	public SchoolAdapter(Context context, List<NamedInfo> schoolList) {
		this.context = context;
		this.schoolList = schoolList;
		this.selectedId = SaveLoginInfo.getSchoolId(context);
	}

	public List<NamedInfo> getSchoolList() {
		return schoolList;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
		// Calling notifyDataSetChanged redraws the visible rows so the check mark moves at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return schoolList.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow list order rather than school ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.school_list_row, null);
		}
		NamedInfo info = schoolList.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvSchoolRowName);
		ImageView ivSelected = (ImageView) convertView.findViewById(R.id.ivSchoolRowSelected);
		ImageView ivArrow = (ImageView) convertView.findViewById(R.id.ivSchoolRowArrow);
		tvName.setText(info.getName());
		boolean isArea = info instanceof AreaInfo;
		// Both visibilities are set on every bind; a recycled row would otherwise keep the arrow
		// or check mark from the item it showed before.
		ivArrow.setVisibility(isArea ? View.VISIBLE : View.GONE);
		// An area is never checked, even when its id equals the selected school id.
		ivSelected.setVisibility(!isArea && info.getId() == selectedId ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
