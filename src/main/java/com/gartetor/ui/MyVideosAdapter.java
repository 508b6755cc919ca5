/*
 * Styles the shared ViewHolder of a video grid whose items the subscription base adapter inflates
 * from the video layout. setItemCover shows a cover bitmap stretched to fill, and setAddItemView
 * turns the same views into an add slot. Each override sets scale type, image and backgrounds
 * explicitly, so a holder that last showed the other kind of item does not keep its look.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.belvoro.R;

import java.util.List;

public class MyVideosAdapter extends MySubscriptionBaseAdapter {

	public MyVideosAdapter(Context context, List<RssChannelInfo> rssChannelList) {
		super(context, rssChannelList, R.layout.video);
	}

	@Override
	protected void setItemCover(ViewHolder viewHolder, Bitmap bitmap) {
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);		
		viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
		// A null bitmap clears the image, so the default cover background shows instead of an
		// earlier picture.
		if (null != bitmap) {
			viewHolder.ivCover.setImageBitmap(bitmap);
		} else {
			viewHolder.ivCover.setImageDrawable(null);
		}
		
		viewHolder.ivCoverTop.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	protected void setAddItemView(ViewHolder viewHolder) {
		viewHolder.tvTitle.setText("");
		viewHolder.tvTitle.setBackgroundResource(android.R.color.transparent);
		
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		viewHolder.ivCover.setImageResource(R.drawable.bookshelf_add);
		viewHolder.ivCoverTop.setBackgroundResource(android.R.color.transparent);
		viewHolder.ivCover.setBackgroundResource(R.drawable.bookshelf_add_bg_xml);
		
		viewHolder.selectedBg.setVisibility(View.GONE);
	}

	
	
}
