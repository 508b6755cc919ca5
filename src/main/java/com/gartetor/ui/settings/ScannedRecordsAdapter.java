/*
 * Feeds a ListView of scanned book records, each a map whose "resultInfo" entry is a
 * SearchResultInfo, and lets the user check one row while in edit mode. The host turns edit mode
 * on with setEdit and marks a row with selected. It then calls delete, which passes the marked
 * position to the OnDeleteListener. Taking the row out of the shared list and refreshing is left
 * to that listener. Covers come from CoverService when its static context is set; otherwise a
 * default drawable is shown.
 */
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
import java.util.Map;

/**
 * 扫描历史列表：编辑状态下点选一条(勾选框标出)，点删除回调 OnDeleteListener 删除这一条
 */
public class ScannedRecordsAdapter extends BaseAdapter {

	/**
	 * Receives the list index of the row marked for deletion. It is only ever called with a
	 * non-negative position.
	 */
	public interface OnDeleteListener {
		public void onDelete(int position);
	}

	private Context context;
	private ArrayList<Map<String, Object>> list;
	private int layoutId;
	private boolean isEdit;
	/**
	 * Index of the checked row, or -1 for none. The selected method keeps it within
	 * 0..list.size()-1.
	 */
	private int selectedPosition = -1;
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
		// Leaving edit mode drops the mark, so a later delete does nothing. Nothing is redrawn
		// here, so the caller refreshes the list.
		if (!isEdit) {
			selectedPosition = -1;
		}
	}

	/**
	 * 选中一条
	 */
	public void selected(int position) {
		// An index outside the list, for example 5 in a 5-item list, clears the mark instead of
		// checking a row that does not exist.
		selectedPosition = position >= 0 && position < list.size() ? position : -1;
		notifyDataSetChanged();
	}

	/**
	 * 删除选中的一条
	 */
	public void delete() {
		int position = selectedPosition;
		// The mark is cleared before the callback runs, so a second delete call cannot hand out
		// the same row again.
		selectedPosition = -1;
		if (position >= 0 && onDeleteListener != null) {
			onDeleteListener.onDelete(position);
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
		// Each map must hold a SearchResultInfo under "resultInfo"; any other value makes this
		// cast throw ClassCastException.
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
			// The default image is set explicitly because a recycled row would otherwise keep the
			// cover of the row it showed before.
			holder.ivCover.setImageResource(R.drawable.scanned_record_default_cover);
		}
		holder.cbSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// The checked state is set on every bind because row views are reused across positions.
		holder.cbSelect.setChecked(position == selectedPosition);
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
