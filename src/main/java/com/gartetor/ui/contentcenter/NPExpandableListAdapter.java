/*
 * Shows newspaper areas as groups and each area's channels as children in an expandable list,
 * reading from an area list and an area-id-to-channels map that the caller owns, fills and
 * refreshes with notifyDataSetChanged. A child row shows a cover, a title, and either an add
 * button or a status text driven by the channel's add state. Tapping add sets the state to 1
 * ("adding") and runs AddSubscriptionTask with the DAO from setCollectionsDao. On completion it
 * sets the state to 2, saves the current time as the subscription version and passes the channel
 * to the optional subscription listener.
 */
package com.gartetor.ui.contentcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StatWrapper;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NPExpandableListAdapter extends BaseExpandableListAdapter{

	/**
	 * Group order comes from this list, and each entry's area id is the key into childChannel.
	 */
	private ArrayList<NPAreaInfo> areaList;
	/**
	 * Areas with no entry here fall back to emptyChannel, so they report zero children.
	 */
	private Map<Integer, List<RssChannelInfo>> childChannel;
	/**
	 * Shared empty list returned by getGroup for areas without channels; it is never filled.
	 */
	private List<RssChannelInfo> emptyChannel = new ArrayList<RssChannelInfo>();
	private Context context;
	/**
	 * When true, getChildView inflates a fresh row on every call instead of reusing convertView.
	 */
	private boolean isAdded;
	private LayoutInflater mInflater;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private SqliteCollectionsDao collectionsDao;
	private NPChannelAdapter.SubscriptionListener onAddSubscriptionListener;
	
	public NPExpandableListAdapter(Context context, ArrayList<NPAreaInfo> areaList, Map<Integer, List<RssChannelInfo>> npChannelList) {
		this.context = context;
		this.areaList = areaList;
		this.childChannel = npChannelList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getGroupCount() {
		return areaList.size();
	}
		
	@Override
	public int getChildrenCount(int groupPosition) {
		// getGroup returns the area's channel list rather than the area, so this is the channel
		// count. For example, an area id missing from the map gives 0.
		return ((List<RssChannelInfo>)getGroup(groupPosition)).size();
	}
	 
	@Override
	public Object getGroup(int groupPosition) {
		// Returns the channel list for the area, or emptyChannel when the map has no entry for its
		// id.
		return childChannel.get(getChildGroupKey(groupPosition)) != null? childChannel.get(getChildGroupKey(groupPosition)): emptyChannel;
	}
	
	private int getChildGroupKey(int groupPosition){
		return areaList.get(groupPosition).getAreaId();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getGroup there is no fallback, so callers must only ask for positions below
		// getChildrenCount, which implies the map holds a list for this area.
		return childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The area id serves as the group id, so it stays with the area regardless of its
		// position, as hasStableIds promises.
		return (long) getChildGroupKey(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the channel uuid converted through Long.valueOf.
		return  (long)Long.valueOf(childChannel.get(getChildGroupKey(groupPosition)).get(childPosition).getUuid());
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if(convertView == null){
			groupViewHolder = getGenericView();
		}else {
			groupViewHolder = (GroupViewHolder)convertView.getTag();
		}
		groupViewHolder.textView.setText(areaList.get(groupPosition).getAreaName());
		if(isExpanded){
			childChannel.get(getChildGroupKey(groupPosition));
		}else {
			// Passing 0 removes the background from a collapsed group's title.
			groupViewHolder.textView.setBackgroundResource(0);
		}
		return groupViewHolder.llLayout;
	}
	
	/**
	 * Inflates a group row without a parent and tags it with its holder, so getGroupView can
	 * recover the holder from a recycled convertView.
	 */
	public GroupViewHolder getGenericView(){
		GroupViewHolder groupViewHolder = new GroupViewHolder();
		groupViewHolder.llLayout = (LinearLayout) mInflater.inflate(R.layout.np_area_item, null);
		groupViewHolder.textView = (TextView) groupViewHolder.llLayout.findViewById(R.id.tvNPareaName);
		groupViewHolder.ivNextLevl = (ImageView) groupViewHolder.llLayout.findViewById(R.id.ivnext);
		groupViewHolder.llLayout.setTag(groupViewHolder);
		return groupViewHolder;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The divider from addBottomLine is added only on this fresh-inflation path, so a reused
		// row keeps the single divider it already has.
		if (convertView == null || isAdded()) {
			viewHolder = new ViewHolder();
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.rss_channel_list_item, null);
			addBottomLine(convertView);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssChannelName);
			viewHolder.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RssChannelInfo channelInfo = childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
		// Looks for a locally cached cover at a path derived from the image URL and decodes it on
		// the calling thread. If nothing is found, the bundled newspaper drawable is shown
		// instead.
		String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getImgUrl());
		Bitmap bmp = mImageLoader.loadLocalImageSync(path);
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_newspaper);
		}
		viewHolder.ivCover.setImageBitmap(bmp);
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		// add state: 2 = added, 1 = adding
		if(channelInfo.getAddState() == 2){
			viewHolder.tvAdded.setVisibility(View.VISIBLE);
			viewHolder.ibtnAdd.setVisibility(View.GONE);
			viewHolder.tvAdded.setText(R.string.added);
		}else if(channelInfo.getAddState() == 1){
			viewHolder.tvAdded.setVisibility(View.VISIBLE);
			viewHolder.ibtnAdd.setVisibility(View.GONE);
			viewHolder.tvAdded.setText(R.string.adding);
		}else {
			viewHolder.tvAdded.setVisibility(View.GONE);
			viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
		}
		// Final copies let the click listener and the task callback update this row's status
		// views.
		final TextView tvAddedTmp = viewHolder.tvAdded;
		final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
		viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the row to "adding" before the task runs and records state 1 on the
				// channel, so the row is redrawn the same way if it is rebound.
				tvAddedTmp.setVisibility(View.VISIBLE);
				ibtnAddTmp.setVisibility(View.GONE);
				tvAddedTmp.setText(R.string.adding);
				channelInfo.setAddState(1);
				// Uses the DAO set through setCollectionsDao, which must be set before any add
				// click.
				AddSubscriptionTask task = new AddSubscriptionTask(context, getCollectionsDao());
				task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					@Override
					public void onPostExecute(Object obj) {
						// On completion the state becomes 2 and the label reads "added", whatever
						// object the task passes back.
						channelInfo.setAddState(2);
						tvAddedTmp.setText(R.string.added);
						RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
						if(getOnAddSubscriptionListener() != null){
							getOnAddSubscriptionListener().onAddSubscription(channelInfo);
						}
					}
				});
				task.execute(channelInfo);
				// The statistic is recorded on the click itself, before the task finishes.
				StatWrapper.onAddSubscribe(context);
			}
		});
		return convertView;
	}

	/**
	 * Appends a full-width view, one pixel high, aligned to the bottom of the row's channelLayout;
	 * that view must be a RelativeLayout for the cast and the rule to work.
	 */
	@SuppressLint("ResourceAsColor")
	private void addBottomLine(View convertView) {
		ImageView imageView= new ImageView(this.context);
		imageView.setBackgroundResource(R.color.divider_line);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,1);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageView.setLayoutParams(lParams);
		((RelativeLayout)convertView.findViewById(R.id.channelLayout)).addView(imageView);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	private class ViewHolder {
		public ImageView ivCover;

		public TextView tvTitle;

		public ImageButton ibtnAdd;

		public TextView tvAdded;

		public LinearLayout vlLine;

	}
	private class GroupViewHolder{
		public LinearLayout llLayout;
		public TextView textView;
		public ImageView ivNextLevl;
	}
	/**
	 * Set to true by the hosting fragment after a channel screen reports an addition, which forces
	 * every child row to be rebuilt.
	 */
	public boolean isAdded() {
		return isAdded;
	}
	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}
	public SqliteCollectionsDao getCollectionsDao() {
		return collectionsDao;
	}
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	public NPChannelAdapter.SubscriptionListener getOnAddSubscriptionListener() {
		return onAddSubscriptionListener;
	}
	public void setOnAddSubscriptionListener(
			NPChannelAdapter.SubscriptionListener onAddSubscriptionListener) {
		this.onAddSubscriptionListener = onAddSubscriptionListener;
	}
}
