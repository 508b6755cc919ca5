/*
 * Screen that shows audio categories in a SelectCateMenu and loads content for the chosen category
 * into the AudioContentFragment taken from the layout. onCreate binds LoginService and starts a
 * category load. Categories gather in cataList as the task publishes them; when it finishes, the
 * first one goes to the fragment and all of them are added to the menu. Menu taps come back
 * through onCataSelected. The header buttons go back, open search, or open upload after a login
 * check, and onDestroy releases the service binding.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.RssCataInfo;
import com.gartetor.logic.ContentCenterVideoCataLoadTask;
import com.gartetor.school.LoginService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.upload.FileUploadActivity;
import com.gartetor.widget.SelectCateMenu;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

public class ContentCenterAudioActivity extends DefaultFragmentActivity implements SelectCateMenu.OnCataSelectedListener,
		View.OnClickListener {

	private ImageView btnBack;
	private ImageView btnAudioUpload;
	private ImageView btnSearch;
	private TextView tvTitle;
	private SelectCateMenu mSelectCateMenu;
	private List<RssCataInfo> cataList;
	private AudioContentFragment fragment;

	private LoginService.LoginServiceBinder loginServiceBinder;
	private LoginServiceConnection loginServiceConn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_add_audio);
		tvTitle = (TextView) findViewById(R.id.title);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnAudioUpload = (ImageView) findViewById(R.id.btnaudioUpload);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setVisibility(View.VISIBLE);
		btnAudioUpload.setVisibility(View.VISIBLE);
		btnSearch.setOnClickListener(this);
		btnAudioUpload.setOnClickListener(this);
		mSelectCateMenu = (SelectCateMenu) findViewById(R.id.llcateView);
		mSelectCateMenu.setmCallback(this);
		tvTitle.setText("有声读物");
		btnBack.setOnClickListener(this);
		cataList = new ArrayList<RssCataInfo>();
		// Every use of fragment is null-checked, so the screen still works when the layout has no
		// fragment with this id.
		fragment = (AudioContentFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

		loginServiceConn = new LoginServiceConnection();
		// With flags 0 the bind does not create the service, so loginServiceBinder stays null
		// until onServiceConnected runs.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);

		loaderData();
	}

	private void loaderData() {

		// onPreExecute also clears the list and removes the menu's child views, so a repeat load
		// does not add duplicate entries.
		cataList = new ArrayList<RssCataInfo>();
		ContentCenterVideoCataLoadTask task = new ContentCenterVideoCataLoadTask(this);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				cataList.clear();
				mSelectCateMenu.getContainer().removeAllViews();
			};

			@Override
			public void onPostExecute(Object obj) {
				// With no categories the fragment never gets a category id to load, so its wait
				// view is dismissed here instead.
				if (cataList.size() > 0) {
					// The first category is sent to the fragment before the menu is filled, so its
					// content starts loading at once.
					onCataSelected(cataList.get(0).getCataId());
					for (int i = 0; i < cataList.size(); i++) {
						mSelectCateMenu.addChild(cataList.get(i));
					}
				} else {
					if (fragment != null) {
						fragment.dismissWaitView();
					}
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				cataList.add((RssCataInfo) obj);
			}

		});
		task.execute(WebInterfaces.AUDIO_CATA_URL);
	}

	@Override
	public void onCataSelected(String cataId) {
		if (fragment != null) {
			fragment.setCataId(cataId);
			fragment.loaderData(false);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btnBack) {
			finish();
		} else if (vid == R.id.btnSearch) {
			Intent intent = new Intent(this, ContentSearchActivity.class);
			intent.putExtra("channel", 10);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		} else if (vid == R.id.btnaudioUpload) {
			// Uploading needs the login service to be bound
			if (loginServiceBinder == null) {
				return;
			}
			// If checkNeedLogin returns true the method stops and the upload screen is not opened.
			boolean checkResult = loginServiceBinder.checkNeedLogin(ContentCenterAudioActivity.this);
			if (checkResult) {
				return;
			}
			Intent intent = new Intent(this, FileUploadActivity.class);
			intent.putExtra("uploadType", UploadFileInfo.audioType);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}
	
	public void finish() {
		// Overriding finish means btnBack and any other call to finish play the same closing
		// animation.
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	};

	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate; the connection object is the same one passed to
		// bindService.
		unbindService(loginServiceConn);
		super.onDestroy();
	};

	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Kept for the login check in onClick; onServiceDisconnected leaves this reference as
			// it is.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}
}
