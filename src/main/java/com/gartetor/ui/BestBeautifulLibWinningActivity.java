/*
 * Shows award information in a screen that opens with a waiting indicator. onCreate inflates the
 * layout, binds the views and starts a background thread that asks JsonParser for the awards text.
 * That thread posts either NO_WIN_INFO or GET_WIN_INFO, the latter with HTML-parsed text, to
 * MyHandler, which hides the indicator and reveals either the await image or the info panel on the
 * main thread. The done button and the back key both close the screen with a slide-out animation.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.util.JsonParser;
import com.belvoro.R;

public class BestBeautifulLibWinningActivity extends DefaultActivity implements
		View.OnClickListener {

	private ImageView ivAwait;
	private LinearLayout llWinInfo;
	private ImageView btnDone;
	private LinearLayout pbWait;
	private TextView tvContent;

	private MyHandler handler;
	private final int NO_WIN_INFO = 0;
	private final int GET_WIN_INFO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_libs_winning);
		// Created before the thread starts so the worker always has a handler to post to; because
		// it is constructed on the UI thread, handleMessage runs there.
		handler = new MyHandler();
		initViews();
		asynGetData();
	}

	private void initViews() {
		ivAwait = (ImageView) findViewById(R.id.ivAwait);
		llWinInfo = (LinearLayout) findViewById(R.id.llWinInfo);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(this);
		pbWait = (LinearLayout) findViewById(R.id.pbWait);
		tvContent = (TextView) findViewById(R.id.tvContent);

		((TextView) findViewById(R.id.tvTitle)).setText("获奖信息");
	}

	private void asynGetData() {
		new Thread() {
			@Override
			public void run() {
				StringBuffer infoBuffer = new StringBuffer();
				int result = JsonParser.getAwardsInfo(
						WebInterfaces.BESTLIBS_AWARDS_INFO, infoBuffer);
				// A zero result means there is no award info; any other value is treated as
				// success, with the text in infoBuffer.
				if (result == 0) {
					handler.obtainMessage(NO_WIN_INFO).sendToTarget();
				} else {
					// Html.fromHtml runs on the worker thread, so the handler only has to set the
					// ready text.
					handler.obtainMessage(GET_WIN_INFO,
							Html.fromHtml(infoBuffer.toString())).sendToTarget();
				}
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied right after finishing, so it replaces the default exit transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_WIN_INFO:
				pbWait.setVisibility(View.GONE);
				ivAwait.setVisibility(View.VISIBLE);
				break;
			case GET_WIN_INFO:
				pbWait.setVisibility(View.GONE);
				tvContent.setText((CharSequence) msg.obj);
				llWinInfo.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
