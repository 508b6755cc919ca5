/*
 * Builds a grouped district list and sends the user from it to school selection or to login.
 * onCreate fills the shared groups list. When ApplicationConfig.isShowSchoolsNearBy is set, a
 * nearby group comes first. After it comes one group per level-1 city entry, holding that entry's
 * level-2 children. The list is then handed to SchoolDistrictTableAdapter. If the nearby group
 * exists, locateSchools fills it in the background from the last known device location and
 * rewrites its header. Tapping a city opens SelectSchoolActivity, and tapping a school saves its
 * ids and opens LoginActivity. Any RESULT_OK that comes back closes this screen with RESULT_OK
 * too.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.logic.SchoolLocationTask;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteCitysDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.CityInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.LoginActivity;
import com.gartetor.widget.uitable.UITableItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 按地域选择学校：第一组为附近的学校(定位)，其后按省份列出城市；点城市进入该市的学校列表，点学校进入登录
 */
public class SchoolDistrictActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes for the two child screens. onActivityResult does not compare them, so a
	 * RESULT_OK from either one leads to the same finish.
	 */
	private static final int REQUEST_SELECT_SCHOOL = 1;
	private static final int REQUEST_LOGIN = 2;

	private ListView lvDistrict;
	private View btnBack;
	private View tvSearch;

	/**
	 * Passed to the adapter in onCreate. The nearby group inside it is later changed in place
	 * through nearbyGroup, followed by notifyDataSetChanged.
	 */
	private List<UITableItemGroup<NamedInfo, String>> groups = new ArrayList<UITableItemGroup<NamedInfo, String>>();
	/**
	 * Non-null only when the nearby feature is on. locateSchools is called only in that case and
	 * uses this field without a null check.
	 */
	private UITableItemGroup<NamedInfo, String> nearbyGroup;
	private SchoolDistrictTableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_district_activity);
		lvDistrict = (ListView) findViewById(R.id.lvSchoolDistrict);
		btnBack = findViewById(R.id.btnSchoolDistrictBack);
		tvSearch = findViewById(R.id.tvSchoolDistrictSearch);
		btnBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);

		// The nearby group starts with a locating header and an empty item list. It is added
		// before the provinces so it sits at the top.
		if (ApplicationConfig.isShowSchoolsNearBy) {
			nearbyGroup = new UITableItemGroup<NamedInfo, String>(getString(R.string.school_district_locating),
					new ArrayList<NamedInfo>());
			groups.add(nearbyGroup);
		}
		SqliteCitysDao citysDao = SqliteCitysDao.getInstance(getApplicationContext());
		// Level-1 entries become group headers, and their level-2 children, looked up by parent
		// id, become the rows. A level-1 entry with no children is skipped, so no empty group is
		// shown.
		List<CityInfo> provinces = citysDao.getAllInLevel(1);
		if (provinces != null) {
			for (CityInfo province : provinces) {
				List<NamedInfo> cities = citysDao.getInLevelByParentId(2, province.getId());
				if (!cities.isEmpty()) {
					groups.add(new UITableItemGroup<NamedInfo, String>(province.getName(), cities));
				}
			}
		}
		adapter = new SchoolDistrictTableAdapter(groups, this);
		lvDistrict.setAdapter(adapter);
		lvDistrict.setOnItemClickListener(this);

		// Location lookup starts only after the adapter is set, because locateSchools updates the
		// adapter directly.
		if (nearbyGroup != null) {
			locateSchools();
		}
	}

	/**
	 * 按设备位置查找附近的学校
	 */
	private void locateSchools() {
		// The network provider's last fix is tried first and GPS only as a fallback. No new fix is
		// requested, so a device with no cached location goes straight to the failure header. A
		// SecurityException is logged and treated like no location.
		Location location = null;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			if (lm != null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null) {
					location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			// On failure the icon is hidden and the failure text is written to both the adapter's
			// first header and the group itself, then the list is redrawn.
			adapter.setShowIcon(false);
			adapter.changeHeaderText4First(getString(R.string.school_district_locate_failed), false);
			nearbyGroup.setHeader(getString(R.string.school_district_locate_failed));
			adapter.notifyDataSetChanged();
			return;
		}
		SchoolLocationTask task = new SchoolLocationTask(getApplicationContext());
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				// Each progress value is cast to NamedInfo and appended to the nearby group as it
				// arrives. The list is only redrawn in onPostExecute.
				nearbyGroup.add((NamedInfo) obj);
			}

			@Override
			public void onPostExecute(Object result) {
				// A null result becomes code 0. Code 1 counts as success only if at least one
				// school arrived; for example, code 1 with an empty group still shows the
				// locate-failed header. Code 2 shows the no-network text, and any other code, 0
				// included, shows locate-failed. changeHeaderText4First gets true only for code 1.
				int code = result == null ? 0 : (Integer) result;
				String header;
				if (code == 1 && nearbyGroup.getGrougItem() != null && !nearbyGroup.getGrougItem().isEmpty()) {
					header = getString(R.string.school_district_nearby);
				} else if (code == 2) {
					header = getString(R.string.message_no_network);
				} else {
					header = getString(R.string.school_district_locate_failed);
				}
				nearbyGroup.setHeader(header);
				adapter.setShowIcon(false);
				adapter.changeHeaderText4First(header, code == 1);
				adapter.notifyDataSetChanged();
			}
		});
		// Latitude and longitude are turned into decimal strings and formatted into the
		// WebInterfaces.School_location template, which becomes the task's only parameter.
		task.execute(String.format(WebInterfaces.School_location, String.valueOf(location.getLatitude()),
				String.valueOf(location.getLongitude())));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are told apart by the tag on the row view, not by position. A CityInfo tag opens
		// the school list for that city, a SchoolInfo tag goes to login, and any other tag does
		// nothing.
		Object tag = view.getTag();
		if (tag instanceof CityInfo) {
			CityInfo city = (CityInfo) tag;
			Intent intent = new Intent(this, SelectSchoolActivity.class);
			intent.putExtra(SelectSchoolActivity.KEY_CITY_ID, city.getId());
			intent.putExtra(SelectSchoolActivity.KEY_CITY_NAME, city.getName());
			startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (tag instanceof SchoolInfo) {
			SchoolInfo schoolInfo = (SchoolInfo) tag;
			// The school id and area id are saved before LoginActivity starts. The area record is
			// read from the local area database and passed along with the school.
			AreaInfo areaInfo = SqliteAreaDao.getInstance(getApplicationContext()).get(schoolInfo.getAreaId());
			SaveLoginInfo.saveSchoolId(this, schoolInfo.getId());
			SaveLoginInfo.saveAreaId(this, schoolInfo.getAreaId());
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("schoolInfo", schoolInfo);
			intent.putExtra("areaInfo", areaInfo);
			intent.putExtra(SelectSchoolActivity.KEY_IS_FROM_SELECTSCHOOLACTIVITY, true);
			startActivityForResult(intent, REQUEST_LOGIN);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			onBackPressed();
		} else if (v == tvSearch) {
			// Search mode reuses SelectSchoolActivity with no city id and asks it to hide its
			// letter bar.
			Intent intent = new Intent(this, SelectSchoolActivity.class);
			intent.putExtra(SelectSchoolActivity.EXTRA_FOR_SEARCH, true);
			intent.putExtra(SelectSchoolActivity.KEY_IS_HIDE_LETTER_BAR, true);
			startActivityForResult(intent, REQUEST_SELECT_SCHOOL);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 已选定学校并登录
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after super.onBackPressed so it replaces the default
		// transition of the finishing screen.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
}
