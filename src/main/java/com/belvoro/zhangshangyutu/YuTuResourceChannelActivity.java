/*
 * Shows a grid of recommended books fetched from a fixed web endpoint, with a search box and a
 * category entry. onCreate builds the shared list, the per-channel cache and the handler, then
 * setHotData either starts a GetDataThread or replays cached results. The thread posts DATA_RESET
 * and DATA_READY to ChannelHotResource, which runs on the thread that created it (here the main
 * thread), fills contentList, caches it by channel key and starts cover downloads that save PNGs
 * and refresh the adapter. Search actions GBK-encode the keyword and open a search screen. Tapping
 * a grid item builds a SearchResultInfo and opens the book detail screen.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.image.loader.OnLoadingListener;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.CategoryActivity;
import com.gartetor.scholarship.ui.ResourceChannelAdapter;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.TextUtils;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class YuTuResourceChannelActivity extends DefaultActivity implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener{
	private SSImageLoader mImageLoader;

	/**
	 * First entry of the configured channel array; it is both the adapter type and, as a string,
	 * the cache key used by setHotData.
	 */
	public static final int CHANNEL_BOOK = ScholarshipConfig.resourceChannelItem[0];

	/**
	 * Backing list shared with the adapter, so it must be mutated in place (clear/addAll) rather
	 * than replaced.
	 */
	protected ArrayList<Map<String, Object>> contentList;

	protected EditText etSearch;
	private ImageView ivDelete;
	private ImageView ivSearch;
	private LinearLayout llSearch;
	private LinearLayout llNavigation;
	private TextView tvTitle;
	private GridView gvResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yutu_resource_channel_activity);
		mImageLoader = SSImageLoader.getInstance();
		contentList=new ArrayList<Map<String, Object>>();
		dataIntances=new HashMap<String, ArrayList<Map<String, Object>>>();

		// Created with no looper argument inside onCreate, so it is bound to the main thread's
		// looper and all list and view updates run on the UI thread.
		handler = new ChannelHotResource();

		adapter=new ResourceChannelAdapter(this, contentList);
		initView();
		
		//直接好获取图书的数据
		setHotData(CHANNEL_BOOK, "http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
	}


	/**
	 * Cache of fetched lists keyed by String.valueOf(channel type); a key present here makes
	 * setHotData skip the network.
	 */
	private Map<String, ArrayList<Map<String, Object>>> dataIntances;
	private ResourceChannelAdapter adapter;

	private void setHotData(int type,String url) {
		adapter.setType(type);
		// With a cached entry, the running thread is marked finished so it cannot post stale data,
		// then reset and ready are queued in that order so the list is cleared before being
		// refilled.
		if(!dataIntances.containsKey(String.valueOf(type))){
			asynGetData(type,false,url);
		}else{
			if(getDataThread!=null){
				getDataThread.setFinished(true);
			}
			handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
			handler.obtainMessage(ChannelHotResource.DATA_READY, type, 0, dataIntances.get(String.valueOf(type))).sendToTarget();
		}
	}

	protected GetDataThread getDataThread;

	/**
	 * The previous thread is flagged finished rather than stopped; it keeps running but skips
	 * posting DATA_READY once it sees the flag.
	 */
	protected void asynGetData(int type,boolean m,String url) {
		if(getDataThread!=null){
			getDataThread.setFinished(true);
		}
		getDataThread=new GetDataThread(type,m,url);
		getDataThread.start();
	}


	protected ChannelHotResource handler;
	private View pbWait;

	private void setAdapterNotify() {
		// The first call attaches the adapter to the grid; later calls only ask it to redraw.
		if(gvResource.getAdapter()!=adapter){
			gvResource.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * 下载列表中书的封面
	 * @param list
	 * @param index
	 */
	private void downloadCover(List<Map<String, Object>> list, int index) {
		// The loop stops at the first entry without a "hotBook" value, so any entries after it get
		// no cover check.
		if(list==null||list.size()==0)return;
		for(Map<String, Object> map:list){
			BookInfo book=(BookInfo) map.get("hotBook");
			if(book==null){
				break;
			}
			String dxid=book.getDxid();
			String localPath=ResourcePathGenerator.getLocalResourceCoverPath(dxid);
			if(!TextUtils.isBlank(localPath)){
				File file=new File(localPath);
				// A cover counts as present only if the file exists and decodes to a bitmap; a
				// missing or undecodable file triggers a download.
				boolean ready=false;
				if (file!= null && file.exists()) {
					Bitmap bitmap=mImageLoader.loadImageSync(Uri.fromFile(file).toString());
					if(bitmap!=null){
						ready=true;
					}
				}
				if(!ready){
					downloadCover(book.getImgLink(), dxid,index);
				}
			}
		}
	}

	/**
	 * Asynchronous cover fetch; on success the image is written as PNG at quality 100 to the same
	 * local path downloadCover checks, and the adapter is told to redraw.
	 */
	private void downloadCover(final String coverUrl,final String dxid,final int index) {
		mImageLoader.loadImage(coverUrl, new OnLoadingListener() {

			@Override
			public void onStarted(String imageUri, View view) {
			}

			@Override
			public void onFailed(String imageUri, View view,
					LoadingException exception) {
			}

			@Override
			public void onComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Nothing is done on failure or cancellation, so that book stays without a local
				// cover until a later DATA_READY checks it again.
				if(loadedImage!=null){
					String localPath=ResourcePathGenerator.getLocalResourceCoverPath(dxid);
					if(!TextUtils.isBlank(localPath)){
						Utils.savePNG(loadedImage, localPath, 100);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onCancelled(String imageUri, View view) {
			}
		});
	}

	@SuppressWarnings("unused")
	class ChannelHotResource extends Handler {
		private static final int DATA_READY = 1;
		private static final int COVER_READY = 2;
		protected static final int DATA_RESET = 0;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:

				pbWait.setVisibility(View.VISIBLE);
				contentList.clear();
				adapter.notifyDataSetChanged();
				break;
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				int index=msg.arg1;

				ArrayList<Map<String, Object>> contents=(ArrayList<Map<String, Object>>) msg.obj;

				addContentList(contents,index);
				setAdapterNotify();

				// The whole accumulated contentList is scanned, not just the new batch, so earlier
				// covers that are still missing are retried.
				downloadCover(contentList, index);
				break;


			case COVER_READY:
				setAdapterNotify();
				break;
			}
		}


		/**
		 * Null contents add nothing to the list; the first list stored for a key is kept and later
		 * lists for the same key don't replace it.
		 */
		private void addContentList(ArrayList<Map<String, Object>> contents,int index) {
			if(contents!=null){
				contentList.addAll(contents);
			}
			if(!dataIntances.containsKey(String.valueOf(index))){
				dataIntances.put(String.valueOf(index), contents);
			}
		}

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		etSearch = (EditText)findViewById(R.id.etSearch);
		ivDelete = (ImageView)findViewById(R.id.ivDelete);
		ivSearch = (ImageView)findViewById(R.id.ivSearch);
		llSearch = (LinearLayout)findViewById(R.id.llSearch);

		llNavigation =(LinearLayout)findViewById(R.id.llNavigation);
		llNavigation.setVisibility(View.VISIBLE);
		gvResource = (GridView)findViewById(R.id.gvResource);
		pbWait = findViewById(R.id.pbWait);
		((TextView)findViewById(R.id.tvLoading)).setText(R.string.loading_resource_please_wait);
		ivSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		etSearch.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		gvResource.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivSearch) {
			onSearchButtonPressed();
		} else if (id == R.id.ivDelete) {
			etSearch.setText("");
		} else if (id == R.id.etSearch) {
			// Tapping the text field opens the search channel screen with the current text instead
			// of searching directly.
			gotoSeachChannel();
		} else if (id == R.id.llSearch) {
			onSearchButtonPressed();
		} else if (id == R.id.llNavigation) {
			// Opens the book category screen for the "book" channel with the category URL from the
			// web interface config.
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.putExtra("title", "图书分类");
			intent.putExtra("channel", "book");
			intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE);
			StatWrapper.onBookBrowse(this);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (id == R.id.tvTitle) {
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	private void gotoSeachChannel() {
		Intent intent = new Intent(this, SearchChannelActivity.class);
		intent.putExtra("channel", "book");
		intent.putExtra("searchKeyWord", etSearch.getText().toString());
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.hold);
	}

	private String lastSearchKeyWord;

	protected void onSearchButtonPressed() {
		String searchKeyWord = etSearch.getText().toString();
		// Empty text shows a prompt toast instead of searching. The raw keyword is kept in
		// lastSearchKeyWord so onResume can restore it after returning.
		if (searchKeyWord != null && !searchKeyWord.equals("")) {
			lastSearchKeyWord = searchKeyWord;
			searchKeyWord = null;
			try {
				// GBK URL encoding turns, for example, a space into "+". If the charset is
				// unsupported, searchKeyWord stays null and that null is passed to doSearch.
				searchKeyWord = URLEncoder.encode(lastSearchKeyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			doSearch(searchKeyWord);
		} else {
			ToastManager.showTextToast(this, "请输入搜索内容");
		}
	}

	private void doSearch(String searchKeyWord) {
		Intent intent = new Intent(this, SearchBookActivity.class);
		// The encoded keyword travels under the "searchPath" extra.
		startActivityWithAnim(intent, searchKeyWord);
		StatWrapper.onSearchBook(this);
	}

	private void startActivityWithAnim(Intent intent, String searchPath) {
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
		// Search, done and next IME actions, and an Enter key release, all trigger a search;
		// returning true consumes every editor action, including ones that don't search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null	&& event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSearchButtonPressed();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
		// Puts the last searched keyword back into the box when the screen comes back into view.
		if(lastSearchKeyWord!=null&&!lastSearchKeyWord.equals("")
				&&etSearch!=null){
			etSearch.setText(lastSearchKeyWord);
		}
	}

	/**
	 * Background fetch for one channel; the finished flag, set from the UI thread, is the only way
	 * to suppress its result.
	 */
	class GetDataThread extends Thread{
		private boolean more=false;
		private final int channel;
		private final String url;
		private boolean finished=false;

		public GetDataThread(int index,boolean m,String url){
			more=m;
			channel=index;
			this.url=url;
		}


		@Override
		public void run() {
			// An initial load (more false) clears the grid and shows progress before fetching; a
			// "more" load appends without clearing.
			if(!more){
				handler.obtainMessage(ChannelHotResource.DATA_RESET).sendToTarget();
			}
			List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
			// A parse or network exception leaves the empty list, so DATA_READY still fires and
			// hides the progress view with nothing added.
			try{
				contents = JsonParser.getListHotBook("http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
			}catch(Exception e){
				e.printStackTrace();
			}
			if(!isFinished()){
				handler.obtainMessage(ChannelHotResource.DATA_READY, channel, 0, contents).sendToTarget();
			}
		}


		public boolean isFinished() {
			return finished;
		}


		public void setFinished(boolean finished) {
			this.finished = finished;
		}



	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against a position beyond the current list, which can happen after DATA_RESET
		// clears it.
		if(contentList!=null&&contentList.size()>position){

			BookInfo book =(BookInfo) contentList.get(position).get("hotBook");

			// Copies the book's fields into the SearchResultInfo that the detail screen receives.
			SearchResultInfo bookFiles=new SearchResultInfo();
			bookFiles.setTitle(book.getTitle());
			bookFiles.setAuthor(book.getAuthor());
			bookFiles.setIsbn(book.getIsbn());
			bookFiles.setCoverUrl(book.getImgLink());
			bookFiles.setSsnum(book.getSsnum());
			bookFiles.setDxid(book.getDxid());

			String dxNumber=book.getDxid();
			String d="";
			String href=book.getHref();
			// The href query supplies fallbacks. With href "...?dxNumber=123&d=ab" and an empty
			// dxid, dxNumber becomes "123" and d becomes "ab"; without href, d stays "".
			if(!StringUtil.isEmpty(href)){
				List<NameValuePair> params=NetUtil.parseUrl(href);
				if(StringUtil.isEmpty(dxNumber)){
					dxNumber=NetUtil.getParam(params, "dxNumber");
				}
				d=NetUtil.getParam(params, "d");
			}


			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("searchResultInfo", bookFiles);
			intent.putExtra("dxNumberUrl", dxNumber);
			intent.putExtra("d", d);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}


}
