/*
 * Shows paged cloud search results for the keyword and search type held in the fragment arguments.
 * onCreateView wires the views, adapter and CloudDiskLoader, then loads page 1. The loader fills
 * the shared cloudList and calls back onLoadComplete, which ends the list's refresh or next-page
 * indicators. Pull-to-refresh reloads page 1, and loading more requests the loader's current page
 * plus one, both with PAGE_SIZE entries. When the arguments carry "newIntent" true, onStart or
 * onResume rereads the keyword and type, rebuilds the adapter and refreshes.
 */
package com.gartetor.cloud.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.dao.IBookDao;
import com.elnoren.download.book.BookDownloadProvider;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.CloudDiskListAdapter;
import com.gartetor.cloud.CloudDiskLoader;
import com.gartetor.cloud.CloudFile;
import com.belvoro.zhangshangyutu.cloud.CloudFileActivity;
import com.gartetor.cloud.CloudFileDownload;
import com.gartetor.cloud.CloudFileListAdapter;
import com.gartetor.ui.AbsListAdapter;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResultFragment extends DefaultFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener,
        PullToRefreshListView.OnRefreshListener, PullToRefreshAndLoadListView.LoadNextPageListener {

	/**
	 * Page size sent with every search request, for the first page and later pages alike.
	 */
	private static final int PAGE_SIZE = 20;

	@Inject
	private IBookDao bookDao;
	
	private String keyword;
	private int type;

	private PullToRefreshAndLoadListView lvClouds;

	/**
	 * One list instance is given to the loader and to every adapter, so loaded files show in
	 * whichever adapter is current; it must exist before resetSearch builds an adapter.
	 */
	private List<CloudFile> cloudList;
	private AbsListAdapter<CloudFile> adapter;
	private CloudDiskLoader cloudDiskLoader;

	private CloudSearch cloudSearch;

	private Button btnBack;
	private ImageView btnSearch;

	private TextView tvTitle;
	private View vWait;

	private CloudFileDownload fileDownload;

	private BookDownloadProvider bookDownloadProvider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());

		fileDownload = new CloudFileDownload(getActivity(), bookDownloadProvider);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutId("cloud_list"), null);
		injectViews(view);

		// Needs btnSearch already bound by injectViews; search results come back through
		// onActivityResult.
		cloudSearch = new CloudSearch(getActivity(), btnSearch);

		cloudList = new ArrayList<CloudFile>();
		lvClouds.addRefreshHeaderView();
		lvClouds.setOnRefreshListener(this);
		lvClouds.setLoadNextPageListener(this);
		lvClouds.setOnItemClickListener(this);
		// Runs before the loader exists, which is why resetSearch null-checks it; the adapter is
		// handed to the loader below.
		resetSearch();

		cloudDiskLoader = new CloudDiskLoader();
		cloudDiskLoader.setCloudFiles(cloudList);
		cloudDiskLoader.setAdapter(adapter);
		cloudDiskLoader.setWaitView(vWait);
		cloudDiskLoader.setLoadListener(this);
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudSearchUrl(keyword, type, 1, PAGE_SIZE));

		return view;
	}

	public void injectViews(View view) {
		lvClouds = (PullToRefreshAndLoadListView) view(view, getId("lvContent"));
		btnBack = (Button) view(view, getId("btnBack"));
		btnSearch = (ImageView) view(view, getId("btnDone"));
		tvTitle = (TextView) view(view, getId("tvTitle"));
		vWait = view(view, getId("pbWait"));

		btnBack.setOnClickListener(this);

		btnBack.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(getDrawableId("iv_search_bg"));
		btnSearch.setVisibility(View.VISIBLE);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // onStart and onResume both check the flag, but resetSearch removes it, so only the first
        // of them reloads.
        if (checkNewSearch()) {
            resetSearch();
            onRefresh();
        }
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    if (checkNewSearch()) {
            resetSearch();
            onRefresh();
        }
	}
	
	/**
	 * Assumes arguments are set; a missing "newIntent" reads as false.
	 */
	private boolean checkNewSearch() {
	    Bundle args = getArguments();
	    return args.getBoolean("newIntent");
	}
	
	private void resetSearch() {
		// Clearing the flag first keeps later onStart or onResume calls from reloading the same
		// search.
		getArguments().remove("newIntent");
	    Bundle args = getArguments();
        keyword = args.getString("keyword");
        type = args.getInt("searchType", 1);
        tvTitle.setText(getString(getStringId("cloud_search_xxx_result"), keyword));

       // A new adapter is built for the type, and the loader is pointed at it so it notifies the
       // adapter that is shown.
       adapter = createAdapterByType(type);
        lvClouds.setAdapter(adapter);
        if (cloudDiskLoader != null) {
            cloudDiskLoader.setAdapter(adapter);
        }
	}

	/**
	 * Type 1 gets a CloudFileListAdapter wired with the download helper and book DAO; any other
	 * type gets a CloudDiskListAdapter.
	 */
	private AbsListAdapter<CloudFile> createAdapterByType(int type) {
		AbsListAdapter<CloudFile> adapter;
		if (type == 1) {
			CloudFileListAdapter aptr = new CloudFileListAdapter(getActivity(), cloudList);
			adapter = aptr;
			aptr.setFileDownload(fileDownload);
			aptr.setBookDao(bookDao);
		} else {
			adapter = new CloudDiskListAdapter(getActivity(), cloudList);
		}
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (type == 2) {
			// List positions count header views; with one refresh header, position 1 maps to index
			// 0, and out-of-range positions are ignored.
			position -= lvClouds.getHeaderViewsCount();
			if (position >= 0 && position < cloudList.size()) {
				CloudFile disk = cloudList.get(position);
				Intent intent = new Intent(getActivity(), CloudFileActivity.class);
			    intent.putExtra("disk", disk);
			    intent.putExtra("isDisk", true);
			    startActivity(intent);
			    getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnBack)) {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		cloudSearch.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadComplete() {
		// The loader may call back after the activity is finishing or the fragment is detached; UI
		// updates are skipped then.
		if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
		    if (lvClouds.isRefreshing()) {
				lvClouds.onRefreshComplete();
			}
		    if (lvClouds.isLoadingNextPage()) {
				lvClouds.loadNextPageComplete();
			}

		    if (cloudList.isEmpty()) {
                ToastManager.showTextToast(getActivity(), getStringId("no_search_result_try_other_keyword"));
            }
			// Lets the list offer another page only while the loader reports more data.
			lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
		}
	}

    @Override
    public void onRefresh() {
        cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudSearchUrl(keyword, type, 1, PAGE_SIZE));
    }

    @Override
    public void onLoad() {
        // Page number comes from the loader's page info; if the current page is 2, page 3 is
        // requested.
        int nextPage = cloudDiskLoader.getPageInfo().getCurPage() + 1;
        cloudDiskLoader.loadNextPage(BookWebInterfaces.getCloudSearchUrl(keyword, type, nextPage, PAGE_SIZE));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the provider bridged to the activity in onCreate.
        bookDownloadProvider.destroy();
    }
}
