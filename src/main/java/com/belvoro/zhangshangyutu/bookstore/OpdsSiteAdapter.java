/*
 * Shows OPDS catalog entries in a list, one row per map of entries keyed by kind ("dir", "data",
 * "login", "logout", "register"). getView reuses row views through a ViewHolder and hands each
 * row's map to handleEntryType, which picks one kind and calls the matching EntryTypeHandler
 * callback. Navigation-style kinds only fill in title and author, while "data" entries also load a
 * cached cover and show a shelf or download state. When a shelf DAO is present, that state comes
 * from it, and taps on the state icon go to the registered BtnAddToBookShelfListener.
 */
package com.belvoro.zhangshangyutu.bookstore;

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
import com.gartetor.bookstore.util.Entry;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.elnoren.core.util.StringUtil;
import com.belvoro.zhangshangyutu.R;

import java.util.List;
import java.util.Map;

public class OpdsSiteAdapter extends BaseAdapter{
	private List<Map<String, Entry>> entryList;
	private int layoutId;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Optional; when null, taps on the download icon do nothing.
	 */
	private BtnAddToBookShelfListener addToBookShelfListener;
	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	protected final String TAG = OpdsSiteAdapter.class.getSimpleName();
	/**
	 * Stays null in the first two constructors, so isExitOnShelf then always returns null and no
	 * entry shows as shelved.
	 */
	protected IShelfDao shelfDao;

