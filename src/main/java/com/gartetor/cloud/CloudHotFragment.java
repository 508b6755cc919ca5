/*
 * Lists popular cloud disks in a paged, pull-to-refresh list and opens a disk's root listing when
 * one is tapped. injectViews binds the views, builds the list and adapter, and wires up the list
 * widget. onCreateView then hands the list and adapter to a CloudDiskLoader and requests page 1.
 * The loader reports through onLoadComplete, which ends any running refresh or page load and
 * updates whether more pages exist.
 */
package com.gartetor.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.cloud.CloudFileActivity;
import com.elnoren.core.DefaultFragment;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.search.CloudSearch;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CloudHotFragment extends DefaultFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener, PullToRefreshListView.OnRefreshListener, PullToRefreshAndLoadListView.LoadNextPageListener
{
	private static final int PAGE_SIZE = 20;

	private PullToRefreshAndLoadListView lvClouds;
	private Button btnBack;
	private ImageView btnSearch;
	private TextView tvTitle;
	private View vWait;

	/**
	 * Created in injectViews, which must run before onCreateView sets up the loader; otherwise the
	 * loader would receive a null list and adapter.
	 */
	private List<CloudFile> cloudList;
	private CloudDiskListAdapter adapter;
	private CloudDiskLoader cloudDiskLoader;
	private CloudSearch cloudSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(getLayoutId("cloud_list"), null);
		injectViews(root);

		// Built after injectViews, so btnSearch is already bound.
		cloudSearch = new CloudSearch(getActivity(), btnSearch);
		cloudDiskLoader = new CloudDiskLoader();
		cloudDiskLoader.setCloudFiles(cloudList);
		cloudDiskLoader.setAdapter(adapter);
		cloudDiskLoader.setWaitView(vWait);
		cloudDiskLoader.setLoadListener(this);
		// The first load requests page 1 of hot disks, with PAGE_SIZE items.
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudHotDiskUrl(1, PAGE_SIZE));
		
		return root;
	}

	public void injectViews(View root)
	{
		lvClouds = view(root, getId("lvContent"));
		btnBack = view(root, getId("btnBack"));
		// The layout's done button serves as the search button, with its image replaced.
		btnSearch = view(root, getId("btnDone"));
		tvTitle = view(root, getId("tvTitle"));
		vWait = view(root, getId("pbWait"));
		cloudList = new ArrayList<CloudFile>();
		adapter = new CloudDiskListAdapter(getActivity(), cloudList);
		lvClouds.addRefreshHeaderView();
		lvClouds.setOnRefreshListener(this);
		lvClouds.setLoadNextPageListener(this);
		lvClouds.setAdapter(adapter);
		lvClouds.setOnItemClickListener(this);
		tvTitle.setText(getStringId("cloud_hot"));
		
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(getDrawableId("iv_search_bg"));
		btnSearch.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		if(v.equals(btnBack))
		{
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Subtracts header rows so the position indexes cloudList; taps outside the list range are
		// ignored.
		int i = position - lvClouds.getHeaderViewsCount();
		if(0 <= i && i < cloudList.size())
		{
			CloudFile disk = cloudList.get(i);
			// Every item is treated as a disk, so the next screen opens at its root with isDisk
			// true. No diskId extra is sent, because that screen takes the id from the disk
			// itself.
			Intent intent = new Intent(getActivity(), CloudFileActivity.class);
			intent.putExtra("disk", disk);
			intent.putExtra("isDisk", true);
			startActivity(intent);
			getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the search started from btnSearch can handle them.
		cloudSearch.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadComplete()
	{
		// Skips UI work once the fragment is detached or its activity is gone or finishing.
		if(null != getActivity() && !getActivity().isFinishing() && !isDetached())
		{
			if(lvClouds.isRefreshing())
			{
				lvClouds.onRefreshComplete();
			}
			if(lvClouds.isLoadingNextPage())
			{
				lvClouds.loadNextPageComplete();
			}
			lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
		}
	}

	@Override
	public void onRefresh()
	{
		// A refresh restarts at page 1.
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudHotDiskUrl(1, PAGE_SIZE));
	}

	@Override
	public void onLoad()
	{
		// Requests the page after the loader's current one, for example page 4 after page 3. The
		// boolean from loadNextPage is not used here, so the more-data flag changes only in
		// onLoadComplete.
		int page = cloudDiskLoader.getPageInfo().getCurPage() + 1;
		cloudDiskLoader.loadNextPage(BookWebInterfaces.getCloudHotDiskUrl(page, PAGE_SIZE));
	}
}
