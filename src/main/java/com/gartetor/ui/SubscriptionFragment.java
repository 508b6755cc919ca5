/*
 * A grid of the subscriptions stored locally for the saved school id and username, with a menu
 * button that toggles the side menu when one has been set. collections and names are parallel
 * lists: loadCollections refills both, and the ArrayAdapter shows names, so a grid position
 * indexes the same entry in collections. The grid reloads on every onResume and after any activity
 * result while the fragment is added. Tapping an entry that has a url opens it in
 * WebAppViewerActivity.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SaveLoginInfo;
import com.elnoren.core.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用首页的内容：当前用户在所选学校订阅的资源；标题栏的菜单按钮打开侧栏
 */
public class SubscriptionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private SlidingMenu slidingMenu;
	private GridView gvSubscription;
	private TextView tvEmpty;
	/**
	 * Kept in step with names, so entry i here is the one shown as label i.
	 */
	private List<RssCollectionsInfo> collections = new ArrayList<RssCollectionsInfo>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static SubscriptionFragment getInstance() {
		return new SubscriptionFragment();
	}

	/**
	 * Optional. Without it, the menu button does nothing.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscription_home_fragment, container, false);
		view.findViewById(R.id.btnSubscriptionMenu).setOnClickListener(this);
		gvSubscription = (GridView) view.findViewById(R.id.gvSubscription);
		tvEmpty = (TextView) view.findViewById(R.id.tvSubscriptionEmpty);
		// ArrayAdapter keeps this names list itself, so loadCollections updates the grid by
		// changing the list and calling notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(inflater.getContext(), R.layout.subscription_home_item, R.id.tvSubscriptionName, names);
		gvSubscription.setAdapter(adapter);
		gvSubscription.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCollections();
	}

	private void loadCollections() {
		// Both lists are cleared first, so a reload never duplicates entries. A null result from
		// the database leaves the grid empty and shows the empty text.
		collections.clear();
		names.clear();
		List<RssCollectionsInfo> list = SqliteCollectionsDao.getInstance(getActivity()).getByOwner(
				SaveLoginInfo.getSchoolId(getActivity()), SaveLoginInfo.getUsername(getActivity()));
		if (list != null) {
			collections.addAll(list);
		}
		for (RssCollectionsInfo info : collections) {
			names.add(info.getSiteName());
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(collections.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked because a result can arrive while the fragment is not added, when getActivity
		// would be null.
		if (isAdded()) {
			loadCollections();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubscriptionMenu && slidingMenu != null) {
			slidingMenu.toggle();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RssCollectionsInfo info = collections.get(position);
		// An entry with an empty url shows a no-data toast instead of opening.
		if (StringUtil.isEmpty(info.getUrl())) {
			ToastManager.showTextToast(getActivity(), R.string.no_data);
			return;
		}
		WebViewerParams params = new WebViewerParams();
		params.setUrl(info.getUrl());
		params.setTitle(info.getSiteName());
		// The title and the entry's client-tool flag travel with the url inside WebViewerParams.
		params.setUseClientTool(info.getUseClientTool());
		Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
}
