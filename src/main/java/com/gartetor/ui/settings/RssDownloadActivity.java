/*
 * Offline-download screen that closes from its back button or from a rightward fling caught by a
 * gesture detector. Every close goes through finish, which applies a scale-in-left and
 * slide-out-right transition.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.util.MyGestureListener;
import com.belvoro.R;

/**
 * 离线下载页面
 */
public class RssDownloadActivity extends DefaultFragmentActivity implements View.OnClickListener {

	private Button btnBack;
	private TextView tvTitle;
	private GestureDetector gestureDetector;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_download_activity);

		// The detector only sees touches because dispatchTouchEvent feeds it, before any child
		// view gets the event.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public boolean onFling2Right() {
				RssDownloadActivity.this.finish();
				return super.onFling2Right();
			}
		});
		
		injectViews();

	}

	/**
	 * 同步控件
	 */
	private void injectViews() {
		// The same btnBack view is hidden here and then made visible by the later lines, so it
		// ends up shown with this activity as its click listener.
		findViewById(R.id.btnBack).setVisibility(View.GONE);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		tvTitle.setText("离线下载");
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, normal dispatch to the views is skipped.
		if( gestureDetector.onTouchEvent(ev) ) {
			return true;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// This call follows super.finish so the default exit animation is replaced.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==R.id.btnBack ){
			finish();
		}
	}
	
	

}
