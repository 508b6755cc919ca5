/*
 * Builds the newspaper screen: a header with back and search buttons, a cover-flow fragment and an
 * area list fragment that loads from the area info URL. Both fragments are added only on first
 * creation; after a restore the framework brings back the existing ones instead of adding
 * duplicates. Search opens ContentSearchActivity with channel 9. A cover tap opens the channel's
 * content screen only when the item is an RssChannelInfo, and other item types are ignored. finish
 * applies a slide-out transition for every close, including the back button.
 */
package com.gartetor.ui.contentcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.coverFlow.CoverFlowFragment;
import com.gartetor.coverFlow.NpCoverFlowFragment;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.StatWrapper;
import com.belvoro.R;

public class NPSubscriptionActivity extends DefaultFragmentActivity implements View.OnClickListener,CoverFlowFragment.OnCoverItemClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_sub_layout);
		
		initViews();
		
		// Skipped when restoring from saved state, so a second copy of each fragment is not added.
		if (savedInstanceState == null) {
		initCoverFlowData();
		Fragment fragment =  new NPExpandableListFragmentActivity.NPExpandableListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(NPExpandableListFragmentActivity.requestUrlKey, WebInterfaces.RESOURCE_NP_AREA_INFO);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentPro, fragment).commit();
		}
	}
	
	private void initViews(){
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.newspaper);
	}
	
	private void initCoverFlowData(){
		Fragment fragment = NpCoverFlowFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.frangment_npcoverflow, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack){
			finish();
		}else if(v.getId() == R.id.btnSearch){
			Intent intent = new Intent(this,ContentSearchActivity.class);
			// search channel for newspapers
			intent.putExtra("channel", 9);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	
	@Override
	public void OnLoadOver() {
		
	}

	@Override
	public void OnCoverItemClick(Object obj) {
		// Items of any other type are ignored, with no screen opened and no statistic recorded.
		if(obj instanceof RssChannelInfo){
			RssChannelInfo rssChannelInfo = (RssChannelInfo)obj;
			Intent intent = new Intent(this, RssChannelContentActivity.class);
			intent.putExtra("channelInfo", rssChannelInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			StatWrapper.onUseSubscribe(this);
		}
		
	}
	

}
