/*
 * Loads the personal-center entries from a fixed web address while a loading text is shown, and
 * reports the outcome to the base loading activity through the value process returns. One entry
 * puts its url and title into the response and returns 1, several entries put the whole list and
 * return 2, and anything else returns 0, with a toast for no network or no content.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.elnoren.pathserver.LoadingActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.document.PersonalCenterInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.util.ArrayList;

public class BorrowingInformationLoading extends LoadingActivity {
	
	private ArrayList<PersonalCenterInfo> list;
	private int result;
	/**
	 * Set by a back press and by onStop, so a parse that finishes afterwards returns 0 without
	 * filling the response.
	 */
	private boolean isFinished = false;
	private int NO_CONTENT = 1;
	private int NO_NETWORK = 2;
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, and
	 * its toasts appear on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NO_CONTENT) {
				ToastManager.showTextToast(BorrowingInformationLoading.this, "相关内容为空");
			} else if (msg.what == NO_NETWORK) {
				ToastManager.showNoNetWorkMessage(BorrowingInformationLoading.this);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		list = new ArrayList<PersonalCenterInfo>();
		TextView tvLoading = (TextView)findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_data_please_wait);
		
		loading();
	}

	@Override
	protected int process(Intent response) {
		if (!NetUtil.checkNetwork(this)) {
			handler.sendEmptyMessage(NO_NETWORK);
		} else {		
			result = JsonParser.getPersonalCenterUrl(WebInterfaces.PERSONAL_CENTER_URL, list);
			if (isFinished) {
				return 0;
			}
			if (list.size() > 0) {
				if (list.size() == 1) {
					PersonalCenterInfo pcInfo =list.get(0);
					response.putExtra("url", pcInfo.getOpaclendurl());
					response.putExtra("title", pcInfo.getShowName());
					return 1;
				} else if (list.size() > 1) {
					response.putParcelableArrayListExtra("pcInfo", list);
					return 2;
				}
			} else {
				handler.sendEmptyMessage(NO_CONTENT);
			}
		}
		return 0;
	}
	
	@Override
	public void onBackPressed() {
		isFinished = true;
		finish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isFinished = true;
	}

}
