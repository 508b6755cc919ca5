/*
 * Backs an expandable list whose groups are categories and whose children are channels, drawing
 * each channel row with a cover, a title, an extra info line and a subscribe toggle. Group titles
 * come from the category list, while children come from a map keyed by group position, so the
 * category at index i owns the map entry for key i. The channel field picks the row style (3
 * video, 4 audio, anything else plain). The collections DAO and the subscription listener are set
 * from outside, and a toggle updates the channel object in memory, the DAO, the listener and a
 * shared subscription-version timestamp.
 */
package com.belvoro.zhangshangyutu;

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

import com.elnoren.core.util.StringUtil;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.NPChannelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoExpandableListAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private ArrayList<RssCataInfo> areaList;
	private LayoutInflater mInflater;
	private List<RssChannelInfo> emptyChannel=new ArrayList<RssChannelInfo>();
	/**
	 * Children for each group, keyed by group position; getGroup treats a missing key as an empty
	 * group.
	 */
	private Map<Integer, List<RssChannelInfo>> childChannel;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * Row style selector read in getChildView; the default of 0 selects the plain style.
	 */
	private int channel=0;
	/**
	 * When true, getChildView inflates a new row instead of reusing convertView.
	 */
	private boolean isAdded;
	private SqliteCollectionsDao collectionsDao;
	private NPChannelAdapter.SubscriptionListener   onAddSubscriptionListener;

	public VideoExpandableListAdapter(Context context, ArrayList<RssCataInfo> areaList, 
			Map<Integer, List<RssChannelInfo>> npChannelList) {
		this.context = context;
		this.areaList = areaList;
		this.childChannel = npChannelList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public int getGroupCount() {
        return areaList.size();
    }

    public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getChildrenCount(int groupPosition) {
        // Counts through getGroup, so a group with no map entry reports zero children instead of
        // failing.
        return ((List<?>)getGroup(groupPosition)).size();
    }

	@SuppressWarnings("unchecked")
	public Object getGroup(int groupPosition) {
      return childChannel.get(getChildGroupKey(groupPosition))!=null? childChannel.get(getChildGroupKey(groupPosition)):emptyChannel;
    }
	
	/**
	 * Group position is used directly as the map key; changing this mapping also changes group ids
	 * and every child lookup.
	 */
	private int getChildGroupKey(int groupPosition){
		return groupPosition;
	}

    public Object getChild(int groupPosition, int childPosition) {
        return childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return getChildGroupKey(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The channel's uuid, passed through Long.valueOf, serves as the child id, which keeps ids
        // tied to channels as hasStableIds declares.
        return  Long.valueOf(childChannel.get(getChildGroupKey(groupPosition)).get(childPosition).getUuid());
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		// Fresh views are inflated; recycled ones hand back the holder that getGenericView stored
		// as their tag.
		if (convertView == null) {
			groupViewHolder = getGenericView();
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		groupViewHolder.textView.setText(areaList.get(groupPosition).getCataName());
		
		if(isExpanded){
			childChannel.get(getChildGroupKey(groupPosition));
		}else{
			// Resource id 0 removes any background from the title of a collapsed group.
			groupViewHolder.textView.setBackgroundResource(0);
		}
		return groupViewHolder.llLayout;
    }

	/**
	 * Inflates a group row and stores the holder as the root's tag, which is what lets
	 * getGroupView read it back from convertView.
	 */
	public GroupViewHolder getGenericView() {
		GroupViewHolder groupViewHolder = new GroupViewHolder();
		groupViewHolder.llLayout = (LinearLayout)mInflater.inflate(R.layout.np_area_item, null);
		groupViewHolder.textView =(TextView) groupViewHolder.llLayout.findViewById(R.id.tvNPareaName);
		groupViewHolder.ivNextLevl=(ImageView) groupViewHolder.llLayout.findViewById(R.id.ivnext);
		groupViewHolder.llLayout.setTag(groupViewHolder);
		return groupViewHolder;
	}

	private class GroupViewHolder {
		public LinearLayout llLayout;
		public TextView textView;
		public ImageView ivNextLevl;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuse is skipped while isAdded is set, which forces a fresh inflation for every row.
		if (convertView == null||isAdded()) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.rss_channel_big_list_item2, null);
			// The divider is added only when a row is inflated here, so a reused row keeps its
			// single divider instead of gaining another on each bind.
			addBottomLine(convertView);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssChannelName);
			viewHolder.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
			viewHolder.tvVideoOwner = (TextView) convertView.findViewById(R.id.tvVideoOwner);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RssChannelInfo channelInfo = childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
		
		// The cover is read synchronously from a local file whose path is derived from the image
		// URL; when nothing is found there, the bundled default cover is decoded instead.
		String path=ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getImgUrl());
		Bitmap bmp=mImageLoader.loadLocalImageSync(path);
		if(bmp==null){
			bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.default_cover_bg);
		}
		viewHolder.ivCover.setImageBitmap(bmp);
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		
		// In the video style the speaker line appears only when the channel has an owner; in the
		// audio style it shows the episode count only when that count is above 0. The audio branch
		// keeps the bitmap that was already set above.
		if(channel==3){
			//视频默认封面
			viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
			setIVCover(viewHolder, bmp);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);
			if(!StringUtil.isEmpty(channelInfo.getVideoOwner())){
				viewHolder.tvVideoOwner.setText("主讲人:"+channelInfo.getVideoOwner());
			}else{
				viewHolder.tvVideoOwner.setVisibility(View.GONE);
			}
		}else if(channel==4){
			//音频封面
			viewHolder.ivCover.setBackgroundResource(R.drawable.audio_cover_bg);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);
			if(channelInfo.getEpisode()>0){
				viewHolder.tvVideoOwner.setText(String.format(context.getString(R.string.episodeCount), channelInfo.getEpisode()));
			}else{
				viewHolder.tvVideoOwner.setVisibility(View.GONE);
			}
		}else{
			viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
			setIVCover(viewHolder, bmp);
			viewHolder.tvVideoOwner.setVisibility(View.GONE);
		}
		
		// 2: subscribed, 0: not subscribed
		if(channelInfo.getAddState()==2){
			viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
			viewHolder.tvAdded.setVisibility(View.GONE);
		}else{
			viewHolder.tvAdded.setVisibility(View.GONE);
			viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
		}
		// Final copy so the click listener can swap the icon on this row's button.
		final ImageButton ibtnAddTmp=viewHolder.ibtnAdd;
		
		viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {

			// Flips the add state on the shared channel object first, so a later rebind of this
			// row reads the new state, then records the change.
			public void onClick(View v) {
				//添加取消关注
				if (channelInfo.getAddState() ==2) {
					channelInfo.setAddState(0);
					ibtnAddTmp.setImageResource(R.drawable.channel_btn_add);
					//数据库将此频道关注取消
					if (collectionsDao != null) {
						// The delete is scoped to the uuid plus the school and user stored at
						// login, and it is skipped when no DAO has been set.
						int schoolId=SaveLoginInfo.getSchoolId(v.getContext());
						String username=SaveLoginInfo.getUsername(v.getContext());
						collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
					}	
					if(getOnAddSubscriptionListener()!=null){
						getOnAddSubscriptionListener().onDelSubscription(channelInfo);
					}							
				}else {
					//添加关注
					channelInfo.setAddState(2);
					ibtnAddTmp.setImageResource(R.drawable.rss_offline_downloading_done);
					// The task receives the current DAO, which may be null, and the subscription
					// listener is notified only from the task's onPostExecute callback.
					AddSubscriptionTask task=new AddSubscriptionTask(context, collectionsDao);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object result) {
							if (getOnAddSubscriptionListener()!=null) {
								getOnAddSubscriptionListener().onAddSubscription(channelInfo);
								return;
							}
						}
					});
					task.executeSync(channelInfo);
				}
				//更新频道关注变更标识
				RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
			}
		});
		return convertView;

	}
	
	private class ViewHolder {
		public TextView tvTitle;
		public ImageView ivCover;
		public ImageButton ibtnAdd;
		public TextView tvAdded;
		public LinearLayout vlLine;
		public TextView tvVideoOwner;
	}
	
	/**
	 * Sets the cover bitmap, or clears the image when the bitmap is null.
	 */
	private void  setIVCover(ViewHolder viewHolder,Bitmap bmp){	
		if(bmp!=null){
			viewHolder.ivCover.setImageBitmap(bmp);	
		}else{
			viewHolder.ivCover.setImageBitmap(null);	
		}
	
	}
	@SuppressLint("ResourceAsColor")
	private void addBottomLine(View convertView) {
		ImageView bottom = new ImageView(context);
		bottom.setBackgroundResource(R.color.divider_line);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				1);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setLayoutParams(lParams);
		((RelativeLayout) convertView.findViewById(R.id.channelLayout)).addView(bottom);

	}

    
    /**
     * Children are not selectable; the only handler this adapter attaches is on the subscribe
     * button.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

	public boolean isAdded() {
		
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}



	public SqliteCollectionsDao getCollectionsDao() {
		return collectionsDao;
	}


	/**
	 * The DAO is used for unsubscribe deletes and is passed to the add task; when it is null,
	 * deletes are skipped.
	 */
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}



	public NPChannelAdapter.SubscriptionListener getOnAddSubscriptionListener() {
		return onAddSubscriptionListener;
	}



	/**
	 * The listener receives onAddSubscription after the add task finishes and onDelSubscription
	 * right after an unsubscribe; null disables both calls.
	 */
	public void setOnAddSubscriptionListener(NPChannelAdapter.SubscriptionListener onAddSubscriptionListener) {
		this.onAddSubscriptionListener = onAddSubscriptionListener;
	}
}
