/*
 * Feeds a list view with rows built from maps that each hold a BestLibsInfo under the key
 * "bestLibsInfo". getView reuses row views through a ViewHolder kept in the view tag, resets it to
 * defaults, then fills in the praise count, the user and school names, and either a locally cached
 * image or the text content. The constructor keeps a reference to the caller's list, so add and
 * addList grow that same list and then notify the view to redraw.
 */
package com.gartetor.fragment.bestbeautiful;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.BestLibsInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.elnoren.core.util.StringUtil;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.Map;

public class BestBeautifulLibsNewAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflate = null;
	private ArrayList<Map<String, BestLibsInfo>> infoList = null;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * Public and mutable; it replaces "{type}" in image URLs and is also the prefix of the local
	 * cache path.
	 */
	public static String PRE_STRING = "small";

	public BestBeautifulLibsNewAdapter(Context cxt, ArrayList<Map<String, BestLibsInfo>> list) {
		context = cxt;
		inflate = LayoutInflater.from(context);
		infoList = list;
	}

	public void add(Map<String, BestLibsInfo> info) {
		infoList.add(info);
		notifyDataSetChanged();
	}
	
	public void addList(ArrayList<Map<String, BestLibsInfo>> infos) {
		infoList.addAll(infos);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conView, ViewGroup parent) {
		ViewHolder holder = null;

		if (conView == null) {
			conView = inflate.inflate(R.layout.best_beautiful_libs_new_content_item, null);
			holder = new ViewHolder();
			holder.tvPraise = (TextView) conView.findViewById(R.id.tvPraise);
			holder.tvContent = (TextView) conView.findViewById(R.id.tvContent);
			holder.tvSchool = (TextView) conView.findViewById(R.id.tvSchool);
			holder.ivPic = (ImageView) conView.findViewById(R.id.ivPic);
			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}
		// Reset first, because a recycled row still shows the previous item's text and image.
		init(holder);
		Map<String, BestLibsInfo> map = infoList.get(position);
		BestLibsInfo info = map.get("bestLibsInfo");

		boolean isImage = true;
		
		int goodSize = info.getGoodSize();
		int i = 1000;
		String good = "";
		// Abbreviates the count: 999 stays "999", 1500 becomes "1k+", and 25000 becomes "2w+",
		// since integer division truncates.
		if (goodSize < i) {
			good += goodSize;
		} else if (goodSize >= i && goodSize < 10000) {
			good += (goodSize / 1000) + "k+";
		} else {
			good += (goodSize / 10000) + "w+";
		}
		holder.tvPraise.setText(good);

		// Text content is shown only when there is no image URL; with neither, the row keeps the
		// empty text set by init.
		if (StringUtil.isEmpty(info.getImageUrl())) {
			if (!StringUtil.isEmpty(info.getContent())) {
				holder.tvContent.setText(info.getContent());
				holder.tvContent.setVisibility(View.VISIBLE);
				isImage = false;
			}
		} else {
			String imageUrl = info.getImageUrl().replace("{type}", PRE_STRING);
			String path = ResourcePathGenerator.getLocalImagePathByUrlMd5WithPrefix(imageUrl,
					PRE_STRING);
			// The cached file is read synchronously; if it is not found, the default drawable set
			// by init stays in place.
			Bitmap bitmap = mImageLoader.loadLocalImageSync(path);
			if (bitmap != null) {
				holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.ivPic.setImageBitmap(bitmap);
			}
			isImage = true;
		}
		// The user and school names are stacked on two lines.
		holder.tvSchool.setText(info.getUserName()+ "\n" + info.getSchoolName());
		if (!StringUtil.isEmpty(info.getContent()) && !isImage) {
			holder.tvContent.setText(info.getContent());
		}
		return conView;
	}

	private void init(ViewHolder holder) {
		holder.tvContent.setText("");
		holder.tvPraise.setText("0");
		holder.tvSchool.setText("");
		holder.ivPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.ivPic.setImageResource(R.drawable.best_libs_default);
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView tvPraise;
		public TextView tvContent;
		public TextView tvSchool;
		public ImageView ivPic;
	}

}
