/*
 * Binds rows for books, journals or newspapers in a resource channel list, choosing text and cover
 * by the type set through setType. Each map in the list holds a BookInfo under the hotBook key.
 * getView inflates or reuses a row and caches its views in a ListItemView tag. setView then fills
 * the text fields for the current type, and setCover shows a locally stored cover when the file
 * exists. A download callback can be stored and read back through its accessors.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.util.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ResourceChannelAdapter extends BaseAdapter {
	/**
	 * Defaults to 0 and is compared against the ResourceChannelActivity channel constants. setType
	 * must be called before rows are bound; a value that matches none of the constants leaves rows
	 * unchanged.
	 */
	private int type = 0;
	
	/**
	 * Shared loader instance used to decode cover files.
	 */
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private int layoutRes;
    
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list;

	private BookDownloadHandler bookDownloadHandler;
    
	/**
	 * Constructor using the default item layout
	 * @param context
	 * @param list
	 */
	public ResourceChannelAdapter(Context context,
            List<Map<String, Object>> list) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context); // 初始化layoutInflater
		this.list = list;
		layoutRes = R.layout.resources_channel_list_item;
	}
	
	public ResourceChannelAdapter(Context context, List<Map<String, Object>> list, int layout) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context); // 初始化layoutInflater
		this.list = list;
		layoutRes = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			
			// 获取列表项布局的视图
			convertView = layoutInflater.inflate(layoutRes, null);
			
			listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			// 获取控件对象
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
			listItemView.btnAddToShelf = (Button) convertView.findViewById(R.id.btnAddToShelf);
			
			convertView.setTag(listItemView);
			
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		setView(listItemView, position);
		
		return convertView;
	}
	
	/**
	 * 设置渲染到页面上的控件显示
	 * @param listItemView
	 * @param position
	 */
	private void setView(ListItemView listItemView, int position) { 
		if (list == null) {
			return;
		}
		
		Map<String, Object> itemViewInfo = list.get(position);
		// Rows whose map lacks hotBook keep whatever the recycled view last displayed.
		BookInfo bookInfo = (BookInfo) itemViewInfo.get("hotBook");
		
		if (bookInfo != null) {
			if (getType() == ResourceChannelActivity.CHANNEL_BOOK) {
				listItemView.tvTitle.setText(bookInfo.getTitle());
				listItemView.tvAuthor.setText("作者：" + bookInfo.getAuthor());
				
				// The ISBN line appears only for a non-null, non-empty ISBN; otherwise tvYear is
				// hidden so a recycled row does not show an old value.
				if (bookInfo.getIsbn() != null && !bookInfo.getIsbn().equals("")) {
					listItemView.tvYear.setVisibility(View.VISIBLE);
					listItemView.tvYear.setText("ISBN：" + bookInfo.getIsbn());
				} else {
					listItemView.tvYear.setVisibility(View.GONE);
				}
				
				setCover(bookInfo, listItemView, getType());
			} else if (getType() == ResourceChannelActivity.CHANNEL_JOURNAL) {
				listItemView.tvTitle.setText(bookInfo.getTitle());
				// Journals reuse tvAuthor for the ISSN and tvYear for the publication period, and
				// newspapers below do the same.
				listItemView.tvAuthor.setText("ISSN：" + bookInfo.getIssn());
				if (!StringUtil.isEmpty(bookInfo.getPeriod())) {
					listItemView.tvYear.setText("出版周期：" + bookInfo.getPeriod());
					listItemView.tvYear.setVisibility(View.VISIBLE);
				} else {
					listItemView.tvYear.setVisibility(View.GONE);
				}
				// Journal and newspaper rows hide the add-to-shelf button.
				listItemView.btnAddToShelf.setVisibility(View.GONE);
				
				setCover(bookInfo, listItemView, getType());
			} else if (getType() == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
				listItemView.tvTitle.setText(bookInfo.getTitle());
				listItemView.tvAuthor.setText("ISSN：" + bookInfo.getIssn());
				if (!StringUtil.isEmpty(bookInfo.getPeriod())) {
					listItemView.tvYear.setText("出版周期：" + bookInfo.getPeriod());
					listItemView.tvYear.setVisibility(View.VISIBLE);
				} else {
					listItemView.tvYear.setVisibility(View.GONE);
				}
				listItemView.btnAddToShelf.setVisibility(View.GONE);
				
				setCover(bookInfo, listItemView, getType());
			} 
		}
	}

	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
        public Button btnAddToShelf;
	}
	
	/**
	 * Each channel keys its local cover by a different id: dxid for books, magid for journals and
	 * npid for newspapers. A type that matches none leaves path null, so the placeholder is shown.
	 */
	private void setCover(BookInfo bookInfo, ListItemView listItemView, int type) {
		String path = null;
		if (type == ResourceChannelActivity.CHANNEL_BOOK) {
			path = ResourcePathGenerator.getLocalResourceCoverPath(bookInfo.getDxid());
		} else if (type == ResourceChannelActivity.CHANNEL_JOURNAL) {
			path = ResourcePathGenerator.getLocalResourceCoverPath(bookInfo.getMagid());
		} else if (type == ResourceChannelActivity.CHANNEL_NEWSPAPER) {
			path = ResourcePathGenerator.getLocalResourceCoverPath(bookInfo.getNpid());
		}
		
		Bitmap bitmap = null;
		// Only an existing file is decoded, through the file URI that Uri.fromFile builds from the
		// path.
		if (!TextUtils.isBlank(path)) {
			File file = new File(path);
			if (file.exists()) {
				bitmap = mImageLoader.loadImageSync(Uri.fromFile(file).toString());
			}
		}
		
		if (bitmap != null) {
			listItemView.ivCover.setImageBitmap(bitmap);
			listItemView.ivCover.setBackgroundResource(R.drawable.book_cover_bg);
		} else {
			listItemView.ivCover.setBackgroundResource(R.drawable.book_loading_cover);
			listItemView.ivCover.setImageDrawable(null);
		}
		
	}

	public BookDownloadHandler getBookDownloadHandler() {
		return bookDownloadHandler;
	}

	public void setBookDownloadHandler(BookDownloadHandler bookDownloadHandler) {
		this.bookDownloadHandler = bookDownloadHandler;
	}
	
	/**
	 * Callback that receives a path; this adapter only stores it and hands it back through the
	 * accessors.
	 */
	public interface BookDownloadHandler {
		public void downloadBook(String path);
	}
}
