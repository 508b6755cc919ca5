/*
 * Renders audio subscription channels in the shared subscription grid, adding an episode count, a
 * play-state icon and a wait spinner to each cell. The base adapter drives each cell through the
 * overridden hooks. setItemTitle compares each channel's uuid with the playingUuid and isPlaying
 * values set from outside, so callers set both and then refresh the list for a change to show.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.belvoro.R;

import java.util.List;

public class MyAudiosAdapter extends MySubscriptionBaseAdapter {
	/**
	 * Format string from R.string.episodeCount, filled with the channel's episode number in
	 * setItemTitle.
	 */
	private String episodeText;
	/**
	 * While null, no cell gets the playing highlight.
	 */
	private String playingUuid;
	/**
	 * Read only for the cell whose uuid matches playingUuid: false shows the loading state, true
	 * the playing state.
	 */
	private boolean isPlaying;

	public MyAudiosAdapter(Context context, List<RssChannelInfo> channelList) {
		super(context, channelList, R.layout.audio);
		episodeText = context.getString(R.string.episodeCount);
	}

	@Override
	protected void setAddItemView(ViewHolder viewHolder) {
		// The add cell shows only its drawable background, so any recycled title text is cleared.
		viewHolder.tvTitle.setText("");
		viewHolder.tvTitle.setBackgroundResource(R.drawable.audio_add);
	}

	@Override
	protected void initViewHolder(View convertView, ViewHolder viewHolder) {
		super.initViewHolder(convertView, viewHolder);
		// ivState and pbWait exist only in the audio layout, so they are looked up after the base
		// holder fields.
		viewHolder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
		viewHolder.pbWait = convertView.findViewById(R.id.pbWait);
	}

	@Override
	protected void setItemTitle(ViewHolder viewHolder,
			RssChannelInfo channelInfo) {
		super.setItemTitle(viewHolder, channelInfo);
		// An episode count of 3 is formatted and shown, while 0 or less hides the field.
		if(channelInfo.getEpisode()>0){
			viewHolder.tvEpisode.setVisibility(View.VISIBLE);
			viewHolder.tvEpisode.setText(String.format(episodeText, channelInfo.getEpisode()));
		}else{
			viewHolder.tvEpisode.setVisibility(View.GONE);
		}
		// For the matching cell, the branches below overwrite the title text and episode
		// visibility set above, so the title can become the loading message.
		if(playingUuid!=null&&channelInfo.getUuid().equals(playingUuid)){
			viewHolder.llTitle.setBackgroundResource(R.drawable.audio_title_paly);
			if(isPlaying){
				viewHolder.ivState.setImageResource(R.drawable.audio_pause);
				viewHolder.pbWait.setVisibility(View.GONE);
				viewHolder.tvTitle.setText(channelInfo.getChannel());
				viewHolder.tvEpisode.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivState.setImageResource(R.drawable.audio_loading);
				viewHolder.pbWait.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText("正在加载，片刻后尽享畅听。");
				viewHolder.tvEpisode.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.side_menu_bg));
			viewHolder.tvEpisode.setTextColor(mContext.getResources().getColor(R.color.side_menu_bg));
		}else{
			viewHolder.llTitle.setBackgroundResource(R.drawable.audio_title_normal);
			viewHolder.ivState.setImageResource(R.drawable.audio_normal);
			viewHolder.pbWait.setVisibility(View.GONE);
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.normal_black));
			viewHolder.tvEpisode.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
		}
	}

	@Override
	protected void setViewListener(final ViewHolder viewHolder,
			final int position) {
		super.setViewListener(viewHolder, position);
		// Tapping the state icon reports the position to the listener with true as the second
		// argument, but not in edit mode.
		viewHolder.ivState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!editMode) {
					onItemClickListener.onItemClick(position, true);
				}
			}
		});
	}
	public String getPlayingUuid() {
		return playingUuid;
	}

	public void setPlayingUuid(String playingUuid) {
		this.playingUuid = playingUuid;
	}

	public boolean isPlaying() {
		return isPlaying;
	}
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
