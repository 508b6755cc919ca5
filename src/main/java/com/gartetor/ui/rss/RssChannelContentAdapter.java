/*
 * Binds a list of RssChannelItemInfo records to row views, and picks for each row which tag,
 * cover, image, abstract and time fields show based on the item's resource type. getView reuses
 * rows through a ViewHolder stored in the row's tag. For types not handled by a specific branch,
 * it loads a locally cached image by item id and shrinks it to the ad cover dimensions. When a
 * SqliteSiteDao has been set, a title turns gray if the logged-in username appears in that site's
 * read-users string. Taps on a row's content area go to an optional OnRssItemClickListener. clear,
 * add and addAll change the list that was passed in, in place.
 */
package com.gartetor.ui.rss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.BitmapUtil;
import com.belvoro.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RssChannelContentAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so clear, add and addAll also change the caller's list.
	 */
	private List<RssChannelItemInfo> channelItemList;
	private LayoutInflater layoutInflater;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * Layout inflated for new rows; the two-argument constructor passes rss_channel_content_item.
	 */
	private int layoutId;
	private final String TAG = RssChannelContentAdapter.class.getSimpleName();
	/**
	 * Optional; while null, getView skips the read-state lookup and every title is drawn black.
	 */
	private SqliteSiteDao siteDao;
	private String channelTitle;
	/**
	 * Read only in the fallback branch of getView: when true, the tag text is built from the
	 * item's source.
	 */
	private boolean isFromFavorite;
	public void setFromFavorite(boolean isFromFavorite) {
		this.isFromFavorite = isFromFavorite;
	}

	public RssChannelContentAdapter(Context context,List<RssChannelItemInfo> channelList,int layoutId){
		this.context = context;
		this.channelItemList = channelList;
		this.layoutId = layoutId;
		layoutInflater = LayoutInflater.from(context);
	}
	public RssChannelContentAdapter(Context context,List<RssChannelItemInfo> channelList){
		this(context,channelList,R.layout.rss_channel_content_item);
	}
	/**
	 * Each mutator calls notifyDataSetChanged so attached list views rebind at once.
	 */
	public void clear() {
		channelItemList.clear();
		notifyDataSetChanged();
	}
	public void add(RssChannelItemInfo channelInfo) {
		channelItemList.add(channelInfo);
		notifyDataSetChanged();
	}
	public void addAll(List<RssChannelItemInfo> channelInfoList) {
		channelItemList.addAll(channelInfoList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return channelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids carry no item identity.
		return 0;
	}
	
	
	/**
	 * Defers to BaseAdapter, which gives every row the same view type, so any recycled row may be
	 * rebound to any item.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RssChannelItemInfo channelItemInfo = channelItemList.get(position);
		final int pos = position;
		ViewHolder viewHolder;
		// New rows are inflated without a parent. Their child views are cached in a ViewHolder set
		// as the row's tag, so recycled rows skip the findViewById calls.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);
			viewHolder.ivCover = (ImageView)convertView.findViewById(R.id.ivCover);
			viewHolder.ivContent = (ImageView)convertView.findViewById(R.id.ivRssContentImg);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvRssContentTitle);
			viewHolder.tvTag = (TextView)convertView.findViewById(R.id.tvTag);
			viewHolder.tvAbstract = (TextView)convertView.findViewById(R.id.tvRssContentAbstract);
			viewHolder.tvTimeAndFrom = (TextView)convertView.findViewById(R.id.tvRssContentTimeAndFrom);
			viewHolder.llClassify = (LinearLayout)convertView.findViewById(R.id.llClassify);
			
			viewHolder.tvClassify = (TextView)convertView.findViewById(R.id.tvClassify);
			viewHolder.llContent = (LinearLayout)convertView.findViewById(R.id.llcontent);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.tvTitle.setText(channelItemInfo.getTitle());
		// Clear the tag and hide the classify block first, because a recycled row may still hold
		// values from an earlier item.
		viewHolder.tvTag.setText("");
		viewHolder.llClassify.setVisibility(View.GONE);
		// Types 11, 12 and 13 hide the content image, cover and abstract and show a type tag. They
		// differ in the time field: 11 shows the author only when it is non-empty, 12 shows the
		// author, and 13 shows the publish date.
		if (channelItemInfo.getResourceType() == 11) {
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_book));
			viewHolder.tvTag.getPaint().setFakeBoldText(true);
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_book);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(channelItemInfo.getAuthor())) {
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
				viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			}
		}else
		if (channelItemInfo.getResourceType() == 12) {
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_jour));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_jour);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if (channelItemInfo.getResourceType() == 13) {
			String source = channelItemInfo.getSource();
			if (StringUtil.isEmpty(source)) {
			}
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_np));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setImageResource(R.drawable.iv_favorite_np);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getPubDate());
			viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
		} else if (channelItemInfo.getResourceType() == 101) {
			// For 101 and 102 only the title and tag stay visible; the author is written to the
			// time field but that field is hidden.
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_hdgg));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.GONE);
		} else if (channelItemInfo.getResourceType() == 102) {
			viewHolder.tvTag.setText(context.getResources().getString(R.string.tag_xljz));
			viewHolder.ivContent.setVisibility(View.GONE);
			viewHolder.ivCover.setVisibility(View.GONE);
			viewHolder.tvAbstract.setVisibility(View.GONE);
			viewHolder.tvTimeAndFrom.setText(channelItemInfo.getAuthor());
			viewHolder.tvTimeAndFrom.setVisibility(View.GONE);
		}else{
			// Fallback for every other resource type, including 2. The tag is rewritten only when
			// isFromFavorite is true; otherwise it stays blank from the reset above.
			String source = "";
			if (isFromFavorite) {
				source = channelItemInfo.getSource();
				// An empty source falls back to a fixed label, which differs for type 2 and all
				// other types. The chosen text is substituted into the tag_rss format string.
				if (channelItemInfo.getResourceType() == 2) {					
					if (StringUtil.isEmpty(source)) {
						source = "报纸";
					}
				} else {
					if (StringUtil.isEmpty(source)) {
						source = "Rss";
					}			
				}
				viewHolder.tvTag.setText(String.format(context.getResources().getString(R.string.tag_rss), source));
			}
			
			// A non-empty reVersion value is shown in the classify block; otherwise the block
			// stays hidden.
			if(!StringUtil.isEmpty(channelItemInfo.getReVersion())){
				viewHolder.tvClassify.setText(channelItemInfo.getReVersion());
				viewHolder.llClassify.setVisibility(View.VISIBLE);
			}else{
				viewHolder.llClassify.setVisibility(View.GONE);
			}			
			viewHolder.ivCover.setVisibility(View.GONE);
			// The bitmap is loaded synchronously from a local path derived from the item id; a
			// null result hides the content image.
			String path = ResourcePathGenerator.getLocalImagePathById(channelItemInfo.getId());
			Bitmap bmp = mImageLoader.loadLocalImageSync(path);
			
			if(bmp != null){
				// shrink the image so it fits inside the ad cover bounds
				int reqMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.adCover_height);
				int reqMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.adCover_width);
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// Only bitmaps larger than the limits are scaled. If one side is too large, that
				// side is scaled to its limit. If both are, the width follows the aspect ratio at
				// the maximum height, capped at the maximum width. For example, with limits
				// 200x100, a 400x300 bitmap gives 400/300*100 ≈ 133, which is under 200, so it is
				// scaled to width 133.
				if(width > reqMaxWidth || height > reqMaxHeight){
					if(width > reqMaxWidth && height <= reqMaxHeight){
						bmp = BitmapUtil.scaleBitmapW(bmp, reqMaxWidth);
					}else if(height > reqMaxHeight && width <= reqMaxWidth){
						bmp = BitmapUtil.scaleBitmapH(bmp, reqMaxHeight);
					}else{
						double reqWidth = ((double)width/(double)height) * ((double)reqMaxHeight);
						if(reqWidth > reqMaxWidth){
							reqWidth = reqMaxWidth;
						}
						bmp = BitmapUtil.scaleBitmapW(bmp, (int)reqWidth);
					}
				}
				viewHolder.ivContent.setImageBitmap(bmp);
				viewHolder.ivContent.setVisibility(View.VISIBLE);
			}else{
				viewHolder.ivContent.setVisibility(View.GONE);
			}
			String description = channelItemInfo.getDescription();
			viewHolder.tvAbstract.setVisibility(View.VISIBLE);
			
			// The description is rendered as HTML; null or empty clears the abstract so text from
			// a recycled row does not remain.
			if(description == null || description.equals("")){
				viewHolder.tvAbstract.setText("");
			}else{
				viewHolder.tvAbstract.setText(Html.fromHtml(description));
			}
			String timeStr = channelItemInfo.getPubDate();
			// An empty publish date clears the text but leaves the field's visibility unchanged.
			if(timeStr == null  || timeStr.equals("")){
				viewHolder.tvTimeAndFrom.setText("");
			}else{
				viewHolder.tvTimeAndFrom.setText(timeStr);
				viewHolder.tvTimeAndFrom.setVisibility(View.VISIBLE);
			}
		}
		
		// The read state uses a substring contains check of the logged-in username against the
		// stored read-users string. A match grays the title and anything else resets it to black,
		// so recycled rows do not keep an old color.
		String alreadyReadedUsers = null;
		if (siteDao != null) {
			RssSiteInfo siteInfo = siteDao.getSiteInfo(channelItemInfo.getId());
			if (siteInfo != null) {
				alreadyReadedUsers = siteInfo.getAlreadyReadedUsers();
			}			
		}
		if ((alreadyReadedUsers != null) && (alreadyReadedUsers.contains(SaveLoginInfo.getUsername(context)))) {
			viewHolder.tvTitle.setTextColor(Color.GRAY);
		} else {
			viewHolder.tvTitle.setTextColor(Color.BLACK);
		}
		// A new listener is attached on every bind so it captures this row's item and position.
		// The listener field is read at click time, so a listener set after binding still receives
		// clicks.
		viewHolder.llContent.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				if (onRssItemClickListener != null) {
					onRssItemClickListener.onRssItemClick(channelItemInfo, pos);					
				}
			}
		});
		return convertView;
	}

	/**
	 * Callback that receives the tapped item and its adapter position.
	 */
	public interface OnRssItemClickListener {
		void onRssItemClick(RssChannelItemInfo channelItemInfo, int position);
	}
	
	/**
	 * Picks a date pattern by resource type, with a date-only dotted pattern for type 2, and turns
	 * the publish date into relative-time text via getDateString.
	 */
	private String timeUptoNow(RssChannelItemInfo channelItemInfo) {
		SimpleDateFormat df = null;
		if (channelItemInfo.getResourceType() == 2) {
			df = new SimpleDateFormat("yyy.MM.dd");
		} else {
			df = new SimpleDateFormat("yyy-MM-dd HH:mm");
		}

		String prefixString = getDateString(channelItemInfo.getPubDate(), df);
		return prefixString;
	}
	
	/**
	 * Caches one row's child views; stored as that row view's tag.
	 */
	public class ViewHolder{
		public TextView tvTitle;
		public TextView tvTag;
		public TextView tvAbstract;
		public TextView tvTimeAndFrom;
		public ImageView ivContent;//内容图片
		public ImageView ivCover;//列表右侧图片
		public LinearLayout llClassify;
		public LinearLayout llContent;
		public TextView tvClassify;
		public boolean readed = false;
	}
	
	/**
	 * Parses dateStr and buckets the time elapsed since then into whole days, hours or minutes,
	 * each truncated by integer division. A minute or less, or a future date, gives the fixed
	 * just-now text. For example, 90,000,000 ms is over 86,400,000, so the result is 1 with the
	 * day suffix. A parse failure returns null.
	 */
	private String getDateString(String dateStr, DateFormat df) {
		String s = null;
		try {
			Date date = df.parse(dateStr);
			Calendar time = Calendar.getInstance();
			time.setTime(date);
			long dateMillis = time.getTimeInMillis();
			long curMillis = System.currentTimeMillis();
			long duration = curMillis - dateMillis;
			if (duration > 86400000) {
				s = duration / 86400000 + "天前";
			} else if (duration > 3600000) {
				s = duration / 3600000 + "小时前";
			} else if (duration > 60000) {
				s = duration / 60000 + "分钟前";
			} else {
				s = "刚刚";
			}
		} catch (ParseException e) {
		}
		return s;
	}
	
	/**
	 * Turns on read-state coloring in getView; it applies from the next bind.
	 */
	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}
	public void setCurChannelTitle(String channel) {
		this.channelTitle = channel;
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	private OnRssItemClickListener onRssItemClickListener;
	public void setOnRssItemClickListener(OnRssItemClickListener onRssItemClickListener) {
		this.onRssItemClickListener = onRssItemClickListener;
	}
}
