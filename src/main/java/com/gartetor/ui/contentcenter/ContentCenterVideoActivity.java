/*
 * Shows a title bar over a VideoExpandableListFragment. The title is the passed category's name,
 * or a default string when there is no "cata" extra. The fragment is added only when its container
 * is empty, so a re-created activity keeps the restored one instead of stacking a second. The back
 * button finishes with a slide-out animation.
 */
package com.gartetor.ui.contentcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvoro.zhangshangyutu.VideoExpandableListFragment;
import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.RssCataInfo;
import com.belvoro.R;

/**
 * 添加视频订阅页("我的视频"带着 cata 打开)：与添加报纸页(NPSubscriptionActivity)一样，
 * 列出视频分类，点开一个分类看它的视频并订阅。
 */
public class ContentCenterVideoActivity extends DefaultFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content_center_video);
		RssCataInfo cata = getIntent().getParcelableExtra("cata");
		((TextView) findViewById(R.id.tvRssVideoTitle)).setText(cata != null ? cata.getCataName() : getString(R.string.rss_video));
		findViewById(R.id.btnRssVideoBack).setOnClickListener(this);
		if (getSupportFragmentManager().findFragmentById(R.id.flRssVideoCatas) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.flRssVideoCatas, new VideoExpandableListFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
