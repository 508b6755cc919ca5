/*
 * Lists book search results one page at a time, either from a category id or from an
 * already-encoded keyword path. It builds the page URL, fetches and parses it on a background
 * task, and appends the results to the map list that backs the adapter. Scrolling to the bottom
 * asks for the next page, and the loading flag together with the page counters keeps requests
 * sequential and bounded. Covers missing on disk are downloaded after each page and saved locally,
 * then the list is redrawn. Tapping a row opens the book's detail screen.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书检索结果：按关键词（searchPath，已 GBK 编码）或分类（cataId）分页列出，点击进入图书详细信息
 */
public class SearchBookActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/** SearchResultsAdapter 的图书类型 */
	private static final int TYPE_BOOK = 1;

	protected TextView tvTitle;
	protected ListView lvBooks;
	protected View vWait;
	protected TextView tvEmpty;
	/**
	 * Each entry holds a single SearchResultInfo under the key "resultInfo"; onItemClick relies on
	 * that key.
	 */
	protected ArrayList<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	protected SearchResultsAdapter adapter;

	private SSImageLoader mImageLoader = SSImageLoader.getInstance();
	/**
	 * Number of pages loaded so far; it only advances after a page has been fetched and parsed.
	 */
	private int curPage = 0;
	/**
	 * Starts at 1 so the first request is allowed, then takes the page count reported by the
	 * server.
	 */
	private int pageCount = 1;
	/**
	 * True while a request is in flight, so repeated onScroll calls cannot start a second request
	 * for the same page.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholar_book_list);
		tvTitle = (TextView) findViewById(R.id.tvScholarTitle);
		lvBooks = (ListView) findViewById(R.id.lvScholarBooks);
		vWait = findViewById(R.id.llScholarWait);
		tvEmpty = (TextView) findViewById(R.id.tvScholarEmpty);
		findViewById(R.id.btnScholarBack).setOnClickListener(this);

		adapter = new SearchResultsAdapter(this, contentList);
		adapter.setType(TYPE_BOOK);
		lvBooks.setAdapter(adapter);
		lvBooks.setOnItemClickListener(this);
		lvBooks.setOnScrollListener(this);

		String title = getIntent().getStringExtra("title");
		tvTitle.setText(StringUtil.isEmpty(title) ? getString(R.string.scholar_search_result) : title);
		loadNextPage();
	}

	/**
	 * 某页的地址；为空时不从服务器取
	 */
	protected String getPageUrl(int page) {
		// A category id takes precedence: when both extras are present, the keyword path is
		// ignored.
		String cataId = getIntent().getStringExtra("cataId");
		if (!StringUtil.isEmpty(cataId)) {
			return String.format(ScholarshipWebInterfaces.BOOK_CATE_SEARCH_URL, cataId, page);
		}
		String searchPath = getIntent().getStringExtra("searchPath");
		if (StringUtil.isEmpty(searchPath)) {
			return null;
		}
		return String.format(ScholarshipWebInterfaces.BOOK_SEARCH_URL, searchPath, page);
	}

	private void loadNextPage() {
		final String url = getPageUrl(curPage + 1);
		// Example: on the first call curPage 0 and pageCount 1 allow page 1. If the server then
		// reports 3 pages, pages 2 and 3 follow, and after page 3 curPage 3 >= 3 stops further
		// requests. If the fetch returned nothing, pageCount becomes 0 and loading stops after the
		// first page.
		if (url == null || loading || curPage >= pageCount) {
			return;
		}
		if (!NetUtil.checkNetwork(this)) {
			ToastManager.showNoNetWorkMessage(this);
			return;
		}
		// Set on the UI thread before the task starts and cleared in onPostExecute, so the guard
		// above covers the whole request.
		loading = true;
		vWait.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<SearchResultInfo>>() {
			private int pages;

			@Override
			protected List<SearchResultInfo> doInBackground(Void... params) {
				List<SearchResultInfo> list = new ArrayList<SearchResultInfo>();
				try {
					pages = JsonParser.getSearchBooks(url, list);
				} catch (Exception e) {
					e.printStackTrace();
					// Returning null rather than an empty list lets onPostExecute tell a failed
					// request from an empty page.
					return null;
				}
				return list;
			}

			@Override
			protected void onPostExecute(List<SearchResultInfo> result) {
				loading = false;
				vWait.setVisibility(View.GONE);
				if (result == null) {
					ToastManager.showTextToast(SearchBookActivity.this, R.string.scholar_load_failed);
					// curPage is not advanced on failure, so the next scroll to the bottom tries
					// the same page again.
					return;
				}
				curPage++;
				pageCount = pages;
				addResults(result);
			}
		}.execute();
	}

	protected void addResults(List<SearchResultInfo> results) {
		for (SearchResultInfo info : results) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("resultInfo", info);
			contentList.add(map);
		}
		adapter.notifyDataSetChanged();
		// The empty message depends on the whole accumulated list, not on this page, so it appears
		// only when no page has produced a result.
		tvEmpty.setVisibility(contentList.isEmpty() ? View.VISIBLE : View.GONE);
		downloadCovers(results);
	}

	/**
	 * 下载封面，存为本地资源封面后刷新列表
	 */
	private void downloadCovers(List<SearchResultInfo> results) {
		for (SearchResultInfo info : results) {
			final String localPath = ResourcePathGenerator.getLocalResourceCoverPath(info.getDxid());
			// Skipped when no local path can be derived, when there is no cover URL, or when the
			// cover is already on disk, so every cover is downloaded at most once per missing
			// file.
			if (StringUtil.isEmpty(localPath) || StringUtil.isEmpty(info.getCoverUrl()) || new File(localPath).exists()) {
				continue;
			}
			// localPath is final so each listener writes to the path of its own book, even though
			// the loop variable moves on.
			mImageLoader.loadImage(info.getCoverUrl(), new SimpleOnLoadingListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						Utils.savePNG(loadedImage, localPath, 100);
						// The list is redrawn after each saved cover so rows can show it without
						// waiting for the other downloads.
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchResultInfo info = (SearchResultInfo) contentList.get(position).get("resultInfo");
		startActivity(BookDetailActivity.getDetailIntent(this, info));
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row reaches the end of the list; totalItemCount > 0 keeps an
		// empty list from triggering a load.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadNextPage();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnScholarBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
