/*
 * Adapts the subscription grid for newspapers: covers are stretched to fill the cell, edit mode
 * shows a selection background, the add cell uses bookshelf artwork, and a press shows an overlay.
 * The base adapter calls these hooks while binding each cell. The touch listener reads the
 * ViewHolder from the view's tag, so each convertView must carry its holder before touch events
 * arrive.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.belvoro.R;

import java.util.List;

public class MyNewspapersAdapter extends MySubscriptionBaseAdapter {
	
	public MyNewspapersAdapter(Context context, List<RssChannelInfo> channelList) {
		super(context, channelList, R.layout.newspaper);
	}

	@Override
	protected void initViewHolder(View convertView,ViewHolder viewHolder){
		super.initViewHolder(convertView, viewHolder);
	}
	
	@Override
	protected void setItemCover(ViewHolder viewHolder, Bitmap bmp) {
		// Scale type and backgrounds are set again on every bind because setAddItemView changes
		// them on recycled cells.
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
		if(editMode){
			viewHolder.selectedBg.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectedBg.setVisibility(View.GONE);
		}
		// A null bitmap clears the image, so a recycled cell does not keep another channel's
		// cover.
		if(bmp!=null){
			viewHolder.ivCover.setImageBitmap(bmp);
		}
		else{
			viewHolder.ivCover.setImageBitmap(null);
		}
		// Clears any background the add cell left on the overlay view.
		viewHolder.ivCoverTop.setBackgroundResource(android.R.color.transparent);
	}
	
	@Override
	protected void setAddItemView(ViewHolder viewHolder) {
		viewHolder.tvTitle.setText("");
		viewHolder.tvTitle.setBackgroundResource(android.R.color.transparent);
		viewHolder.ivCoverTop.setBackgroundResource(android.R.color.transparent);
		// CENTER_INSIDE keeps the add icon at its own size, and setItemCover restores FIT_XY.
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolder.ivCover.setImageResource(R.drawable.bookshelf_add);
		viewHolder.ivCover.setBackgroundResource(R.drawable.bookshelf_add_bg_xml);
		viewHolder.selectedBg.setVisibility(View.GONE);
	}
	
	@Override
	protected void setViewTouchEvent(View convertView){
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getAction();
				ViewHolder viewHolder=(ViewHolder) v.getTag();
				if(action==MotionEvent.ACTION_DOWN){
					// A press shows a translucent dark overlay, and release or cancel removes it.
					viewHolder.ivCoverTop.setImageDrawable(new ColorDrawable(0X80000000));
				}else if(action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL){
					viewHolder.ivCoverTop.setImageResource(android.R.color.transparent);
				}
				// Returning false leaves the event unconsumed, so click and long-press handling
				// still run.
				return false;
			}
		});
	}
}
