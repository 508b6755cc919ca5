/*
 * Shows the contents of one cloud disk or one directory in a pull-to-refresh list that loads
 * PAGE_SIZE items per page. The arguments decide the mode: a disk gets a header view and an empty
 * directory id, while a directory takes the disk id passed in and uses its own id as the
 * directory. CloudDiskLoader fills the shared cloudList, refreshes the adapter and wait view, and
 * reports back through onLoadComplete. Tapping a directory opens a new CloudFileActivity for it,
 * so browsing deeper stacks activities. Downloads go through one BookDownloadProvider, created in
 * onCreate and destroyed in onDestroy.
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
import com.gartetor.cloud.CloudDiskLoader;
import com.gartetor.cloud.CloudFile;
import com.gartetor.cloud.view.CloudDiskView;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudFileFragment extends DefaultFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshAndLoadListView.LoadNextPageListener {

	private static final int PAGE_SIZE = 20;// 云盘列表每页资源个数

	/** Views */
	private PullToRefreshAndLoadListView lvClouds;
	private Button btnBack;
	private ImageView btnSearch;
	private TextView tvTitle;
	private View vWait;

	private CloudFileDownload fileDownload;
	private CloudSearch cloudSearch;
	
	private boolean isDisk;
	private CloudFile disk;
	private String diskId;
	private String dirId;

	private List<CloudFile> cloudList;
	private CloudFileListAdapter adapter;

	private CloudDiskLoader cloudDiskLoader;
	
	private BookDownloadProvider bookDownloadProvider;

	@Inject
	private IBookDao bookDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The provider is bridged to the activity before it is handed to CloudFileDownload, and it
		// lives as long as this fragment.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
		fileDownload = new CloudFileDownload(getActivity(), bookDownloadProvider);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId("cloud_list"), null);
		injectViews(rootView);
		// Must come after injectViews, because the search helper needs btnSearch already looked
		// up.
		cloudSearch = new CloudSearch(getActivity(), btnSearch);

		lvClouds.addRefreshHeaderView();
		lvClouds.setOnRefreshListener(this);
		lvClouds.setOnItemClickListener(this);
		lvClouds.setLoadNextPageListener(this);

		// These are the hosting activity's intent extras; the disk parcelable is needed in both
		// modes, since its name is read for the title either way.
		Bundle bundle = getArguments();
		disk = (CloudFile) bundle.getParcelable("disk");
		isDisk = bundle.getBoolean("isDisk");
		if (isDisk) {
			diskId = disk.getId();
			dirId = "";
			CloudDiskView ivHeader = (CloudDiskView) inflater.inflate(getLayoutId("cloud_disk_list_item"), null);
			ivHeader.setBackgroundResource(getColorId("cloud_file_list_header_bg"));
			ivHeader.changeOutInfo(disk);
			lvClouds.addHeaderView(ivHeader);
		} else {
			diskId = bundle.getString("diskId");
			// Inside a directory, the disk id comes from whoever opened it (onItemClick), and the
			// tapped entry's own id becomes dirId.
			dirId = disk.getId();
		}
		cloudList = new ArrayList<CloudFile>();
		adapter = new CloudFileListAdapter(getActivity(), cloudList);
		adapter.setFileDownload(fileDownload);
		adapter.setBookDao(bookDao);
		lvClouds.setAdapter(adapter);
		tvTitle.setText(disk.getName());

		cloudDiskLoader = new CloudDiskLoader();
		// The loader writes into the same list object that the adapter reads, so cloudList must
		// not be replaced after this point.
		cloudDiskLoader.setCloudFiles(cloudList);
		cloudDiskLoader.setAdapter(adapter);
		cloudDiskLoader.setWaitView(vWait);
		cloudDiskLoader.setLoadListener(this);
		// 云盘或目录内的资源列表加载
		String resListUrl = BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", 1, PAGE_SIZE);
		cloudDiskLoader.loadCloudFile(resListUrl);
		return rootView;
	}

	public void injectViews(View rootView) {
		lvClouds = (PullToRefreshAndLoadListView) view(rootView, getId("lvContent"));
		btnBack = (Button) view(rootView, getId("btnBack"));
		btnSearch = (ImageView) view(rootView, getId("btnDone"));
		tvTitle = (TextView) view(rootView, getId("tvTitle"));
		vWait = view(rootView, getId("pbWait"));
		btnBack.setOnClickListener(this);

		btnBack.setVisibility(View.VISIBLE);
		btnSearch.setImageResource(getDrawableId("iv_search_bg"));
		btnSearch.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnBack)) {
			getActivity().finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift the positions: with two header views, position 2 maps to index 0, and
		// taps on a header give a negative pos that is ignored.
		int pos = position - lvClouds.getHeaderViewsCount();
		if (pos >= 0 && pos < cloudList.size()) {
			CloudFile cloudFile = cloudList.get(pos);
			if (cloudFile.isDirectory()) {
				Intent intent = new Intent(getActivity(), CloudFileActivity.class);
				intent.putExtra("disk", cloudFile);
				intent.putExtra("isDisk", false);
				intent.putExtra("diskId", diskId);
				startActivity(intent);
				getActivity().overridePendingTransition(getAnimId("slide_in_right"), getAnimId("scale_out_left"));
			}
		}
	}

	@Override
	public void onLoadComplete() {
		// A load can finish after the user has left, so the list is updated only while the
		// activity is running and the fragment is attached.
		if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
			if (lvClouds.isRefreshing()) {
				lvClouds.onRefreshComplete();
			}
			if (lvClouds.isLoadingNextPage()) {
				lvClouds.loadNextPageComplete();
			}
			lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
		}
	}

	/********** 下拉刷新 *********/
	@Override
	public void onRefresh() {
		// A refresh always reloads page 1 for the current disk and directory.
		String url = BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", 1, PAGE_SIZE);
		cloudDiskLoader.loadCloudFile(url);
	}

	/********** 上拉加载下一页 **********/
	@Override
	public void onLoad() {
		// With the loader at page 3 this requests page 4; if loadNextPage returns false, the list
		// stops offering more pages.
		int nextPage = cloudDiskLoader.getPageInfo().getCurPage() + 1;
		String url = BookWebInterfaces.getCloudResourceListUrl(diskId, dirId, "", nextPage, PAGE_SIZE);
		boolean success = cloudDiskLoader.loadNextPage(url);
		lvClouds.setHasMoreData(success);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to CloudSearch.
		cloudSearch.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the provider created in onCreate.
		bookDownloadProvider.destroy();
	}
}
