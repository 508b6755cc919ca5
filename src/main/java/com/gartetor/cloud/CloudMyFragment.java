/*
 * Shows the user's own cloud disk as a paged list that can be pulled to refresh and swiped to
 * delete items. onCreate loads the stored settings record for the current owner, or creates one.
 * It then starts an async query that later fills in the disk's id, name and open flag, and
 * registers a receiver that refreshes the list after an upload broadcast. onCreateView runs
 * injectViews first, because that creates the cloudList and adapter handed to CloudDiskLoader, and
 * then requests page 1. Deletes go through a LoaderManager loader, and its result removes the
 * matching entry from the shared cloudList.
 */
package com.gartetor.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvoro.zhangshangyutu.cloud.CloudFileActivity;
import com.elnoren.core.DefaultFragment;
import com.elnoren.dao.IBookDao;
import com.elnoren.download.book.BookDownloadProvider;
import com.gartetor.bookstore.BookWebInterfaces;
import com.gartetor.bookstore.R;
import com.gartetor.cloud.dao.SqliteSettingsDao;
import com.gartetor.cloud.upload.BookUploadListenerDefault;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.to.TMsg;
import com.gartetor.ui.IHostActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.widget.LoadingDialog;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class CloudMyFragment extends DefaultFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, CloudDiskLoader.LoadListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshAndLoadListView.LoadNextPageListener, CloudFileListAdapter.OnItemDeleteListener {

	/**
	 * Every delete uses this one loader id, so starting a new delete destroys any earlier delete
	 * loader.
	 */
	private static final int LOADER_ID_DELETE_ITEM = 1;
	/**
	 * Sent with every list request; page numbers start at 1.
	 */
	private static final int PAGE_SIZE = 20;

	private Button btnBack;
	private ImageView btnMenu;
	private TextView tvTitle;
	private SwipeListView lvClouds;
	private View vNoFile;
	private View vWait;
	private View vTitleBar;
	private View vTransBlackLayer;

	private CloudMyPopupMenu menuPopup;
	private UploadSuccessReceiver uploadSuccessReceiver;
	private BookDownloadProvider bookDownloadProvider;
	private SqliteSettingsDao settingsDao;
	@Inject
	private IBookDao bookDao;

	private List<CloudFile> cloudList;
	private CloudFileListAdapter adapter;
	/**
	 * Settings record for the current owner; it is shared with the popup menu, saved through
	 * settingsDao, and its id is passed to the directory screen.
	 */
	private CloudFile myCloudDisk;
	private CloudFileDownload fileDownload;
	private CloudDiskLoader cloudDiskLoader;
	/**
	 * Item whose delete request is in flight; onLoadFinished uses its id to find the row to
	 * remove.
	 */
	private CloudFile mCurrentDelItem;

	private LoaderManager mLoaderManager;
	private LoadingDialog mLoadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Captured here so onItemDelete and the delete callback can start and destroy the delete
		// loader.
		mLoaderManager = getLoaderManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
		fileDownload = new CloudFileDownload(getActivity(), bookDownloadProvider);

		settingsDao = SqliteSettingsDao.getInstance(getActivity());
		String owner = CloudDiskSettingManager.getOwner(getActivity());
		myCloudDisk = settingsDao.get(owner);
		// With no stored record, a new one holding only the owner is inserted, so later
		// settingsDao.update calls have a row to change.
		if (myCloudDisk == null) {
			myCloudDisk = new CloudFile();
			myCloudDisk.setOwner(owner);
			settingsDao.insert(myCloudDisk);
		}
		// Async; its callback writes to menuPopup and tvTitle, which onCreateView sets up.
		getMyCloudDiskState();

		uploadSuccessReceiver = new UploadSuccessReceiver();
		IntentFilter filter = new IntentFilter(BookUploadListenerDefault.UploadBroadcastAction);
		// Registered on the host activity and unregistered in onDestroy, so the receiver lives as
		// long as the fragment.
		getActivity().registerReceiver(uploadSuccessReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(getLayoutId("cloud_my"), null);
		injectViews(root);
		// A saved disk name replaces the default title that injectViews set.
		if (!TextUtils.isEmpty(myCloudDisk.getName())) {
			tvTitle.setText(myCloudDisk.getName());
		}

		// Dimming layer shown over the host while the menu popup is open; the dismiss listener
		// below hides it again.
		vTransBlackLayer = inflater.inflate(getLayoutId("trans_black_view_blow_top"), null);
		menuPopup = new CloudMyPopupMenu(getActivity());
		menuPopup.setMyCloudDisk(myCloudDisk);
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showTransBlackLayer(false);
			}
		});
		menuPopup.setCloudDiskStateChangeListener(new CloudMyPopupMenu.CloudDiskStateChangeListener() {
			@Override
			public void onOpen(CloudFile disk) {
				// The callback can arrive after the fragment has left its activity, so views are
				// not touched then.
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					return;
				}
				if (!TextUtils.isEmpty(myCloudDisk.getName())) {
					tvTitle.setText(myCloudDisk.getName());
				}
			}
			@Override
			public void onClose(CloudFile disk) {
			}
		});

		// The loader gets the same list and adapter that the ListView shows, so onLoadComplete can
		// check cloudList to decide whether to show the empty view.
		cloudDiskLoader = new CloudDiskLoader();
		cloudDiskLoader.setCloudFiles(cloudList);
		cloudDiskLoader.setAdapter(adapter);
		cloudDiskLoader.setWaitView(vWait);
		cloudDiskLoader.setLoadListener(this);
		// Initial load: page 1 with PAGE_SIZE items, and empty strings for the first two URL
		// arguments.
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudMyDiskUrl("", "", 1, PAGE_SIZE));
		return root;
	}

	public void injectViews(View root) {
		vTitleBar = view(root, getId("titleBar"));
		lvClouds = (SwipeListView) view(root, getId("lvContent"));
		btnBack = (Button) view(root, getId("btnBack"));
		btnMenu = (ImageView) view(root, getId("btnDone"));
		tvTitle = (TextView) view(root, getId("tvTitle"));
		vWait = view(root, getId("pbWait"));
		vNoFile = view(root, getId("vNoData"));

		// The list and adapter are created here, not in onCreate, so onCreateView must call this
		// before building CloudDiskLoader.
		cloudList = new ArrayList<CloudFile>();
		adapter = new CloudFileListAdapter(getActivity(), cloudList);
		adapter.setFileDownload(fileDownload);
		adapter.setBookDao(bookDao);
		adapter.setOnItemDeleteListener(this);

		// The refresh header added next counts as a header view, which onItemClick has to allow
		// for.
		lvClouds.initSlideMode(SwipeListView.MOD_RIGHT);
		lvClouds.addRefreshHeaderView();
		lvClouds.setOnRefreshListener(this);
		lvClouds.setLoadNextPageListener(this);
		lvClouds.setAdapter(adapter);
		lvClouds.setOnItemClickListener(this);

		tvTitle.setText(getStringId("cloud_my"));

		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);

		btnMenu.setImageResource(getDrawableId("cloud_my_menu"));
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnBack)) {
			getActivity().finish();
		} else if (v.equals(btnMenu)) {
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				showTransBlackLayer(true);
				menuPopup.showAsDropDown(vTitleBar);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header views. With one header, position 1 maps to cloudList
		// index 0, and a click on the header gives -1 and is ignored.
		int i = position - lvClouds.getHeaderViewsCount();
		if (i < 0 || i >= cloudList.size()) {
			return;
		}
		CloudFile disk = cloudList.get(i);
		// Only directories open a new screen; clicks on plain files do nothing here.
		if (disk.isDirectory()) {
			Intent intent = new Intent(getActivity(), CloudFileActivity.class);
			intent.putExtra("disk", disk);
			intent.putExtra("isDisk", false);
			intent.putExtra("diskId", myCloudDisk.getId());
			startActivity(intent);
			getActivity().overridePendingTransition(getAnimId("slide_in_right"),
					getAnimId("scale_out_left"));
		}
	}

	private void showTransBlackLayer(boolean isShow) {
		// The dimming layer is shown only when the host implements IHostActivity; otherwise
		// showing and hiding are skipped.
		if (getActivity() instanceof IHostActivity) {
			IHostActivity hostActivity = (IHostActivity)getActivity();
			if (isShow) {
				hostActivity.showViewOnTop(vTransBlackLayer, getAnimId("alpha_in"));
			} else {
				hostActivity.hideViewOnTop(vTransBlackLayer, getAnimId("alpha_out"));
			}
		}
	}

	@Override
	public void onLoadComplete() {
		// Ends whichever of refresh or next-page loading is running, then updates the "more data"
		// flag from the loader's paging state.
		if (lvClouds.isRefreshing()) {
			lvClouds.onRefreshComplete();
		}
		if (lvClouds.isLoadingNextPage()) {
			lvClouds.loadNextPageComplete();
		}
		lvClouds.setHasMoreData(cloudDiskLoader.hasMoreData());
		if (cloudList.isEmpty()) {
			vNoFile.setVisibility(View.VISIBLE);
		} else {
			vNoFile.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// The empty view is hidden while reloading; onLoadComplete shows it again if the list is
		// still empty.
		if (vNoFile.getVisibility() == View.VISIBLE) {
			vNoFile.setVisibility(View.GONE);
		}
		cloudDiskLoader.loadCloudFile(BookWebInterfaces.getCloudMyDiskUrl("", "", 1, PAGE_SIZE));
	}

	@Override
	public void onLoad() {
		// Requests the page after the last loaded one, e.g. after page 2 it asks for page 3.
		int page = cloudDiskLoader.getPageInfo().getCurPage() + 1;
		cloudDiskLoader.loadNextPage(BookWebInterfaces.getCloudMyDiskUrl("", "", page, PAGE_SIZE));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bookDownloadProvider.destroy();
		// Pairs with registerReceiver in onCreate.
		getActivity().unregisterReceiver(uploadSuccessReceiver);
	}

	private class UploadSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checks the action again even though the IntentFilter only matches this action.
			if (!TextUtils.isEmpty(action) &&
					action.equals(BookUploadListenerDefault.UploadBroadcastAction)) {
				// When a file uploaded success, refresh the cloud file list
				onRefresh();
			}
		}
	}

	private void getMyCloudDiskState() {
		CloudDiskSettingManager manager = new CloudDiskSettingManager();
		manager.getCloudDiskState(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					return;
				}
				if (obj != null && obj instanceof CloudFile) {
					CloudFile cloudFile = (CloudFile) obj;
					// Null fields from the server keep their local values, but the open flag is
					// always copied.
					if (cloudFile.getId() != null) {
						myCloudDisk.setId(cloudFile.getId());
					}
					if (cloudFile.getName() != null) {
						myCloudDisk.setName(cloudFile.getName());
					}
					myCloudDisk.setOpen(cloudFile.isOpen());
					menuPopup.setMyCloudDisk(myCloudDisk);
					// Saves the merged state so the next onCreate starts from it.
					settingsDao.update(myCloudDisk);
					if (!TextUtils.isEmpty(myCloudDisk.getName())) {
						tvTitle.setText(myCloudDisk.getName());
					}
				}
			}
		});
	}

	@Override
	public void onItemDelete(CloudFile cloudFile) {
		if (cloudFile != null) {
			// Destroying the old loader first makes initLoader build a fresh loader with this URL
			// instead of reusing the previous one and its cached result.
			mLoaderManager.destroyLoader(LOADER_ID_DELETE_ITEM);
			mCurrentDelItem = cloudFile;
			mLoadingDialog = new LoadingDialog(getActivity(), R.style.customer_dialog);
			mLoadingDialog.setLoadingText("正在删除...");
			// The dialog cannot be cancelled; only onLoadFinished dismisses it.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();

			Bundle args = new Bundle();
			String url = BookWebInterfaces.getCloudDeleteFilesUrl(cloudFile.getId());
			args.putString("url", url);
			mLoaderManager.initLoader(LOADER_ID_DELETE_ITEM, args, new DeleteItemLoaderCallback());
		}
	}

	private class DeleteItemLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

		@Override
		public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID_DELETE_ITEM) {
				// Any other id yields null, since only the delete loader uses this callback.
				return new MsgLoader<String>(getActivity(), args, String.class, true);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> data) {
			// The result is dropped if the fragment has left its activity, and the dialog stays
			// untouched.
			if (getActivity() == null || getActivity().isFinishing() || isDetached())
				return;
			// Destroyed at once so a finished result is not delivered again, for example after a
			// configuration change.
			mLoaderManager.destroyLoader(LOADER_ID_DELETE_ITEM);
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// A nonzero result counts as success: the swiped row slides back and the entry is
			// removed from the list locally, with no reload.
			if (data.getResult() != 0) {
				lvClouds.slideBack();
				for (int i = 0;i < cloudList.size();i++) {
					CloudFile cf = cloudList.get(i);
					// Matches by id and removes only the first match; entries with a null id are
					// skipped.
					if (cf.getId() != null && cf.getId().equals(mCurrentDelItem.getId())) {
						cloudList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				mCurrentDelItem = null;
			} else {
				String errorMsg = data.getErrorMsg();
				if (StringUtil.isEmpty(errorMsg)) {
					// Fallback text shown when the server gives no error message.
					errorMsg = "删除失败";
				}
				Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<TMsg<String>> loader) {
		}

	}
}
