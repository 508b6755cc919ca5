/*
 * Lists each RssCollectionsInfo as a row with its site name and an offline-reading checkbox. Each
 * toggle writes the flag back into the item and moves it between selectMap and unselectMap, keyed
 * by site id, for callers to read through the getters. setData swaps in a new list and starts both
 * maps empty.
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

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.belvoro.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadSettingAdapter extends BaseAdapter {
	private Context ctx;
	private List<RssCollectionsInfo> listGetNames;
	private LayoutInflater inflat;
	/**
	 * For one site id the maps stay disjoint: setOffLine adds to one and removes from the other,
	 * so the last toggle wins.
	 */
	private Map<String, RssCollectionsInfo> selectMap = new HashMap<String, RssCollectionsInfo>();
	private Map<String, RssCollectionsInfo> unselectMap = new HashMap<String, RssCollectionsInfo>();
	private SqliteCollectionsDao collectionsDao;
	
	public DownLoadSettingAdapter(Context context) {
		this(context, null);
	}

	public DownLoadSettingAdapter(Context context,
			List<RssCollectionsInfo> listNames) {
		ctx = context;
		listGetNames = listNames;
		inflat = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return listGetNames != null ? listGetNames.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listGetNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RssCollectionsInfo rci = listGetNames.get(position);
		ViewHolder vh = null;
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

		// Replaced on every bind, so a recycled checkbox reports this row's position rather than
		// its previous one.
		vh.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					setOffLine(1, position);
				} else {
					setOffLine(0, position);
				}

			}
		});
		// The listener is already attached, so if the recycled box's state differs from the item's
		// flag, setChecked fires it and setOffLine records this row; a matching state records
		// nothing.
		if (rci.getReadOffline() == 1) {
			vh.cbSelect.setChecked(true);
		} else {
			vh.cbSelect.setChecked(false);
		}
		return convertView;
	}

	public void setData(List<RssCollectionsInfo> listNames) {
		this.listGetNames = listNames;
		// Fresh maps instead of clear(), so a map returned earlier keeps its old contents.
		selectMap=new HashMap<String, RssCollectionsInfo>();
		unselectMap=new HashMap<String, RssCollectionsInfo>();
		this.notifyDataSetChanged();
	}
	public Map<String, RssCollectionsInfo> getSelectMap() {
		return selectMap;
	}

	public Map<String, RssCollectionsInfo> getUnSelectMap() {
		return unselectMap;
	}

	/**
	 * Example: checking a row whose flag is 0 sets it to 1, puts it in selectMap and removes its
	 * id from unselectMap; unchecking reverses both.
	 */
	private void setOffLine(int offline, int position) {
		RssCollectionsInfo rsi = listGetNames.get(position);
		rsi.setReadOffline(offline);
		if (offline == 1) {
			selectMap.put(rsi.getSiteId(), rsi);
			unselectMap.remove(rsi.getSiteId());
		}else {
			selectMap.remove(rsi.getSiteId());
			unselectMap.put(rsi.getSiteId(), rsi);
		}
	}

	static class ViewHolder {
		TextView tvName;
		CheckBox cbSelect;
	}
}
