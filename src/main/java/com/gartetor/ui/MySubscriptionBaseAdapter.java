/*
 * Binds the activity's channel list to grid item views and tracks which channels are selected in
 * edit mode. getView inflates or reuses an item view through a ViewHolder tag and draws a null
 * entry as the add item. It shows selection marks only while in edit mode. A tap either toggles
 * selection and reports the new count through OnUpdateSelectedNumListener, or passes the position
 * to OnItemClickListener. The activity reads and clears the same selection set when deleting, and
 * subclasses fill in the cover, the add item and extra listeners through protected hooks.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.belvoro.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySubscriptionBaseAdapter extends BaseAdapter {

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	protected OnItemClickListener onItemClickListener;
	private OnUpdateSelectedNumListener onUpdateSelectedNumListener;
	protected boolean editMode = false;
	/**
	 * A HashSet, so membership follows RssChannelInfo equals and hashCode; getSelectedChannels
	 * hands out this same instance.
	 */
	private Set<RssChannelInfo> selectedChannels;

	public interface OnItemClickListener {
		void onItemClick(int position, boolean isControl);
	}

	private LayoutInflater inflater;
	private int itemLayoutRes;
	protected Context mContext;
	/**
	 * Stored by reference, so changes the activity makes show up after notifyDataSetChanged.
	 */
	protected List<RssChannelInfo> channelList;

	public MySubscriptionBaseAdapter(Context context, List<RssChannelInfo> lstChannels, int itemLayoutRes) {
		this.mContext = context;
		this.channelList = lstChannels;
		this.inflater = LayoutInflater.from(mContext);
		this.itemLayoutRes = itemLayoutRes;
		selectedChannels = new HashSet<RssChannelInfo>();
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	/**
	 * Removes, then inserts at the target index; for A,B,C, changeOrder(0,2) removes A, leaving
	 * B,C, then inserts at index 2, giving B,C,A.
	 */
	public void changeOrder(int order1, int order2) {
		RssChannelInfo temp = channelList.remove(order1);
		channelList.add(order2, temp);

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new view gets a ViewHolder stored as its tag; a recycled view reuses the tagged
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, null);
			viewHolder = new ViewHolder();
			initViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final RssChannelInfo channelInfo = channelList.get(position);
		// a null entry is the "add" item
		if (channelInfo == null) {
			viewHolder.ivSelector.setVisibility(View.GONE);
			setAddItemView(viewHolder);
			// In edit mode the add item is hidden but keeps its grid cell; both branches set
			// visibility because a recycled view may carry the other state.
			if (editMode)
				convertView.setVisibility(View.INVISIBLE);
			else
				convertView.setVisibility(View.VISIBLE);
		} else if (channelInfo != null) {
			viewHolder.rlContainer.setVisibility(View.VISIBLE);

			// The cover is read synchronously from the local site cover path each time the item is
			// bound.
			Bitmap bmp = loadImage(channelInfo.getUuid());
			setItemCover(viewHolder, bmp);
			setItemTitle(viewHolder, channelInfo);

			if (editMode) {
				viewHolder.selectedBg.setVisibility(View.VISIBLE);
				viewHolder.ivSelector.setVisibility(View.VISIBLE);
				// The selection mark mirrors whether the channel is in selectedChannels.
				if (selectedChannels.contains(channelInfo)) {
					viewHolder.ivSelector.setSelected(true);
				} else {
					viewHolder.ivSelector.setSelected(false);
				}
			} else {
				viewHolder.ivSelector.setVisibility(View.GONE);
				viewHolder.selectedBg.setVisibility(View.GONE);
			}
		}

		// A new listener is set on every bind, so a recycled view acts on the channel and position
		// of its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					if (selectedChannels.contains(channelInfo)) {
						selectedChannels.remove(channelInfo);
					} else {
						selectedChannels.add(channelInfo);
					}
					// Reports the count after each toggle; for example, selecting two channels
					// reports 1, then 2.
					if (onUpdateSelectedNumListener != null) {
						onUpdateSelectedNumListener.onUpdateSelectedNum(selectedChannels.size());
					}
					notifyDataSetChanged();
				} else {
					// Outside edit mode the position goes to the listener with isControl false;
					// there is no null check, so the listener must be set before any tap.
					onItemClickListener.onItemClick(position, false);
				}
			}
		});
		setViewListener(viewHolder, position);
		setViewTouchEvent(convertView);
		return convertView;
	}

	protected void setViewListener(ViewHolder viewHolder, int position) {
	}

	protected void initViewHolder(View convertView, ViewHolder viewHolder) {
		viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		viewHolder.ivSelector = (ImageView) convertView.findViewById(R.id.edit_selected);
		viewHolder.ivCoverTop = (ImageView) convertView.findViewById(R.id.ivCoverTop);
		viewHolder.selectedBg = (RelativeLayout) convertView.findViewById(R.id.selectedBg);
		viewHolder.llTitle = (LinearLayout) convertView.findViewById(R.id.llTitle);
		viewHolder.tvEpisode = (TextView) convertView.findViewById(R.id.tvEpisode);
		viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
	}

	protected void setItemTitle(ViewHolder viewHolder, RssChannelInfo channelInfo) {
		viewHolder.tvTitle.setText(channelInfo.getChannel());
	}

	protected void setItemCover(ViewHolder viewHolder, Bitmap bmp) {
	}

	protected void setAddItemView(ViewHolder viewHolder) {
	}

	/**
	 * Shows the ivCoverTop overlay while the item is pressed and hides it on up or cancel;
	 * returning false leaves the event to click and drag handling.
	 */
	protected void setViewTouchEvent(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (action == MotionEvent.ACTION_DOWN) {
					viewHolder.ivCoverTop.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					viewHolder.ivCoverTop.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	protected class ViewHolder {
		public ImageView ivCover;
		public TextView tvTitle;
		public LinearLayout llTitle;
		public ImageView ivCoverTop;
		public View pbWait;
		public ImageView ivState;
		public TextView tvEpisode;
		public ImageView ivSelector;
		public RelativeLayout selectedBg;
		public RelativeLayout rlContainer;
	}

	protected Bitmap loadImage(String id) {
		return mImageLoader.loadLocalImageSync(ResourcePathGenerator.getLocalSiteCoverPath(id));
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Leaving edit mode clears the selection; the count is reported in both directions and all
	 * items are redrawn.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (!editMode) {
			selectedChannels.clear();
		}
		if (onUpdateSelectedNumListener != null) {
			onUpdateSelectedNumListener.onUpdateSelectedNum(selectedChannels.size());
		}
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public Set<RssChannelInfo> getSelectedChannels() {
		return selectedChannels;
	}

	public void setOnUpdateSelectedNumListener(OnUpdateSelectedNumListener onUpdateSelectedNumListener) {
		this.onUpdateSelectedNumListener = onUpdateSelectedNumListener;
	}

	public interface OnUpdateSelectedNumListener {
		void onUpdateSelectedNum(int selectedNum);
	}
}