	/**
	 * Cover decode size in pixels, set only by the last constructor; 0 means the cover is loaded
	 * without a target size.
	 */
	private int coverWidth;
	private int coverHeight;

	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList) {
		super();
		this.context = context;
		this.entryList = entryList;
		this.layoutId = R.layout.rss_cata_list_item;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList, int layoutId) {
		super();
		this.context = context;
		this.entryList = entryList;
		this.layoutId = layoutId;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public OpdsSiteAdapter(Context context, List<Map<String, Entry>> entryList, IShelfDao shelfDao, int layoutId,
			int coverWidthInDp, int coverHeightInDp) {
		super();
		this.context = context;
		this.entryList = entryList;
		this.layoutId = layoutId;
		this.shelfDao = shelfDao;
		// Converts dp to px so cover decoding matches the screen density.
		this.coverWidth = DisplayUtil.dp2px(context, coverWidthInDp);
		this.coverHeight = DisplayUtil.dp2px(context, coverHeightInDp);
		layoutInflater = LayoutInflater.from(context);
	}

	public void clear() {
		entryList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged, so callers must do so after adding.
	 */
	public void add(Map<String, Entry> channelInfo) {
		entryList.add(channelInfo);
	}

	@Override
	public int getCount() {	
		return entryList.size();						
	}

	@Override
	public Map<String, Entry> getItem(int position) {
		return entryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id of 0.
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	private class ViewHolder {
		public View layout;
		public TextView tvTitle;
		public TextView tvAbstract;
		public TextView tvAbstract2;
		public ImageView ivCover;
		public ImageView ivState;
		public ProgressBar pbWaitDownload;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);
			//读取控件
			holder.layout = convertView;
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract);
			holder.tvAbstract2 = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract2);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iCover);
			holder.ivState = (ImageView) convertView.findViewById(R.id.ivDownloadState);
			holder.pbWaitDownload = (ProgressBar) convertView.findViewById(R.id.pbwaitDownload);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Restores visibility, because a recycled row may have been hidden by isNullEntry.
		holder.layout.setVisibility(View.VISIBLE);
		handleEntryType(new EntryTypeHandler(){
			@Override
			public void isNullEntry() {
				L.i(TAG, "listview item "+"未获取到数据");
				holder.layout.setVisibility(View.GONE);
			}
			
			@Override
			public void isRegisterEntry(Entry registerEntry) {
				setTitleAndContent(registerEntry, holder);
			}
			
			@Override
			public void isLogoutEntry(Entry logoutEntry) {
				setTitleAndContent(logoutEntry, holder);
			}
			
			@Override
			public void isLoginEntry(Entry loginEntry) {
				setTitleAndContent(loginEntry, holder);
			}
			
			@Override
			public void isDirEntry(Entry dirEntry) {
				setTitleAndContent(dirEntry, holder);
			}
			
			@Override
			public void isDataEntry(final Entry dataEntry) {
				if(dataEntry.getTitle() != null){
					holder.tvTitle.setText(dataEntry.getTitle());
				}else {
					holder.tvTitle.setText("");
				}
				if (dataEntry.getAutorname() != null) {
					String authorname = dealAuthorname(dataEntry.getAutorname());
					holder.tvAbstract.setText(authorname);
					holder.tvAbstract.setMaxLines(1);
					holder.tvAbstract.setVisibility(View.VISIBLE);
				} else {
					holder.tvAbstract.setText("");
					holder.tvAbstract.setVisibility(View.GONE);
				}
				// Clears the previous bitmap first so a recycled row never shows another book's
				// cover when this one has none cached.
				holder.ivCover.setVisibility(View.VISIBLE);
				holder.ivCover.setImageBitmap(null);
				if (dataEntry.getBookcover() != null && dataEntry.getBookcover().getLinkhref() != null) {
					// The cover is read synchronously from a local file whose name comes from the
					// MD5-based ssid of the cover URL, so only already-downloaded covers appear.
					String imageLocalPath = ResourcePathGenerator.getLocalOpdsCoverPath(String.valueOf(Md5Util.buildSsidByUrl(dataEntry.getBookcover().getLinkhref())));
					Bitmap cover;
					// Both dimensions must be non-zero for a sized load; the first two
					// constructors leave them at 0 and get the plain load.
					if (coverHeight != 0 && coverWidth != 0) {
						cover = mImageLoader.loadLocalImageSync(imageLocalPath, new ImageSize(coverWidth, coverHeight));
					} else {
						cover = mImageLoader.loadLocalImageSync(imageLocalPath);
					}
					if (cover != null) {
						holder.ivCover.setImageBitmap(cover);
						holder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				
				holder.ivState.setVisibility(View.VISIBLE);
				// Without an ssid the entry cannot be matched to the shelf, so both state views
				// are hidden and no click listener is attached.
				if (StringUtil.isEmpty(dataEntry.ssid)) {
					holder.ivState.setVisibility(View.INVISIBLE);
					holder.pbWaitDownload.setVisibility(View.INVISIBLE);
				} else {
					Book onShelf = isExitOnShelf(dataEntry.ssid);
					if (onShelf != null) {
						holder.ivState.setVisibility(View.VISIBLE);
						holder.pbWaitDownload.setVisibility(View.INVISIBLE);
						// Disabled so a book already on the shelf cannot be added again from this
						// icon; the icon reflects whether its download completed.
						holder.ivState.setEnabled(false);
						if(onShelf.getCompleted() ==1){
							holder.ivState.setImageResource(R.drawable.opds_downloaded);
						} else if(onShelf.getCompleted() != 1){
							holder.ivState.setImageResource(R.drawable.book_offline_downloading);
						}
					} else {
						// state 1 shows the progress spinner in place of the icon; any other value
						// shows an enabled download icon.
						if (dataEntry.state == 1) {
							holder.ivState.setVisibility(View.INVISIBLE);
							holder.pbWaitDownload.setVisibility(View.VISIBLE);
						}else {
							holder.pbWaitDownload.setVisibility(View.INVISIBLE);
							holder.ivState.setImageResource(R.drawable.opds_download);
							holder.ivState.setEnabled(true);
						}
					}
					// The listener captures this row's entry and is replaced on every bind, so a
					// recycled row never reports an old entry.
					holder.ivState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (addToBookShelfListener != null) {
								addToBookShelfListener.addToBookShelf(dataEntry);
								
							}
						}
					});
				}
			}

			private Spanned dealContent(String content) {
				if (com.elnoren.core.util.StringUtil.isEmpty(content)) {
					return Html.fromHtml("");
				}
				return Html.fromHtml(content.replaceAll("\n|\t", ""));
			}
			
		},entryList.get(position));
		
		return convertView;
	}


	/**
	 * Returns the shelved Book for the ssid, or null when there is no DAO or the ssid is not on
	 * the shelf.
	 */
	private Book isExitOnShelf(String ssid) {
		if (shelfDao != null && shelfDao.isExist(ssid)) {
			Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
			return book;
		}
		return null;
	}
	
	private String dealAuthorname(String autorname) {
		String dealedStr = "";
		if (com.elnoren.core.util.StringUtil.isEmpty(autorname)) {
			dealedStr = "作者：未知";
		} else {
			if (!autorname.contains("作者")) {
				autorname = "作者：" + autorname;
			}
			String temp = autorname.replaceAll("\n|\t", "");
			int index = temp.indexOf("http:");
			if (index != -1) {
				dealedStr = temp.substring(0, index);
			}else {
				dealedStr = temp;
			}
		}
		return dealedStr;
	}
	
	/**
	 * Shared by the non-data kinds: sets title and author and hides download UI.
	 */
	protected void setTitleAndContent(Entry entry, ViewHolder holder) {
		if (entry.getTitle() != null) {
			holder.tvTitle.setText(entry.getTitle().trim());
		} else {
			holder.tvTitle.setText("");
		}

		if (entry.getAutorname() != null && !entry.getAutorname().trim().equals("")) {
			String autorname = entry.getAutorname().replaceAll("\n|\t", "");
			holder.tvAbstract.setText(dealAuthorname(autorname));
			holder.tvAbstract.setVisibility(View.VISIBLE);
		} else {
			// Padding stands in for the missing author line so the title row keeps some height.
			holder.tvTitle.setPadding(8, 16, 8, 16);
			holder.tvAbstract.setVisibility(View.GONE);
		}
		
		// The cover is hidden only when the entry has no cover link object.
		if (entry.getBookcover() == null && holder.ivCover.getVisibility() != View.GONE) {
			holder.ivCover.setVisibility(View.GONE);
		}
		holder.ivState.setVisibility(View.INVISIBLE);
		// Removes any listener left by a data entry that previously used this recycled row.
		holder.ivState.setOnClickListener(null);
		holder.pbWaitDownload.setVisibility(View.INVISIBLE);
	}

	/**
	 * Checks the keys in fixed priority: logout, login, dir, data, register. A map holding both
	 * "dir" and "data" is therefore treated as a directory, and a map with none of them becomes a
	 * null entry.
	 */
	public void handleEntryType(EntryTypeHandler handler, Map<String, Entry> data) {
		Entry dir = data.get("dir");
		Entry dataEntry = data.get("data");
		Entry login = data.get("login");
		Entry logout = data.get("logout");
		Entry register = data.get("register");
		if (logout != null) {
			handler.isLogoutEntry(logout);
		} else if (login != null) {
			handler.isLoginEntry(login);
		} else if (dir != null) {
			handler.isDirEntry(dir);
		} else if (dataEntry != null) {
			handler.isDataEntry(dataEntry);
		} else if (register != null) {
			handler.isRegisterEntry(register);
		}else {
			handler.isNullEntry();
		}
	}
	
	public interface EntryTypeHandler {
		void isNullEntry();
		void isRegisterEntry(Entry registerEntry);
		void isLogoutEntry(Entry logoutEntry);
		void isLoginEntry(Entry loginEntry);
		void isDirEntry(Entry dirEntry);
		void isDataEntry(Entry dataEntry);
	}
	

	public void setAddToBookShelfListener(BtnAddToBookShelfListener addToBookShelfListener) {
		this.addToBookShelfListener = addToBookShelfListener;
	}
	
	interface BtnAddToBookShelfListener {
		void addToBookShelf(Entry dataEntry);
	}
	
	/**
	 * Returns the cover link href, or an empty string with an error log when the entry has no
	 * cover or href.
	 */
	private String getCoverUrl(Entry item) {
		String url = "";
		if (item.getBookcover() != null && item.getBookcover().getLinkhref() != null) {
			url = item.getBookcover().getLinkhref();
		} else {
			Log.e(TAG, "error! book cover url is null!");
		}
		return url;
	}
	
	/**
	 * Same fallback as getCoverUrl, applied to the entry's main link.
	 */
	private String getBookUrl(Entry item) {
		String url = "";
		if (item.getLink() != null && item.getLink().getLinkhref() != null) {
			url = item.getLink().getLinkhref();
		} else {
			Log.e(TAG, "error! book url is null!");
		}
		return url;
	}
}
