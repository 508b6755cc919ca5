/*
 * Binds OPDS catalog rows to recycled list item views. Each row is a map keyed by entry kind.
 * getView reuses a ViewHolder kept in the view tag, then handleEntryType picks one entry from the
 * row's map by a fixed priority and calls the matching EntryTypeHandler callback. A data entry
 * shows its title, a cleaned author line, a cover decoded synchronously from a local cache path,
 * and a download-state icon looked up through the shelf DAO. The other kinds share
 * setTitleAndContent, which hides the download controls. Clicking the state icon passes the entry
 * to the listener set by setAddToBookShelfListener.
 */
package com.gartetor.bookstore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.dao.IShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.util.Md5Util;
import com.gartetor.bookstore.R;
import com.gartetor.bookstore.util.Entry;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.elnoren.core.util.StringUtil;

import java.util.List;
import java.util.Map;

public class OpdsSiteAdapter extends BaseAdapter {
	protected final String TAG = OpdsSiteAdapter.class.getSimpleName();
	
	private Context context;
	/**
	 * Each map is one row; handleEntryType reads only the keys "dir", "data", "login", "logout"
	 * and "register". The list is held by reference, so clear() and add() change the caller's
	 * list.
	 */
	private List<Map<String, Entry>> entryList;
	private LayoutInflater layoutInflater;
	private int layoutId;
	/**
	 * Cover target size in pixels, converted from dp only by the six-argument constructor; the
	 * other constructors leave both at 0, which makes getView decode covers without a target size.
	 */
	private int coverWidth;
	private int coverHeight;
	
