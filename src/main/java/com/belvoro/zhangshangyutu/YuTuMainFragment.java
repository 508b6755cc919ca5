/*
 * Shows a home screen of eleven library shortcuts plus a search box, and routes each tap to
 * another activity. onAttach keeps the host activity, onCreateView inflates the layout, and
 * initView binds every shortcut to this fragment's onClick and the search icon to its own
 * listener. A shortcut tap maps the view id to a title, a school id, a catalogue URL read from the
 * local schools DAO and a page URL, then passes all four to SubscriptionActivity. A search tap
 * builds a query URL from the typed text and opens it in YTWebAppViewerActivity.
 */
package com.belvoro.zhangshangyutu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;

public class YuTuMainFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Set in onAttach. initView and both click paths use it as the Intent and DAO context. The
	 * lifecycle attaches the fragment before it creates the view, so the value is in place by the
	 * time initView runs.
	 */
	private Activity mActivity;
	private TextView tvHc;
	private TextView tvBb;
	private TextView tvYb;
	private TextView tvFl;
	private TextView tvSb;
	private TextView tvTn;
	private TextView tvYc;
	private TextView tvTl;
	private TextView tvWsjk;
	private TextView tvRc;
	private TextView tvCs;
	private View llSearchBar;//搜索框
	/**
	 * Obtained at the end of initView. onClick reads one SchoolInfo per shortcut tap from it.
	 */
	private SqliteSchoolsDao sqliteSchoolsDao;
	private TextView et_search;
	private ImageView iv_search;
	
	protected static YuTuMainFragment gzSubscriptionFragment;
	
	/**
	 * Each call builds a new fragment and overwrites the static field, so the field only ever
	 * holds the most recent instance.
	 */
	public static YuTuMainFragment getInstance() {
		gzSubscriptionFragment = new YuTuMainFragment();
		return gzSubscriptionFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing null as the parent leaves the root's XML layout attributes without a parent to
		// resolve against. The fragment manager adds the returned view to the container itself.
		View view = inflater.inflate(R.layout.yutu_main_fragment, null, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	private void initView(View view){
		llSearchBar = view.findViewById(R.id.llSearchBar);
		
		tvHc = (TextView) view.findViewById(R.id.tvHc);
		tvBb = (TextView) view.findViewById(R.id.tvBb);
		tvYb = (TextView) view.findViewById(R.id.tvYb);
		tvFl = (TextView) view.findViewById(R.id.tvFl);
		tvSb = (TextView) view.findViewById(R.id.tvSb);
		tvTn = (TextView) view.findViewById(R.id.tvTn);
		tvYc = (TextView) view.findViewById(R.id.tvYc);
		tvTl = (TextView) view.findViewById(R.id.tvTl);
		tvWsjk = (TextView) view.findViewById(R.id.tvWsjk);
		tvRc = (TextView) view.findViewById(R.id.tvRc);
		tvCs = (TextView) view.findViewById(R.id.tvCs);
		
		et_search = (TextView) view.findViewById(R.id.et_search);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		
		// All eleven shortcuts share this fragment as their listener, and onClick tells them apart
		// by view id.
		tvHc.setOnClickListener(this);
		tvBb.setOnClickListener(this);
		tvYb.setOnClickListener(this);
		tvFl.setOnClickListener(this);
		tvSb.setOnClickListener(this);
		tvTn.setOnClickListener(this);
		tvYc.setOnClickListener(this);
		tvTl.setOnClickListener(this);
		tvWsjk.setOnClickListener(this);
		tvRc.setOnClickListener(this);
		tvCs.setOnClickListener(this);	
		
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String Url = "http://library.example/search.jspx?q=";
				// The trimmed text is appended as-is after q=. Typing " java " requests
				// search.jspx?q=java, and an empty box gives a URL ending in q=.
				String et = et_search.getText().toString().trim();
				Intent intent = new Intent(mActivity, YTWebAppViewerActivity.class);
				WebViewerParams params = new WebViewerParams();
				params.setUseClientTool(1);
				params.setUrl(Url + et);
				params.setScalability(true);
				params.setTitle("检索结果");
				intent.putExtra("webViewerParams", params);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
				
			}
		});
		// Fetched after the listeners are set. A tap can only arrive once the view is on screen,
		// so onClick always finds the DAO ready.
		sqliteSchoolsDao = SqliteSchoolsDao.getInstance(mActivity);
	}

	@Override
	public void onClick(View v) {
		// If the id matches no branch, all four extras are sent as null and SubscriptionActivity
		// still starts.
		int id = v.getId();
		String title = null;
		String schoolId = null;
		String opacUrl = null;
		String Url = null;
		
		if (id == R.id.tvHc) {
			title = "示例馆一";
			schoolId = "9694";
			// Each branch looks up the school by the same number it stores as a string in
			// schoolId, so the two must change together when a shortcut is edited. For example,
			// tvHc stores "9694" and reads record 9694.
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9694); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/80.jspx";

		}else if (id == R.id.tvBb) {
			title = "示例馆二";
			schoolId = "7313";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(7313); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/81.jspx";
		}else if (id == R.id.tvYb) {
			
			title = "示例馆三";
			schoolId = "4152";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(4152); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/82.jspx";
		}else if (id == R.id.tvFl) {
			
			title = "示例馆四";
			schoolId = "9602";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9602); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/83.jspx";
		}else if (id == R.id.tvSb) {
			
			title = "示例馆五";
			schoolId = "8226";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(8226); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/290.jspx";
		}else if (id == R.id.tvTn) {
			
			title = "示例馆六";
			schoolId = "9638";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9638); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/286.jspx";
		}else if (id == R.id.tvYc) {
			
			title = "示例馆七";
			schoolId = "9678";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9678); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/273.jspx";
		}else if (id == R.id.tvTl) {
			
			title = "示例馆八";
			schoolId = "9635";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9635); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/285.jspx";
		}else if (id == R.id.tvWsjk) {
			
			title = "示例馆九";
			schoolId = "8273";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(8273); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/289.jspx";
		}else if (id == R.id.tvRc) {
			
			title = "示例馆十";
			schoolId = "19139";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(19139); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/287.jspx";
		}else if (id == R.id.tvCs) {
			
			title = "示例馆十一";
			schoolId = "9700";
			SchoolInfo schoolInfo = sqliteSchoolsDao.get(9700); // 图书馆id
			opacUrl = schoolInfo.getOpacUrl();
			Url = "http://library.example/node/288.jspx";
		}
		
		// The receiving activity gets the values under the keys title, schoolId, opacUrl and Url
		// exactly as written here.
		Intent intent = new Intent(mActivity,SubscriptionActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("schoolId", schoolId);
		intent.putExtra("opacUrl", opacUrl);
		intent.putExtra("Url", Url);
		startActivity(intent);
		// Called on the host activity, so the slide animations take effect on this path, unlike on
		// the search path.
		mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	// Transition animations are not applied from the search button.
	private void overridePendingTransition(int slideInRight, int scaleOutLeft) {
	}

}
