/*
 * Shows a list of entries passed in as the Parcelable extra "pcInfo", with each row displaying the
 * entry's show name, and opens BorrowingInformationWebViewer for a tapped row with that row's URL
 * and name. onCreate looks up the views, binds the adapter to the initially empty row list, then
 * fills that same list through setListView within the same call. The done button and the back key
 * both close the screen with a slide-out-bottom transition.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.PersonalCenterInfo;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenter extends DefaultActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * dataList holds the parceled entries and map holds one row map per entry in the same order,
	 * so a list position indexes both.
	 */
	private List<PersonalCenterInfo> dataList;
	private TextView tvTitle;
	private ImageView ivDone;
	private ListView lvContent;
	private SimpleAdapter adapter;
	private List<Map<String, Object>> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		map = new ArrayList<Map<String, Object>>();
		initView();
		// Precondition: the starting Intent must carry "pcInfo", because setListView calls size()
		// on this list.
		dataList = getIntent().getParcelableArrayListExtra("pcInfo");
		// Each row map's "name" value is bound into tvName of list_item_only_text; the "url" key
		// travels in the map but is not displayed.
		adapter = new SimpleAdapter(PersonalCenter.this, map,
				R.layout.list_item_only_text, new String[] { "name" },
				new int[] { R.id.tvName });
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		setListView(dataList);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("借阅信息");
		ivDone = (ImageView) findViewById(R.id.btnDone);
		ivDone.setOnClickListener(this);
		lvContent = (ListView) findViewById(R.id.lvContent);

	}

	/**
	 * Appends one map per entry with keys "name" and "url" to the list the adapter already reads,
	 * so the rows show without rebuilding the adapter.
	 */
	private void setListView(List<PersonalCenterInfo> pcInfoList) {
		for (int i = 0; i < pcInfoList.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			PersonalCenterInfo pcInfo = pcInfoList.get(i);
			item.put("name", pcInfo.getShowName());
			item.put("url", pcInfo.getOpaclendurl());
			map.add(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps straight to a row map because rows are only added in setListView, in entry
		// order.
		Map<String, Object> item = map.get(position);
		Intent intent = new Intent(this, BorrowingInformationWebViewer.class);
		intent.putExtra("url", (String) item.get("url"));
		intent.putExtra("title", (String) item.get("name"));
		startActivity(intent);
		// The new screen slides in from the bottom while hold keeps this one in place beneath it.
		this.overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.hold);
	}

	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.hold,
				R.anim.slide_out_bottom);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivDone)) {
			onBackPressed();
		}
	}

}