	/**
	 * Stays null unless the six-argument constructor is used; then isExitOnShelf returns null for
	 * every ssid and no row shows an on-shelf state.
	 */
	protected IShelfDao shelfDao;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	private BtnAddToBookShelfListener addToBookShelfListener;

	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList) {
		this.context = context;
		this.entryList = entryList;
		this.layoutId = R.layout.rss_cata_list_item;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList, int layoutId) {
		this.context = context;
		this.entryList = entryList;
		this.layoutId = layoutId;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList, IShelfDao shelfDao, int layoutId, int coverWidth, int coverHeight) {
		this.context = context;
		this.entryList = entryList;
		this.layoutId = layoutId;
		this.shelfDao = shelfDao;
		this.coverWidth = DisplayUtil.dp2px(context, coverWidth);
		this.coverHeight = DisplayUtil.dp2px(context, coverHeight);
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Notifies at once, so the list view drops its rows immediately.
	 */
	public void clear() {
		entryList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Does not notify; callers must call notifyDataSetChanged after adding rows.
	 */
	public void add(Map<String, Entry> channelInfo) {
		this.entryList.add(channelInfo);
	}

	@Override
	public int getCount() {
		return entryList.size();
	}

	@Override
	public Map<String, Entry> getItem(int idx) {
		return entryList.get(idx);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int id) {
		return 0;
	}
	
	
	@Override
	public View getView(final int idx, View convEntryView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new view is inflated without a parent and its child lookups are cached in a holder
		// stored as the tag; recycled views take the holder back from the tag.
		if(convEntryView == null){
			holder = new ViewHolder();
			convEntryView = layoutInflater.inflate(layoutId, null);
			holder.layout = convEntryView;
			holder.tvTitle = (TextView) convEntryView.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convEntryView.findViewById(R.id.tvRssCataItemAbstract);
			holder.tvAbstract2 = (TextView) convEntryView.findViewById(R.id.tvRssCataItemAbstract2);
			holder.ivCover = (ImageView) convEntryView.findViewById(R.id.iCover);
			holder.ivState = (ImageView) convEntryView.findViewById(R.id.ivDownloadState);
			holder.pbWaitDownload = (ProgressBar) convEntryView.findViewById(R.id.pbwaitDownload);
			
			convEntryView.setTag(holder);
		}else {
			holder = (ViewHolder) convEntryView.getTag();
		}
		
		final ViewHolder fholder = holder;
		// A recycled view may have been hidden by isNullEntry for an earlier row, so visibility is
		// restored before each bind.
		fholder.layout.setVisibility(View.VISIBLE);
		handleEntryType(new EntryTypeHandler() {
			
			@Override
			public void isDirEntry(Entry e) {
				setTitleAndContent(e, fholder);
			}
			
			@Override
			public void isDataEntry(final Entry e) {
				if (e.getTitle() != null)
					fholder.tvTitle.setText(e.getTitle());
				else
					fholder.tvTitle.setText("");
				
				//-- 作者、简介 
				if (e.getAutorname() != null) {
					String author = dealAuthorname(e.getAutorname());
					fholder.tvAbstract.setText(author);
					fholder.tvAbstract.setMaxLines(1);
					fholder.tvAbstract.setVisibility(View.VISIBLE);
				}else {
					fholder.tvAbstract.setText("");
					fholder.tvAbstract.setVisibility(View.GONE);
				}
				
				//-- 封面图
				fholder.ivCover.setVisibility(View.VISIBLE);
				// Cleared first so that a recycled row shows no stale cover when the cache has no
				// file for this entry.
				fholder.ivCover.setImageDrawable(null);
				if(e.getBookcover() != null && e.getBookcover().getLinkhref() != null) {
					
					// The cache path is keyed by Md5Util.buildSsidByUrl of the cover link, so
					// entries sharing a cover URL share one cached file.
					String imageLocalPath = ResourcePathGenerator.getLocalOpdsCoverPath(
							String.valueOf(Md5Util.buildSsidByUrl(e.getBookcover().getLinkhref())));
					
					Bitmap bm = null;
					// Decodes to the cover size only when both dimensions are set; with either at
					// 0 the loader call without a size is used.
					if(coverHeight != 0 && coverWidth != 0) {
						
						bm = mImageLoader.loadLocalImageSync(imageLocalPath, new ImageSize(coverWidth, coverHeight));
					} else {
						bm = mImageLoader.loadLocalImageSync(imageLocalPath);
					}
					if(bm != null) {
						fholder.ivCover.setImageBitmap(bm);
						fholder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				
				//-- 显示下载按钮
				fholder.ivState.setVisibility(View.VISIBLE);
				// With no ssid there is nothing to match against the shelf, so both download
				// controls are hidden and no click listener is attached.
				if(StringUtil.isEmpty(e.ssid)) {
					fholder.ivState.setVisibility(View.INVISIBLE);
					fholder.pbWaitDownload.setVisibility(View.INVISIBLE);
				} else {
					// The order is: on shelf gives a disabled icon (completed == 1 means
					// downloaded, otherwise downloading); else state 1 shows the progress spinner;
					// else the enabled download icon is shown.
					Book book = isExitOnShelf(e.ssid);
					if(book != null) {
						fholder.ivState.setVisibility(View.VISIBLE);
						fholder.pbWaitDownload.setVisibility(View.INVISIBLE);
						fholder.ivState.setEnabled(false);
						if(book.getCompleted() == 1) {
							fholder.ivState.setImageResource(R.drawable.opds_downloaded);
						} else {
							fholder.ivState.setImageResource(R.drawable.book_offline_downloading);
						}
					} else if(e.state == 1) {
						fholder.ivState.setVisibility(View.INVISIBLE);
						fholder.pbWaitDownload.setVisibility(View.VISIBLE);
					} else {
						fholder.pbWaitDownload.setVisibility(View.INVISIBLE);
						fholder.ivState.setImageResource(R.drawable.opds_download);
						fholder.ivState.setEnabled(true);
					}
					// The listener field is read at click time, so a listener set after binding
					// still receives the entry.
					fholder.ivState.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(addToBookShelfListener != null) {
								addToBookShelfListener.addToBookShelf(e);
							}
						}
					});
				}
			}

			private Spanned dealContent(String content) {
				return com.elnoren.core.util.StringUtil.isEmpty(content) ? Html.fromHtml("") :  Html.fromHtml(content.replaceAll("\n|\t", ""));
			}

			@Override
			public void isLogoutEntry(Entry e) {
				setTitleAndContent(e, fholder);
			}
			
			@Override
			public void isLoginEntry(Entry e) {
				setTitleAndContent(e, fholder);
			}

			@Override
			public void isNullEntry() {
				L.i(TAG, "listview item 未获取到数据");
				//-- 未加载到内容的item隐藏掉
				fholder.layout.setVisibility(View.GONE);
			}

			@Override
			public void isRegisterEntry(Entry e) {
				setTitleAndContent(e, fholder);
			}
		}, entryList.get(idx));
		return convEntryView;
	}

	/**
	 * Makes two DAO calls, an existence check and then a fetch mapped with BOOK_INFO_MAPPER.
	 */
	private Book isExitOnShelf(String ssid) {
		if (shelfDao != null && shelfDao.isExist(ssid)) {
			Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
			return book;
		} else {
			return null;
		}
	}
	private String dealAuthorname(String autorname) {
		String res;
		if(com.elnoren.core.util.StringUtil.isEmpty(autorname)) {
			res = "作者：未知";
		} else {
			if (!autorname.contains("作者")) {
				autorname = "作者：" + autorname;
			}
			autorname = autorname.replaceAll("\n|\t", "");
			
			int subIndex = autorname.indexOf("http:");
			res = (subIndex != -1? autorname.substring(0, subIndex) : autorname);
		}
		return res;
	}
	
	/**
	 * Shared by every kind except data. It also clears the state icon's click listener, so a
	 * recycled data row's handler cannot fire for this row.
	 */
	protected void setTitleAndContent(Entry entry, ViewHolder holder) {
		if (entry.getTitle() != null) {
			holder.tvTitle.setText(entry.getTitle().trim());
		} else {
			holder.tvTitle.setText("");
		}

		// A blank author hides the abstract and pads the title instead.
		if (entry.getAutorname() != null	&& !entry.getAutorname().trim().equals("")) {
			holder.tvAbstract.setText(dealAuthorname(entry.getAutorname().replaceAll("\n|\t", "")));
			holder.tvAbstract.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitle.setPadding(8, 16, 8, 16);
			holder.tvAbstract.setVisibility(View.GONE);
		}
		
		// Only a null bookcover hides the cover view; a non-null one leaves ivCover with the
		// visibility the recycled view already had.
		if(entry.getBookcover() == null) {
			if(holder.ivCover.getVisibility() != View.GONE) {
				holder.ivCover.setVisibility(View.GONE);
			}
		}
		
		if(holder.ivState != null) {
			holder.ivState.setVisibility(View.INVISIBLE);
			holder.ivState.setOnClickListener(null);
		}
		if(holder.pbWaitDownload != null) {
			holder.pbWaitDownload.setVisibility(View.INVISIBLE);
		}
	}
	
	private class ViewHolder {
		public TextView tvTitle;
		public TextView tvAbstract;
		public TextView tvAbstract2;
		public ImageView ivCover;
		public ImageView ivState;
		public View layout;
		
		public ProgressBar pbWaitDownload;
	}

	/**
	 * Exactly one callback runs per row, by priority logout, login, dir, data, register. For
	 * example, a map holding both "dir" and "data" goes to isDirEntry. A map with none of these
	 * keys goes to isNullEntry.
	 */
	public void handleEntryType(EntryTypeHandler ent, Map<String, Entry> entryMap) {
		Entry dirEntry = entryMap.get("dir");
		Entry dataEntry = entryMap.get("data");
		Entry loginEntry = entryMap.get("login");
		Entry logoutEntry = entryMap.get("logout");
		Entry registerEntry = entryMap.get("register");
		if (logoutEntry != null) {
			ent.isLogoutEntry(logoutEntry);
		} else if (loginEntry != null) {
			ent.isLoginEntry(loginEntry);
		} else if (dirEntry != null) {
			ent.isDirEntry(dirEntry);
		}  else if (dataEntry != null) {
			ent.isDataEntry(dataEntry);
		} else if (registerEntry != null) {
			ent.isRegisterEntry(registerEntry);
		} else {
			ent.isNullEntry();
		}
	}

	/**
	 * Every position is clickable, including rows hidden by isNullEntry.
	 */
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	private String getCoverUrl(Entry item) {
		String url = "";
		if (item.getBookcover() != null	&& item.getBookcover().getLinkhref() != null) {
			url = item.getBookcover().getLinkhref();
		} else {
			url = "";
			Log.e(TAG, "error! book cover url is null!");
		}
		return url;
	}

	private String getBookUrl(Entry item) {
		String url = "";
		if (item.getLink() != null && item.getLink().getLinkhref() != null) {
			url = item.getLink().getLinkhref();
		} else {
			url = "";
			Log.e(TAG, "error! book url is null!");
		}

		return url;
	}
	
	/**
	 * Implemented inline by getView for each bind; handleEntryType decides which single method
	 * runs.
	 */
	public interface EntryTypeHandler {
		void isDirEntry(Entry dirEntry);

		void isDataEntry(Entry dataEntry);

		void isLogoutEntry(Entry logoutEntry);
		
		void isRegisterEntry(Entry dataEntry);

		void isLoginEntry(Entry loginEntry);

		void isNullEntry();
	}
	
	public void setAddToBookShelfListener(
			BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}

	/**
	 * Package-private, so only types in this package can implement it and register with
	 * setAddToBookShelfListener.
	 */
	interface BtnAddToBookShelfListener {
		void addToBookShelf(Entry entry);
	}
}
