/*
 * Shows audio search results by hosting an AudioContentFragment under a title bar with a back
 * button. onCreate wires the back button and then calls setData, which attaches the fragment
 * configured from the launching intent. Back and finish both close the screen with a custom exit
 * animation.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.ui.contentcenter.AudioContentFragment;
import com.belvoro.R;

public class AudioSearchResultActivity extends DefaultFragmentActivity implements
		View.OnClickListener {

	/** 返回 */
	private ImageView btnBack;

	/** 标题 */
	private TextView tvTitle;

	/** 碎片 */
	private AudioContentFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_search_result);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText("搜索结果");
		btnBack.setOnClickListener(this);
		setData();
	}

	/**
	 * 获取意图并显示页面
	 */
	private void setData() {
		// After a restore, the fragment manager already holds the fragment in fg_audio, so it is
		// reused rather than stacking a second copy over it.
		if (getSupportFragmentManager().findFragmentById(R.id.fg_audio) instanceof AudioContentFragment) {
			fragment = (AudioContentFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fg_audio);
			return;
		}
		String keyWord = getIntent().getStringExtra("keyWord");
		fragment = new AudioContentFragment();
		Bundle bundle = new Bundle();
		// The intent's keyWord is passed through with isSearch set to true.
		bundle.putString("keyWord", keyWord);
		bundle.putBoolean("isSearch", true);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fg_audio, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
