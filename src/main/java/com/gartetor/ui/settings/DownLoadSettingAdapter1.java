/*
 * Shows a list of RSS collection entries, one row per entry with its site name and a checkbox
 * marking it for offline reading. Rows are recycled through a holder stored in each view's tag.
 * Clicking a checkbox writes the new state back into the entry and then notifies an optional
 * listener.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartetor.document.RssCollectionsInfo;
import com.belvoro.R;

import java.util.List;

public class DownLoadSettingAdapter1 extends BaseAdapter {
	private Context ctx;
	private List<RssCollectionsInfo> listGetNames;
	private LayoutInflater inflat;

	public DownLoadSettingAdapter1(Context context) {
		this(context, null);
	}

	public DownLoadSettingAdapter1(Context context,
			List<RssCollectionsInfo> listNames) {
		ctx = context;
		listGetNames = listNames;
		inflat = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// Without a list, the adapter reports zero rows.
		return listGetNames != null ? listGetNames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listGetNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RssCollectionsInfo rci = listGetNames.get(position);
		ViewHolder vh = null;
		// Views are inflated and looked up only for a new row. A recycled row reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = inflat.inflate(R.layout.download_setting_list_item,
					null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView
					.findViewById(R.id.tv_downsetting_selectedName);
			vh.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_downSetting_selectedName);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvName.setText(rci.getSiteName());
		// Only 1 counts as checked. Setting both states clears whatever a recycled checkbox showed
		// before.
		if (rci.getReadOffline() == 1) {
			vh.cbSelect.setChecked(true);
		} else {
			vh.cbSelect.setChecked(false);
		}
		final int selected = position;
		// The listener is set again on every bind so a recycled checkbox acts on its current
		// position. A click listener is used because setChecked above does not fire it.
		vh.cbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v instanceof CompoundButton) {
					// The click has already toggled the box, so this is the new state.
					boolean isChecked = ((CompoundButton) v).isChecked();
					

					RssCollectionsInfo collection = listGetNames.get(selected);
					if (collection != null) {
						// The entry is updated before the listener runs, so checking a box sets
						// readOffline to 1 before onItemChecked sees it.
						collection.setReadOffline(isChecked ? 1 : 0);
						if (onItemCheckedChangedListener != null) {
							onItemCheckedChangedListener.onItemChecked(collection, isChecked);
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * When null, changes are only stored in the entries.
	 */
	private OnItemCheckedChangedListener onItemCheckedChangedListener;
	
	public OnItemCheckedChangedListener getOnItemCheckedChangedListener() {
		return onItemCheckedChangedListener;
	}

	public void setOnItemCheckedChangedListener(
			OnItemCheckedChangedListener onItemCheckedChangedListener) {
		this.onItemCheckedChangedListener = onItemCheckedChangedListener;
	}
	
	public interface OnItemCheckedChangedListener {
		public void onItemChecked(RssCollectionsInfo item, boolean isChecked);
	}

	class ViewHolder {
		TextView tvName;
		CheckBox cbSelect;
	}
}
