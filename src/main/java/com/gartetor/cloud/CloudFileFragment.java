/*
 * Shows one level of a cloud disk as a paged, pull-to-refresh list. The level is either the disk
 * root, with a header row describing the disk, or a directory inside it. The fragment arguments
 * choose which, and they fix the disk and directory ids that every list request uses. A
 * CloudDiskLoader is given the same cloudList and adapter that the list view shows, and it reports
 * back through onLoadComplete. Tapping a directory opens another CloudFileActivity one level
 * deeper, carrying the same disk id.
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
import com.elnoren.dao.IBookDao;
import com.elnoren.download.book.BookDownloadProvider;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.cloud.search.CloudSearch;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudFileFragment extends DefaultFragment implements View.OnClickListener, AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener, PullToRefreshListView.OnRefreshListener, PullToRefreshAndLoadListView.LoadNextPageListener
{
	/**
	 * Items requested per page, used for the first load, for refreshes and for each next page.
	 */
	private static final int PAGE_SIZE = 20;

	private PullToRefreshAndLoadListView lvClouds;
	private Button btnBack;
	private ImageView btnSearch;
	private TextView tvTitle;
	private View vWait;

	private List<CloudFile> cloudList;
	private CloudFileListAdapter adapter;
	private CloudDiskLoader cloudDiskLoader;
	
	@Inject
	private IBookDao bookDao;
	/**
	 * Created in onCreate and destroyed in onDestroy; it is wrapped by fileDownload, which the
	 * adapter receives for its rows.
	 */
	private BookDownloadProvider bookDownloadProvider;

	private CloudFileDownload fileDownload;
	/**
	 * The CloudFile from the arguments: the disk itself when isDisk is true, otherwise the
	 * directory being shown; its name becomes the title.
	 */
	private CloudFile disk;
	private boolean isDisk;
	/**
	 * Disk and directory ids for every list request; dirId is empty at the disk root.
	 */
	private String diskId;
	private String dirId;
	private CloudSearch cloudSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
		fileDownload = new CloudFileDownload(getActivity(), bookDownloadProvider);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(getLayoutId("cloud_list"), null);
		// Views must be bound before CloudSearch is built, because it takes btnSearch.
		injectViews(root);
		cloudSearch = new CloudSearch(getActivity(), btnSearch);
		lvClouds.addRefreshHeaderView();
		lvClouds.setOnRefreshListener(this);
		lvClouds.setOnItemClickListener(this);
		lvClouds.setLoadNextPageListener(this);
		
		Bundle args = getArguments();
		disk = args.getParcelable("disk");
		isDisk = args.getBoolean("isDisk");
		// At the root, the disk's own id is the disk id and the empty dirId selects the top level,
		// with a header row showing the disk. Inside a directory, the disk id comes from the
		// arguments set by the parent level's onItemClick, and the CloudFile's id is the
		// directory.
		if(isDisk)
		{
			diskId = disk.getId();
			dirId = "";
			CloudDiskView diskView = (CloudDiskView) inflater.inflate(getLayoutId("cloud_disk_list_item"), null);
			diskView.setBackgroundResource(getColorId("cloud_file_list_header_bg"));
			diskView.changeOutInfo(disk);
			lvClouds.addHeaderView(diskView);
		}
		else
		{
			diskId = args.getString("diskId");
			dirId = disk.getId();
		}
		cloudList = new ArrayList<CloudFile>();
		adapter = new CloudFileListAdapter(getActivity(), cloudList);
		adapter.setFileDownload(fileDownload);
		adapter.setBookDao(bookDao);
		lvClouds.setAdapter(adapter);
		
		tvTitle.setText(disk.getName());

		// The loader shares the list and adapter, so loaded files appear in this view; the first
		// request is page 1.
		cloudDiskLoader = new CloudDiskLoader();
		cloudDiskLoader.setCloudFiles(cloudList);
		cloudDiskLoader.setAdapter(adapter);
		cloudDiskLoader.setWaitView(vWait);
		cloudDiskLoader.setLoadListener(this);
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", 1, PAGE_SIZE));

		return root;
	}

	public void injectViews(View root)
	{
		lvClouds = view(root, getId("lvContent"));
		btnBack = view(root, getId("btnBack"));
		// The layout's done button is reused as the search button, with its image replaced.
		btnSearch = view(root, getId("btnDone"));
		tvTitle = view(root, getId("tvTitle"));
		vWait = view(root, getId("pbWait"));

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
		// Header rows shift positions, so they are subtracted first. For example, with two
		// headers, position 2 is cloudList index 0, and positions 0 and 1 fail the range check.
		int i = position - lvClouds.getHeaderViewsCount();
		if(0 <= i && i < cloudList.size())
		{
			CloudFile disk = cloudList.get(i);
			// Only directories navigate, and taps on other files do nothing here. The child screen
			// gets isDisk false and this diskId, so its requests stay on the same disk.
			if(disk.isDirectory())
			{
				Intent intent = new Intent(getActivity(), CloudFileActivity.class);
				intent.putExtra("disk", disk);
				intent.putExtra("isDisk", false);
				intent.putExtra("diskId", diskId);
				startActivity(intent);
				getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
			}
		}
	}

	@Override
	public void onLoadComplete()
	{
		// Skips touching the list once the fragment is detached or its activity is gone or
		// finishing.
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
			// Each completion ends whichever gesture was running, and the loader's hasMoreData
			// decides whether paging stays enabled.
			lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
		}
	}

	@Override
	public void onRefresh()
	{
		// A refresh always restarts at page 1.
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", 1, PAGE_SIZE));
	}

	@Override
	public void onLoad()
	{
		// The next page follows the loader's current page: after page 2 it requests page 3 of 20
		// items. A false return from loadNextPage turns paging off at once.
		int page = cloudDiskLoader.getPageInfo().getCurPage() + 1;
		boolean request = cloudDiskLoader.loadNextPage(BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", page, PAGE_SIZE));
		lvClouds.setHasMoreData(request);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the search started from btnSearch can handle them.
		cloudSearch.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Releases the provider that onCreate bridged to the activity.
		bookDownloadProvider.destroy();
	}
}
