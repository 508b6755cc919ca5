/*
 * Binds a list of RSS channels to rows showing a cover, a title, an optional owner or episode
 * line, and a subscribe toggle button. Tapping the button flips the channel's addState between 2
 * and 0. Removing deletes the stored record through the collections DAO, keyed by uuid, school id
 * and username. Adding runs AddSubscriptionTask, and either way the listener hears of it and the
 * current time is saved as the subscription version. The channel mode picks the row style, and
 * data-change notifications are held back while the scrolling flag is set and sent when
 * setScrolling(false) is called.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.belvoro.R;

import java.util.List;

public class RssChannelAdapter extends BaseAdapter {
	private Context context;
	private List<RssChannelInfo> channelList;
	private int layoutId;
	private LayoutInflater layoutInflater;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private SqliteCollectionsDao collectionsDao;
	/**
	 * When true, getView inflates a fresh row on every call instead of reusing convertView.
	 */
	private boolean isAdded = false;
	private boolean scrolling = false;
	/**
	 * Set when a notification arrives during scrolling; cleared once the notification actually
	 * goes through.
	 */
	private boolean needNotify = false;
	/**
	 * Row style mode: 3 and 4 pick the video and audio styles in getView, and any other value
	 * picks the default cover-and-title style.
	 */
	private int channel = 0;
	private SubscriptionListener subscriptionListener;
	
	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList, int layoutId) {
		this.context = context;
		// The list is kept by reference, so clear and add change the caller's list too.
		this.channelList = channelList;
		this.layoutId = layoutId;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList) {
		this(context, channelList, R.layout.rss_channel_list_item);
	}
	
	public void clear() {
		channelList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike clear, this does not notify, so callers must call notifyDataSetChanged after adding.
	 */
	public void add(RssChannelInfo mediaInfo) {
		channelList.add(mediaInfo);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated when there is nothing to recycle or the added flag is set;
		// otherwise the holder stored in the view's tag is reused.
		if (convertView == null || isAdded()){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);
			viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssChannelName);
			viewHolder.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
			viewHolder.tvVideoOwner = (TextView) convertView.findViewById(R.id.tvVideoOwner);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RssChannelInfo channelInfo = channelList.get(position);
		// The cover is read synchronously on the calling thread from a local path derived from the
		// image URL, before the mode is even checked.
		String path = ResourcePathGenerator.getLocalImagePathByUrlMd5(channelInfo.getImgUrl());
		Bitmap bmp = mImageLoader.loadLocalImageSync(path);
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		// channel 3 shows the video owner, channel 4 the audio episode count
		if(channel==3){
			viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
			setIVCover(viewHolder, bmp);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);		
			// The owner line is shown only for a non-empty owner and is hidden otherwise.
			if(!StringUtil.isEmpty(channelInfo.getVideoOwner())){
				viewHolder.tvVideoOwner.setText("主讲人:"+channelInfo.getVideoOwner());				
			}else{
				viewHolder.tvVideoOwner.setVisibility(View.GONE);		
			}
		}else if(channel==4){
			// Audio rows get only the audio background drawable; no cover bitmap is set in this
			// branch.
			viewHolder.ivCover.setBackgroundResource(R.drawable.audio_cover_bg);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);
			// A count of 0 or less hides the line; for example 12 episodes are formatted into the
			// episodeCount string resource.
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
		
		// addState 2 means subscribed; any other value shows the add icon, and tvAdded is hidden
		// in both cases.
		if (channelInfo.getAddState() == 2) {
			viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
			viewHolder.tvAdded.setVisibility(View.GONE);
		} else {
			viewHolder.tvAdded.setVisibility(View.GONE);
			viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
		}
		
		// The listener is replaced on every bind, so it always refers to this row's current
		// channelInfo and button.
		final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
		viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 2 unsubscribes and becomes 0, and any other state subscribes and becomes
				// 2; the icon changes at once, before any storage work.
				if (channelInfo.getAddState() == 2) {
					channelInfo.setAddState(0);
					ibtnAddTmp.setImageResource(R.drawable.channel_btn_add);
					// Without a DAO the delete is skipped, but the state, icon and listener are
					// still updated.
					if (collectionsDao != null) {
						int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
						String username = SaveLoginInfo.getUsername(v.getContext());
						collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
					}
					
					if (subscriptionListener != null) {
						subscriptionListener.onDelSubscription(channelInfo);
					}
				} else {
					channelInfo.setAddState(2);
					ibtnAddTmp.setImageResource(R.drawable.rss_offline_downloading_done);
					// The task gets the same DAO, which may be null if setCollectionsDao was never
					// called.
					AddSubscriptionTask addSubscriptionTask = new AddSubscriptionTask(context, collectionsDao);
					addSubscriptionTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object result) {
							if (subscriptionListener != null) {
								subscriptionListener.onAddSubscription(channelInfo);
							}
						}
					});
					// The add listener is told from the task's onPostExecute, not straight after
					// this call.
					addSubscriptionTask.executeSync(channelInfo);
				}
				
				// Both branches stamp the current time as the subscription version.
				RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
			}
		});
		
		return convertView;
	}
	
	/**
	 * A null bitmap clears the image, so a recycled row does not keep an earlier cover.
	 */
	private void setIVCover(ViewHolder viewHolder,Bitmap bmp){
		if (bmp != null) {
			viewHolder.ivCover.setImageBitmap(bmp); //TODO 什么时候释放
		} else {
			viewHolder.ivCover.setImageBitmap(null);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// While scrolling, the refresh is skipped and only remembered through needNotify.
		if(!scrolling){
			super.notifyDataSetChanged();
			needNotify = false;
		}else{
			needNotify = true;
		}
		
	}
	
	private class ViewHolder {
		public ImageView ivCover;
		public TextView tvTitle;
		public ImageButton ibtnAdd;
		public TextView tvAdded;
		public TextView tvVideoOwner;
	}
	
	/**
	 * Delete is reported right after the local update, and add is reported from the subscription
	 * task's completion.
	 */
	public static interface SubscriptionListener {
		public void onDelSubscription(RssChannelInfo channelInfo);
		public void onAddSubscription(RssChannelInfo channelInfo);
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		// deliver a notification that was deferred while scrolling
		if(!scrolling && needNotify){
			this.notifyDataSetChanged();			
		}
	}
	

}
