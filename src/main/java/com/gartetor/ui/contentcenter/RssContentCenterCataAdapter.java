/*
 * Adapts a list of catalogue entries to rows of a title and an abstract, reusing inflated rows
 * through a holder kept in each view's tag. The type value, 5 by default, picks the row style.
 * setSelectedItem records a highlighted position and refreshes the list at once.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.RssCataInfo;
import com.belvoro.R;

import java.util.List;

public class RssContentCenterCataAdapter extends BaseAdapter {
	private Context mContext;
	private List<RssCataInfo> cataList;
	private int layoutId;
	private int type = 5;
	/**
	 * -1 means no row is highlighted, since positions start at 0.
	 */
	private int selectedItem = -1;
	
	
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		this.notifyDataSetChanged();
	}

	public RssContentCenterCataAdapter(Context context, List<RssCataInfo> cataList, int layoutId) {
		this.mContext = context;
		this.cataList = cataList;
		this.layoutId = layoutId;
	}
	
	public RssContentCenterCataAdapter(Context context, List<RssCataInfo> cataList) {
		this(context, cataList, R.layout.rss_cata_list_item);
	}

	public void clear() {
		cataList.clear();
		notifyDataSetChanged();
	}
	
	public void add(RssCataInfo mediaInfo) {
		// Adding does not notify; call notifyDataSetChanged afterwards.
		cataList.add(mediaInfo);
	}

	@Override
	public int getCount() {
		return cataList.size();
	}

	@Override
	public RssCataInfo getItem(int position) {
		return cataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract);
			convertView.setTag(holder);
		} else {
	        holder = (ViewHolder) convertView.getTag();
		}
		
		RssCataInfo mediaInfo = cataList.get(position);
		// type 5 shows title and intro; types 3 and 4 show a selectable title only
		if (type == 5) {
			holder.tvTitle.setText(mediaInfo.getCataName());
			holder.tvAbstract.setText(mediaInfo.getIntro());
		} else if (type == 3 || type == 4) {
			holder.tvTitle.setText(mediaInfo.getCataName());
			// The abstract view is hidden in the title-only modes.
			holder.tvAbstract.setVisibility(View.GONE);
			
			// For example, selectedItem 2 paints row 2 light blue, and every other row is reset to
			// transparent so recycled views lose an old highlight.
			if (position == selectedItem) {
				holder.tvTitle.setBackgroundColor(mContext.getResources().getColor(R.color.light_blue));
			} else {
				holder.tvTitle.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		return convertView;
	}

	/**
	 * This field is overwritten on every getView call; only the tag on each view ties a holder to
	 * its row.
	 */
	private ViewHolder holder;
	
	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvAbstract;
		public ImageView ivCover;
	}

	public int getType() {
		return type;
	}

	/**
	 * Setting the type does not refresh the list; rows restyle only on the next
	 * notifyDataSetChanged or rebind.
	 */
	public void setType(int type) {
		this.type = type;
	}
	

}
