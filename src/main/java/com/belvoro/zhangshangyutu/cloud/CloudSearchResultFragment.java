/*
 * Shows cloud search results for a keyword and search type read from the fragment arguments, in a
 * pull-to-refresh list that loads pages of PAGE_SIZE items. onCreateView wires the list and a
 * CloudDiskLoader that shares cloudList and the current adapter, then requests page 1. onRefresh
 * reloads page 1, and onLoad requests the page after the loader's current one. onStart and
 * onResume rerun the search only when the arguments carry a "newIntent" flag. onLoadComplete ends
 * whichever list animation is running and records whether more pages exist.
 */
package com.belvoro.zhangshangyutu.cloud;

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
import com.gartetor.ui.AbsListAdapter;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchResultFragment extends DefaultFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener, PullToRefreshListView.OnRefreshListener, PullToRefreshAndLoadListView.LoadNextPageListener {

    private View vWait;
    
    private CloudSearch cloudSearch;

    private Button btnBack;
    private ImageView btnSearch;
    private TextView tvTitle;

    private PullToRefreshAndLoadListView lvClouds;

    private List<CloudFile> cloudList;
    private AbsListAdapter<CloudFile> adapter;

    private String keyword; // 搜索词
    private int type; // 搜索类型 
    
    private static final int PAGE_SIZE = 20;

    private CloudDiskLoader cloudDiskLoader;
    
    @Inject
    private IBookDao bookDao;
    
    private BookDownloadProvider bookDownloadProvider;
    
    private CloudFileDownload fileDownload;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookDownloadProvider = new BookDownloadProvider();
        bookDownloadProvider.bridge(getActivity());
        // Built here, before onCreateView, because createAdapterByType hands it to the type 1
        // adapter.
        fileDownload = new CloudFileDownload(getActivity(), bookDownloadProvider);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId("cloud_list"), null);
        injectViews(root);
        cloudSearch = new CloudSearch(getActivity(), btnSearch);
        // The adapter and the loader hold this same list, so files the loader adds show up in
        // whichever adapter is current.
        cloudList = new ArrayList<CloudFile>();

        lvClouds.addRefreshHeaderView();
        lvClouds.setOnRefreshListener(this);
        lvClouds.setLoadNextPageListener(this);
        lvClouds.setOnItemClickListener(this);

        // Must run before the first URL is built, since it sets keyword and type. It also clears
        // the "newIntent" flag, so the onStart that follows creation does not reload a second
        // time.
        resetSearch();

        cloudDiskLoader = new CloudDiskLoader();
        cloudDiskLoader.setCloudFiles(cloudList);
        // Points the loader at the adapter that resetSearch just created.
        cloudDiskLoader.setAdapter(adapter);
        cloudDiskLoader.setWaitView(vWait);
        cloudDiskLoader.setLoadListener(this);
        cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudSearchUrl(keyword, type, 1, PAGE_SIZE));
        
        return root;
    }

	public void injectViews(View root) {
		lvClouds = (PullToRefreshAndLoadListView) view(root, getId("lvContent"));
        btnBack = (Button) view(root, getId("btnBack"));
        btnSearch = (ImageView) view(root, getId("btnDone"));
        tvTitle = (TextView) view(root, getId("tvTitle"));
        vWait = view(root, getId("pbWait"));

        btnBack.setOnClickListener(this);

        btnBack.setVisibility(View.VISIBLE);
        btnSearch.setImageResource(getDrawableId("iv_search_bg"));
        btnSearch.setVisibility(View.VISIBLE);
	}
    
    @Override
    public void onStart() {
        super.onStart();
        // resetSearch removes the flag, so a flag consumed here is already gone by onResume and
        // each new search reloads once.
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
    
    private boolean checkNewSearch() {
        // Returns false when the key is absent. It assumes the fragment was given an arguments
        // Bundle.
        return getArguments().getBoolean("newIntent");
    }
    
    private void resetSearch() {
        getArguments().remove("newIntent");
        keyword = getArguments().getString("keyword");
        // Defaults to 1 when no type is passed.
        type = getArguments().getInt("searchType", 1);

        tvTitle.setText(getString(getStringId("cloud_search_xxx_result"), keyword));

        // A new adapter is made over the same cloudList on each reset. The null check below skips
        // the first call from onCreateView, which runs before the loader exists.
        adapter = createAdapterByType(type);
        lvClouds.setAdapter(adapter);
        if (cloudDiskLoader != null) {
        	cloudDiskLoader.setAdapter(adapter);
        }
    }
    
    private AbsListAdapter<CloudFile> createAdapterByType(int type) {
    	AbsListAdapter<CloudFile> adapter = null;
    	// Type 1 gets a file list that can download and uses bookDao. Any other type gets the disk
    	// list.
    	if (type == 1) {
    		CloudFileListAdapter listAdapter = new CloudFileListAdapter(getActivity(), cloudList);
    		adapter = listAdapter;
    		listAdapter.setFileDownload(fileDownload);
    		listAdapter.setBookDao(bookDao);
    	} else {
    		adapter = new CloudDiskListAdapter(getActivity(), cloudList);
    	}
    	return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 只有网盘类型的搜索结果可以点击进入
        if (type == 2) {
            CloudFile disk;
            // The list position counts header rows. With one refresh header, position 3 maps to
            // cloudList index 2, and a tap on the header gives -1, which the range check ignores.
            int i = position - lvClouds.getHeaderViewsCount();
            if (i >= 0 && i < cloudList.size()) {
            	disk = cloudList.get(i);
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
        // Passes activity results on to the search helper created in onCreateView.
        cloudSearch.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoadComplete() {
        // The load can finish after the fragment has left its activity, so view updates are
        // skipped then.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }
        if (lvClouds.isRefreshing()) {
            lvClouds.onRefreshComplete();
        }
        if (lvClouds.isLoadingNextPage()) {
            lvClouds.loadNextPageComplete();
        }
        // Checked after both refreshes and next-page loads, so the toast appears whenever the list
        // ends up empty.
        if (cloudList.isEmpty()) {
            ToastManager.showTextToast(getActivity(), getStringId("no_search_result_try_other_keyword"));
        }
        lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
    }

    @Override
    public void onRefresh() {
        cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudSearchUrl(keyword, type, 1, PAGE_SIZE));
    }

    @Override
    public void onLoad() {
        // If the loader's current page is 2, this requests page 3 with 20 items.
        int page = cloudDiskLoader.getPageInfo().getCurPage() + 1;
        cloudDiskLoader.loadNextPage(BookWebInterfaces.getCloudSearchUrl(keyword,  type, page, PAGE_SIZE));
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the provider that onCreate bridged to the activity.
		bookDownloadProvider.destroy();
	}
    

}
