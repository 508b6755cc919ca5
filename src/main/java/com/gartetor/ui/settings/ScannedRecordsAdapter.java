package com.gartetor.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.main.CoverService;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 扫描历史列表：编辑状态下可勾选多条，点删除逐条回调 OnDeleteListener
 */
public class ScannedRecordsAdapter extends BaseAdapter {

	public interface OnDeleteListener {
		public void onDelete(int position);
	}

	private Context context;
	private ArrayList<Map<String, Object>> list;
	private int layoutId;
	private boolean isEdit;
	private List<Integer> selectedPositions = new ArrayList<Integer>();
	private OnDeleteListener onDeleteListener;

	public ScannedRecordsAdapter(Context context, ArrayList<Map<String, Object>> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (!isEdit) {
			selectedPositions.clear();
		}
	}

	/**
	 * 勾选/取消勾选一条
	 */
	public void selected(int position) {
		Integer p = Integer.valueOf(position);
		if (selectedPositions.contains(p)) {
			selectedPositions.remove(p);
		} else if (position >= 0 && position < list.size()) {
			selectedPositions.add(p);
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除勾选的记录：从后往前回调，前面的位置不受影响
	 */
	public void delete() {
		List<Integer> positions = new ArrayList<Integer>(selectedPositions);
		selectedPositions.clear();
		Collections.sort(positions, Collections.reverseOrder());
		for (Integer position : positions) {
			if (onDeleteListener != null) {
				onDeleteListener.onDelete(position);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvPublisher = (TextView) convertView.findViewById(R.id.tvPublisher);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cbSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultInfo info = (SearchResultInfo) list.get(position).get("resultInfo");
		holder.tvTitle.setText(info.getTitle());
		holder.tvAuthor.setText(info.getAuthor());
		holder.tvPublisher.setText(info.getPublisher());
		Bitmap cover = null;
		if (CoverService.context != null) {
			cover = ((CoverService) CoverService.context).getCover(info.getCoverUrl());
		}
		if (cover != null) {
			holder.ivCover.setImageBitmap(cover);
		} else {
			holder.ivCover.setImageResource(R.drawable.scanned_record_default_cover);
		}
		holder.cbSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		holder.cbSelect.setChecked(selectedPositions.contains(Integer.valueOf(position)));
		return convertView;
	}

	static class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvPublisher;
		CheckBox cbSelect;
	}
}
