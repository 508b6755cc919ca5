/*
 * Shows a web page whose address and title come from the intent extras url and title, inside the
 * WebViewer base screen. When no network is found, an empty address is loaded instead of the given
 * one. The done button, and a back press with no web history, both close the screen with a
 * slide-out-to-bottom animation, while back first steps through the web history.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

public class BorrowingInformationWebViewer extends WebViewer {
	private boolean isPaused;
	private ImageView ivDone;
	private TextView tvTitle;
	private static final int NO_DATA = 0;
	
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NO_DATA) {
				ToastManager.showTextToast(BorrowingInformationWebViewer.this, "当前频道没有数据");
				// After the toast, the view is pointed at an empty address, as getUrl does when
				// there is no network.
				loadUrl("");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public boolean onFling2Down() {
				return super.onFling2Down();
			}
		});
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.borrowing_information_webview);
	}
	
	@Override
	protected void getUrl() {
		// A missing url extra yields null here, and that null reaches loadUrl only when the
		// network check passes.
		String urlString=getIntent().getStringExtra("url");

		if(!NetUtil.checkNetwork(BorrowingInformationWebViewer.this)){
			loadUrl("");
		}else {
			loadUrl(urlString);
		}
	}
	
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}
	
	@Override
	protected void injectViews() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getIntent().getStringExtra("title"));
		ivDone = (ImageView)findViewById(R.id.btnDone);
		ivDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
			}
		});
		super.injectViews();
	}
	
	@Override
	protected void onBackBtnPressed() {
		// Unlike onBackPressed below, this never closes the screen when there is no history to go
		// back to.
		if (webClient.canGoBack()) {
			webClient.goBack();
		}
	}
	@Override
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
		}
	}
	
	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
	}

}
