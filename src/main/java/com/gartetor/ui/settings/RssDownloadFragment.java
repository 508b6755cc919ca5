/*
 * Shows the progress of offline downloads run by RssDownloadService. Once the host activity
 * exists, the fragment finds its views in the activity, starts the service and binds to it.
 * Binding is repeated in onResume and released in onPause. On connection it takes the offline list
 * and the task manager from the binder and starts the task manager if it is idle. It also installs
 * a listener that updates the list, the progress bar and the counters. The host activity is
 * finished when the last item is done or the user cancels.
 */
package com.gartetor.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.gartetor.BaseRoboApplication;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.logic.RssDownloadService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.belvoro.R;

import java.util.List;

/**
 * 离线下载页面
 */
public class RssDownloadFragment extends Fragment implements ServiceConnection{

	private static final String TAG = RssDownloadFragment.class.getSimpleName();
	private Context context;
	
	private ImageView ivNoContentImg;
	private TextView tvNoContentTitle;
	private SqliteUserSettingDao userSettingDao;
	/**
	 * Replaced on every connection; its listener is cleared on destroy and on disconnect.
	 */
	private RssDownloadService.RssDownloadBinder binder;
	
	private TextView tvNoContentDescrip;
	LinearLayout layoutContent;
	LinearLayout noDownLoadContent;
	TextView tvDowningName;
	TextView tvDowningProcess;
	ProgressBar pbProcess;
	Button btnCancle;
	RelativeLayout layoutDownLoad;
	private DownLoadAdapter downloadAdapter;
	/**
	 * Passed to the binder on every connection. When no settings are stored for the user, a
	 * default with wifi-only set to 0 is used.
	 */
	private UserSettingInfo userSettingInfo;
	private Button btnNoContentAction;
	ListView lvReadOffline;
	/**
	 * Taken from the binder on connection and shared with the adapter; the counters read its size
	 * on every callback.
	 */
	private List<RssDownloadCollectionsInfo> readOfflineList;
	private RssDownloadService.DownloadTaskManager downloadTaskManager;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		// injectViews searches the activity's view tree, so it can only run once this fragment's
		// layout is attached, which holds from onActivityCreated onward.
		injectViews();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.rss_download_fragment, null);

		return view;
	}
	
	/**
	 * 同步控件
	 */
	private void injectViews() {
		layoutContent = (LinearLayout) getActivity().findViewById(R.id.layout_downLoadContent );//下载界面
		noDownLoadContent = (LinearLayout) getActivity().findViewById(R.id.view_no_content);//无下载内容界面
		btnNoContentAction= (Button) getActivity().findViewById(R.id.btnAction);//空列表的下载设置按钮
		tvNoContentTitle = (TextView) getActivity().findViewById(R.id.tvText);//空列表的下载提示
		tvNoContentDescrip = (TextView) getActivity().findViewById(R.id.tvTips);//空列表的下载提示小字
		ivNoContentImg = (ImageView) getActivity().findViewById(R.id.iv_item);//空列表的下载提示图标
		btnCancle = (Button) getActivity().findViewById(R.id.btn_cancleDownLoad);//取消下载按钮
		pbProcess = (ProgressBar) getActivity().findViewById(R.id.pb_downingProgress);//下载一个内容的进度条
		tvDowningName = (TextView) getActivity().findViewById(R.id.tvDowningName);//正在下载的标题名字
		tvDowningProcess = (TextView) getActivity().findViewById(R.id.tv_downingProcess);//显示第几个的文本
		lvReadOffline = (ListView) getActivity().findViewById(R.id.lv_downLoadList);//下载的列表
		layoutDownLoad = (RelativeLayout) getActivity().findViewById(R.id.layout_downLoad);//正在下载的那一项
	}

	private void initData() {
		BaseRoboApplication fzApp = (BaseRoboApplication)getActivity().getApplication();
		// Started explicitly so the service keeps running apart from any binding; the binds below
		// pass flag 0, which does not create the service.
		context.startService(new Intent(context,RssDownloadService.class));
		fzApp.addService(ConstantModule.RSSDownloadServiceAction);
		
		String userName = SaveLoginInfo.getUsername(context);
		userSettingDao = SqliteUserSettingDao.getInstance(context.getApplicationContext());
		userSettingInfo = userSettingDao.get(userName);
		if (userSettingInfo == null) {
			userSettingInfo = new UserSettingInfo();
			userSettingInfo.setUsername(userName);
			// Default used when no settings exist for this user.
			userSettingInfo.setWifiOnly(0);
		}
		context.bindService(new Intent(context,RssDownloadService.class),this,0);
		MClickListener m = new MClickListener();
		btnNoContentAction.setOnClickListener(m);
		btnCancle.setOnClickListener(m);
	}
	
	
	/**
	 * 监听事件类
	 * @function: 负责对控件的监听
	 */
	private class MClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.equals(btnNoContentAction)) {
				showDownloadSetting();
			} else if (v.equals(btnCancle)) {//取消下载按钮
				// Cancel stops the current run if the fragment is connected, and always closes the
				// host activity.
				if( downloadTaskManager != null ){
					downloadTaskManager.stop();
				}
				((Activity)context).finish();
			}
		}
	}

	/**
	 * 跳转到下载设置页面
	 */
	private void showDownloadSetting() {
		Intent intent = new Intent(context,RssDownloadSettingsActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	@Override
	public void onDestroy() {
		if( binder != null ){
			// Detaching the listener stops the service from calling back into this destroyed
			// fragment's views.
			binder.setDownloadListener(null);
		}
		// The service is stopped only after a cancel; otherwise the downloads go on with no screen
		// bound.
		if( downloadTaskManager != null && downloadTaskManager.isCanceled() ){
			context.stopService(new Intent(context,RssDownloadService.class));
		}
		L.i(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		L.i(TAG, "onResume");
		super.onResume();
		// Rebinds on each resume because onPause unbinds; the connection callback then rebuilds
		// the adapter and the listener.
		context.bindService(new Intent(context, RssDownloadService.class), this, 0);
	}

	@Override
	public void onPause() {
		context.unbindService(this);
		L.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStart() {
		L.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		L.i(TAG, "onServiceConnected");
		
		binder = (RssDownloadService.RssDownloadBinder)service;
		if( binder != null ){
			
			// The list is refreshed before it is read, so the adapter starts from current data.
			binder.refreshOfflineList();
			readOfflineList = binder.getReadOfflineList();
			downloadAdapter = new DownLoadAdapter(context, readOfflineList);
			lvReadOffline.setAdapter(downloadAdapter);
		
			downloadTaskManager = binder.getDownloadTaskManager();
			binder.setUserSettingInfo(userSettingInfo);
			binder.setDownloadListener(new MyRssDownloadListener());
			
			// A manager that is already running is left alone, so returning to the screen
			// mid-download only reattaches to it. An idle manager is reset and restarted.
			if( downloadTaskManager!=null && !downloadTaskManager.isRunning() ){
				downloadTaskManager.init();
				downloadTaskManager.resetDownloadList();
				downloadTaskManager.start();
			}
		
			// With an empty list, the empty-state panel is shown with a button that opens the
			// download settings.
			if (readOfflineList.size() <= 0) {// 如果没有任何下载内容
				layoutContent.setVisibility(View.GONE);
				noDownLoadContent.setVisibility(View.VISIBLE);
				ivNoContentImg.setImageResource(R.drawable.iv_no_download_task);
				tvNoContentTitle.setText(R.string.no_download_task);
				tvNoContentDescrip.setText(R.string.no_download_task_tips);
				btnNoContentAction.setText(R.string.off_line_setting);
				btnNoContentAction.setVisibility(View.VISIBLE);
			} else {
				layoutContent.setVisibility(View.VISIBLE);
				noDownLoadContent.setVisibility(View.GONE);
				// Each item counts for 100 units, so with 3 items the bar runs to 300. The counter
				// shows the current index plus one, so index 0 gives "1/3".
				pbProcess.setMax(readOfflineList.size()*100);
				pbProcess.setProgress(downloadTaskManager.getTotalItemProgress());
				tvDowningProcess.setText(String.format("%d/%d",downloadTaskManager.getIndex()+1,readOfflineList.size()));
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.i(TAG, "onServiceConnected");
		if( binder != null ){
			binder.setDownloadListener(null);
		}
	}
	
	private class MyRssDownloadListener implements RssDownloadService.RssDownloadListener{

		@Override
		public void onWifiOnlyDownload() {
			// Fired when the wifi-only setting blocks a download; choosing yes opens the settings
			// screen.
			new AlertDialog.Builder(context)
			.setTitle(R.string.title_error)
			.setMessage(R.string.current_wifi_only_go_setting)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//前往下载设置页面
					showDownloadSetting();
				}
			})
			.setNegativeButton(R.string.no, null)
			.create().show();
		}

		@Override
		public void onReadOfflineListChanged() {
			if( downloadAdapter != null ){
				downloadAdapter.notifyDataSetChanged();
			}
			
			pbProcess.setMax(readOfflineList.size()*100);
			tvDowningProcess.setText(String.format("%d/%d",downloadTaskManager.getIndex()+1, readOfflineList.size()));
			
			// 如果是刷新之前最后一个 那么刷新之后还是最后一个 此时要判断
			if( downloadTaskManager.getIndex()+1 == readOfflineList.size()
					&& downloadTaskManager.getIndex() != -1 ){
				downloadDone();
			}

		}

		@Override
		public void onDownloadProgress(int index, String name, int progress) {
			if( downloadAdapter != null ){
				downloadAdapter.notifyDataSetChanged();
			}
			// The value is applied as it is against the maximum of item count times 100.
			pbProcess.setProgress(progress);
			if( progress != 100 ){
				tvDowningName.setText("正在离线 "+name+String.format("(%d/%d)", index+1, readOfflineList.size()));
			}else{
				// Once the last item reaches 100 the name line is cleared; for earlier items it
				// keeps its text until the next item reports.
				if( index+1==readOfflineList.size() ){
					tvDowningName.setText("");//下载完成之后不再显示正在下载
				}
			}
			tvDowningProcess.setText(String.format("%d/%d",index+1, readOfflineList.size()));
		}

		@Override
		public void onDownloadDone() {
			downloadDone();
		}
		
		public void downloadDone(){
			// Finishes only if at least one item was downloaded and the fragment is still
			// attached, so a run that downloaded nothing leaves the screen open.
			if( downloadTaskManager.getDownloadCount()>0 
					&& getActivity()!=null ){
				((Activity)context).finish();
			}
		}
		
	}

}
