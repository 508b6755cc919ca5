/*
 * Supplies cover images to a cover-flow widget that appears endless. The count it reports is
 * Integer.MAX_VALUE, and each position is folded onto the backing list with a modulo. Each item
 * view is either recycled or newly inflated, and its image is loaded synchronously from a local
 * cover file chosen by the type flag passed to the constructor. If no bitmap comes back, a default
 * drawable is shown. getItem depends on the index left by the most recent getCoverFlowItem call.
 */
package com.gartetor.coverFlow;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.belvoro.R;

import java.util.List;

/**
 * CoverFlow封面式展览适配器
 * 
 */
public class FancyCoverFlowSampleAdapter<T> extends FancyCoverFlowAdapter {

	/** 普通图书 */
	public static final int BookType =0;
	/** 非图书 */
	public static final int ChnnelType =1;
	
	/**
	 * Held by reference, not copied, so items a caller adds later show up after
	 * notifyDataSetChanged. Elements must be BaseBookInfo when the type is 0 and RssChannelInfo
	 * otherwise, or the casts in getCoverFlowItem fail.
	 */
	private List<T> dataList;
	
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/** 资源类型**/
	private int chnnelType; 
	/** 当前项索引 **/
	private int itemIndex; 
	
	private Context mContext;
	
	public FancyCoverFlowSampleAdapter(Context context, List<T> dataList, int type) {
		this.dataList = dataList;
		this.chnnelType = type;
		this.mContext = context;
		this.itemIndex = 0;
	}

	@Override
	public int getCount() {
		// Reporting the maximum int lets the widget scroll without end; getCoverFlowItem wraps
		// each position by the list size.
		return Integer.MAX_VALUE;

	}

	@Override
	public Object getItem(int i) {
		// Ignores i and returns the element at the index stored by the last getCoverFlowItem call,
		// so the result follows rendering order.
		return dataList.get(itemIndex);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		
		if (reuseableView == null) {
			reuseableView = LayoutInflater.from(mContext).inflate(R.layout.item_book_coverflow, null);
		}
		ImageView imageView = (ImageView) reuseableView.findViewById(R.id.iv_cover);
		
		// When the list is null or empty the image is left untouched, so a recycled view keeps its
		// previous picture.
		if (dataList != null && dataList.size() > 0) {			
			// Folds the unbounded position onto the list, e.g. position 10 with 4 items gives
			// index 2; the size check above keeps the divisor non-zero.
			itemIndex = i % dataList.size();
			
			Bitmap bm = null;
			// Compares against 0, the BookType value; any other type takes the RssChannelInfo
			// branch.
			if (chnnelType ==0) {//普通图书
				BaseBookInfo bookInfo= (BaseBookInfo)dataList.get(itemIndex);
				int coverId = Md5Util.buildSsidByUrl(bookInfo.getBookCover());
				String path = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(coverId));
				bm = mImageLoader.loadLocalImageSync(path);
			}else{
				RssChannelInfo npInfo= (RssChannelInfo)dataList.get(itemIndex);
				String path = ResourcePathGenerator.getLocalIconPathByUrlMd5(npInfo.getImgUrl());
				bm = mImageLoader.loadLocalImageSync(path);
			}
			
			if (bm != null) {
				imageView.setImageBitmap(bm);						
			}else{
				// Reached whenever the local image load returns no bitmap, for example before a
				// cover has been downloaded.
				imageView.setImageResource(R.drawable.default_cover_bg);		
			}	

		}
			
		return reuseableView;
	}
	
}
