/*
 * Binds a list of maps, each holding a BestLibsInfo under the key "bestLibsInfo", to list rows.
 * Each row shows the posting date, number, cover thumbnail, praise count, content text, review
 * state and a delete control. Rows are recycled through a ViewHolder stored in the view's tag, so
 * every bind first resets the visibility the previous row may have changed. Delete taps go to the
 * OnDeleteMyPoster callback with the row position. The owner then calls setDeleteItem so that row
 * shows a progress bar instead of the delete icon.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.util.L;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyBestLibsFragmentAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Only the "bestLibsInfo" entry of each map is read.
	 */
	private List<Map<String, BestLibsInfo>> dataList;
	private Context mContext;
	
	/*************************图片缓存********************************/
	private final String preString = "small";
	/**
	 * preString replaces the "{type}" placeholder in the cover URL and also prefixes the local
	 * cache file name, so both must stay the same value.
	 */
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();

	/**
	 * While this is null, taps on the delete icon do nothing.
	 */
	private MyBestLibsFragment.OnDeleteMyPoster onDeleteMyPoster = null;

	/**
	 * Position of the row being deleted; -1 matches no row, since positions start at 0.
	 */
	private int deleteItem = -1;

	
	public MyBestLibsFragmentAdapter(Context mContext,List<Map<String, BestLibsInfo>> dataList){
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.dataList = dataList;
	}

	/**
	 * Only read inside getView, so the list must be redrawn before the progress bar appears or
	 * disappears.
	 */
	public void setDeleteItem(int deleteItem) {
		this.deleteItem = deleteItem;
	}

	public void setOnDeleteMyPoster(MyBestLibsFragment.OnDeleteMyPoster onDelPost) {
		this.onDeleteMyPoster = onDelPost;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups run once per inflated row; recycled rows reuse the cached views from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.best_libs_my_list_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			viewHolder.llPic = (LinearLayout) convertView.findViewById(R.id.llPic);
			viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewHolder.tvGood = (TextView) convertView.findViewById(R.id.tvGood);
			viewHolder.llPraise = (LinearLayout) convertView.findViewById(R.id.llPraise);
			viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
			viewHolder.tvUnPassed = (TextView) convertView.findViewById(R.id.tvUnPassed);
			viewHolder.pbDel = (ProgressBar) convertView.findViewById(R.id.pbDelete);
			viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.ivDelete);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still carry the previous row's failed-review text, hidden check icon
		// or hidden picture block, so these defaults are restored before binding.
		viewHolder.tvUnPassed.setVisibility(View.GONE);
		viewHolder.ivCheck.setVisibility(View.VISIBLE);
		viewHolder.llPic.setVisibility(View.VISIBLE);
		// The listener is replaced on every bind so it reports this row's position, not the
		// position the recycled view first showed.
		viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onDeleteMyPoster != null){
						onDeleteMyPoster.deleteMyPoster(position);
				}
			}
		});
		

		if(dataList.size() > 0){
			BestLibsInfo data = dataList.get(position).get("bestLibsInfo");
			//是否可见
			long insertTime = data.getInsertTime();
			// insertTime is treated as milliseconds since the epoch; zero or a negative value
			// hides the date. The format uses the device's default locale and time zone.
			if(insertTime > 0){
				//设置时间
				Date date = new Date(insertTime);
				L.e(insertTime+"");
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
				viewHolder.tvDate.setText(sdf.format(date));
				viewHolder.tvDate.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvDate.setVisibility(View.GONE);
			}
			
			if(!StringUtil.isEmpty(data.getNumber())){
				//编号
				viewHolder.tvNumber.setText("编号:"+data.getNumber());
				viewHolder.tvNumber.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tvNumber.setVisibility(View.GONE);
			}
			
			//判断封面是否存在
			String imgUrl = data.getImageUrl();
			if(!StringUtil.isEmpty(imgUrl)){
				//封面
				imgUrl = imgUrl.replace("{type}", preString);
				// The cover is read synchronously from the local cache path derived from the URL's
				// MD5. If it is not cached, loading returns null and the default image is shown.
				String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(imgUrl, preString);
				Bitmap bm = mImageLoader.loadLocalImageSync(path);
				if(bm != null){
					int height = DisplayUtil.dp2px(mContext, 130);
					// Keeps the aspect ratio at a fixed 130dp height. For example, a 400x200
					// bitmap at density 2 gets height 260 px and width 400*260/200 = 520 px.
					int width = bm.getWidth() * height / bm.getHeight();
					Bitmap tempBitmap = BitmapUtil.scaleBitmap(bm, width, height);
					viewHolder.ivPicture.setImageBitmap(tempBitmap);
				}else{
					viewHolder.ivPicture.setImageResource(R.drawable.best_libs_rank_default_img);
				}
				viewHolder.ivPicture.setVisibility(View.VISIBLE);
				viewHolder.llPraise.setVisibility(View.VISIBLE);

				String goodText = "";
				//点赞
				int goodSize = data.getGoodSize();
				// Below 1000 the count is shown as is, exactly 1000 shows "1K", and anything above
				// shows "1k+".
				if(goodSize < 1000){
					goodText = goodSize + "";
				}else if(goodSize == 1000){
					goodText = "1K";
				}else{
					goodText = "1k+";
				}
				viewHolder.tvGood.setText(goodText);
			}else{
				// Without a cover URL, both the picture block and the praise count are hidden.
				viewHolder.llPic.setVisibility(View.GONE);
				viewHolder.llPraise.setVisibility(View.GONE);
			}
			
			//标题
			if(!StringUtil.isEmpty(data.getContent())){
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setText(data.getContent());
			}else{
				viewHolder.tvContent.setVisibility(View.GONE);
			}
			
			//审核状态：待审核、已通过、没通过
			int checkState = data.getIsCheck();
			// 0 means pending and shows the checking icon; 1 means passed and clears the icon. -1
			// means failed: the reason text is shown and the status icon is hidden.
			if(checkState == 0){
				//待审核
				viewHolder.ivCheck.setImageResource(R.drawable.checking);
			}else if(checkState == 1){
				//已通过
				viewHolder.ivCheck.setImageDrawable(null);
			}else if(checkState == -1){
				//未通过
				viewHolder.ivCheck.setImageResource(R.drawable.check_fail);
				viewHolder.tvUnPassed.setVisibility(View.VISIBLE);
				viewHolder.tvUnPassed.setText(data.getCheckMsg());
				//审核状态隐藏
				viewHolder.ivCheck.setVisibility(View.INVISIBLE);
			}
			// Only the row at deleteItem swaps its delete icon for the progress bar.
			if (deleteItem == position){
				viewHolder.pbDel.setVisibility(View.VISIBLE);
				viewHolder.ivDel.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.pbDel.setVisibility(View.INVISIBLE);
				viewHolder.ivDel.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Holds the row's child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder{
		public TextView tvDate;
		public TextView tvUnPassed;
		public TextView tvNumber;
		public LinearLayout llPic;
		public ImageView ivCheck;
		public ImageView ivPicture;
		public TextView tvContent;
		public TextView tvGood;
		public LinearLayout llPraise;
		public ProgressBar pbDel;
		public ImageView ivDel;
	}
}
