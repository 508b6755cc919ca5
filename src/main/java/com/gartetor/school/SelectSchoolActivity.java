/*
 * Lets the user pick a school, or an area that groups schools, from a list loaded from the local
 * database, falling back to a school list already fetched online. onCreate starts a background
 * thread that builds the list and posts it to the handler, which fills the adapter and the
 * alphabet bar on the UI thread. Typing, speech input or editor actions filter a full copy kept in
 * totalSchoolList. Picking a school saves its ids and opens login; picking an area opens a nested
 * copy of this screen, and a RESULT_OK from either closes every screen in the chain.
 */
package com.gartetor.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.PinYinUtil;
import com.gartetor.util.StatWrapper;
import com.elnoren.core.util.StringUtil;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SchoolLettersLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectSchoolActivity extends DefaultActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher,
		PullToRefreshListView.OnRefreshListener {

	private final String TAG = SelectSchoolActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys; the integer extras read here default to -2 when absent, and -2 is treated
	 * as not given.
	 */
	public static final String KEY_AREA_ID = "areaId";
	public static final String KEY_CITY_ID = "cityId";
	public static final String KEY_CITY_NAME = "cityName";
	public static final String KEY_IS_HIDE_LETTER_BAR = "hideRightLetterBar";
	public static final String KEY_IS_FROM_SELECTSCHOOLACTIVITY = "isFromSelectSchoolActivity";
	public static final String KEY_IS_CUSTOMIZATION = "isCustomization";

	public static final String EXTRA_FOR_SEARCH = "forSearch";
	
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_SCHOOL = 1;

	private static final int REQUEST_CODE_LOGIN = 0;
	private static final int REQUEST_CODE_SUB_SELECT_SCHOOL = 2;
	private static final int SPEECH_ACTIVITY_REQUEST = 3;

	private View searchBar;
	private ImageView ivSpeech;
	private View btnDone;
	private Button btnBack;
	
	private EditText etSearch;
	private ImageView btnDel;
	private PullToRefreshListView lvSchools;
	private SchoolAdapter adapter;
	private View pbWait;

	private TextView tvTitle;

	private SchoolLettersLinearLayout llLetters;
	private List<NamedInfo> schoolList;
	/**
	 * Unfiltered result of the last local load; doSearch always filters from this copy, while
	 * schoolList holds what the adapter shows.
	 */
	private ArrayList<NamedInfo> totalSchoolList = new ArrayList<NamedInfo>();

	public boolean isLoadingSchools;

	private Thread loadThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView();

		injectViews();

		initViews();
		
		// The database and sorting work runs off the UI thread; only the handler touches the
		// views.
		loadThread = new Thread() {
			@Override
			public void run() {
				List<NamedInfo> tmpAreaOrSchools = loadSchoolsLocal();
				handler.obtainMessage(0, tmpAreaOrSchools).sendToTarget();
			}
		};
		loadThread.start();
				
		// In search mode, an empty keyword is filtered right away and the search bar is shown.
		if (getIntent().getBooleanExtra(EXTRA_FOR_SEARCH, false)) {
			searchBar.setVisibility(View.VISIBLE);
			doSearch(null);
			tvTitle.setText("搜索院校");
		}
		
		setGestrueListener();
		
		// Tapping a letter in the side bar jumps the list to the first entry starting with that
		// letter.
		llLetters.setScrollListener(new SchoolLettersLinearLayout.ScrollListener() {
			@Override
			public void scroll2Char(char c) {
				scrollSchoolList2Char(c);
			}
		});
	}

	/**
	 * Message 0 carries the freshly built list, so the list and letter bar are rebuilt on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The load may finish after the user has left the screen; the isDestroyed check
				// keeps the views from being updated then.
				if(!isDestroyed) {
					@SuppressWarnings("unchecked")
					List<NamedInfo> tmpSchoolList = (List<NamedInfo>) msg.obj;
					refreshSchoolList(tmpSchoolList);
					pbWait.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};

	private boolean isDestroyed = false;
	/**
	 * Set to false while an online update is running so repeated pull-to-refresh gestures do not
	 * start a second one.
	 */
	private boolean isLoadingOnLineFinished = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		isDestroyed = true;
	}

	protected void setContentView() {
		setContentView(R.layout.select_school);
	}
	

	private void initViews() {
		schoolList = new ArrayList<NamedInfo>();
		adapter = new SchoolAdapter(this, schoolList);
		// Pull-to-refresh, which triggers an online reload, is only offered when opened with
		// KEY_IS_CUSTOMIZATION.
		if (isFromCustomization()) {
			lvSchools.addRefreshHeaderView();
			lvSchools.setOnRefreshListener(this);
		}
		lvSchools.setAdapter(adapter);
		lvSchools.setOnItemClickListener(this);
		
		btnDel.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		ivSpeech.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		etSearch.addTextChangedListener(this);
	}

	private boolean isFromCustomization() {
		return getIntent().getBooleanExtra(KEY_IS_CUSTOMIZATION, false);
	}

	/**
	 * The listener ignores right flings, so it only reacts to the gestures MyGestureListener
	 * handles itself.
	 */
	protected void setGestrueListener() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {}
		});
	}
	
	protected GestureDetector gestureDetector;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Be sure to call the superclass implementation
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void injectViews() {
		searchBar = findViewById(R.id.searchBar);
		ivSpeech = (ImageView) findViewById(R.id.ivSpeech);
		btnDone = findViewById(R.id.btnDone);
		btnBack = (Button) findViewById(R.id.btnBack);
		// Customization mode shows a Done button instead of Back; both finish the screen the same
		// way.
		if (isFromCustomization()) {
			btnBack.setVisibility(View.GONE);
			btnDone.setVisibility(View.VISIBLE);
		} else {
			btnDone.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title comes from the city or area name passed by the caller.
		String title = getIntent().getStringExtra(KEY_CITY_NAME);
		tvTitle.setText(title);
		etSearch = (EditText) findViewById(R.id.etKeyword);
		btnDel = (ImageView) findViewById(R.id.ivDelete);
		lvSchools = (PullToRefreshListView) findViewById(R.id.lvSchool);
		pbWait = findViewById(R.id.pbWait);
		llLetters = (SchoolLettersLinearLayout) findViewById(R.id.llLetters);
		if (getIntent().getBooleanExtra(KEY_IS_HIDE_LETTER_BAR, false)) {
			llLetters.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan for the first entry whose pinyin starts with c; schools use their stored pinyin,
	 * areas the head letters of their name. Entries with empty pinyin are skipped, and nothing
	 * happens if no entry matches.
	 */
	private void scrollSchoolList2Char(char c) {
		for (int i = 0; i < adapter.getSchoolList().size(); i++) {
			NamedInfo namedInfo = adapter.getSchoolList().get(i);
			String pinyin = null;
			if (namedInfo instanceof SchoolInfo) {
				pinyin = ((SchoolInfo) namedInfo).getPinyin();
			} else if (namedInfo instanceof AreaInfo) {
				pinyin = PinYinUtil.getPinYinHeadChar(namedInfo.getName());
			}
			
			if(!StringUtil.isEmpty(pinyin)) {
				if (c == pinyin.charAt(0)) {
					// ListView positions count header views, such as the refresh header, so the
					// header count is added; with one header, entry 5 becomes position 6.
					lvSchools.setSelection(lvSchools.getHeaderViewsCount() + i);
					break;
				}
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(ivSpeech)) {
			Intent intent = new Intent(this, SpeechActivity.class); 
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
		}
		else if (v.equals(btnDel)) {
			// Clearing the text fires afterTextChanged, which runs doSearch with an empty keyword
			// and shows the full list again.
			etSearch.setText("");
			hideSoftInputMethod(v);
		}
		else if (v.equals(btnBack)) {
			finishWithAnim();
		}
		else if (v.equals(btnDone)) {
			finishWithAnim();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithAnim();
	}

	/**
	 * Matches each entry against its name, its full pinyin or its pinyin initials; the pinyin
	 * checks ignore case, the name check does not. An empty or null keyword matches everything,
	 * since every string contains "".
	 */
	private void doSearch(String kw) {
		schoolList.clear();
		if (kw == null) {
			kw = "";
		}
		
		// schoolList is rebuilt from the full copy first, so each search starts from every loaded
		// entry, not from the previous result.
		schoolList.addAll(totalSchoolList);
		
		List<NamedInfo> tempSchoolList = new ArrayList<NamedInfo>();
		
		for (NamedInfo namedInfo : schoolList) {
			if (namedInfo instanceof SchoolInfo) {
				SchoolInfo schoolInfo = (SchoolInfo) namedInfo;
				if (schoolInfo.getSimPin() == null) {
					// Pinyin initials are computed once and cached on the school so later
					// keystrokes reuse them.
					schoolInfo.setSimPin(PinYinUtil.getPinYinHeadChar(schoolInfo.getName()));
				}
				boolean schoolInfo2Show = schoolInfo.getName().contains(kw)
						|| schoolInfo.getPinyin().toLowerCase().contains(kw.toLowerCase())
						|| schoolInfo.getSimPin().toLowerCase().contains(kw.toLowerCase());
				if (schoolInfo2Show) {
					tempSchoolList.add(schoolInfo);
				}
			} else if (namedInfo instanceof AreaInfo) {
				// 根据名称，拼音，拼音首字母匹配
				AreaInfo areaInfo = (AreaInfo) namedInfo;
				String pinyin = PinYinUtil.getPinYin(areaInfo.getName());
				String simPinyin = PinYinUtil.getPinYinHeadChar(areaInfo.getName());
				boolean isAreaMatch = areaInfo.getName().contains(kw)
						|| pinyin.toLowerCase().contains(kw.toLowerCase())
						|| simPinyin.toLowerCase().contains(kw.toLowerCase());
				if (isAreaMatch) {
					tempSchoolList.add(namedInfo);
				}
			}
		}
		refreshSchoolList(tempSchoolList);
		// refreshSchoolList has already copied the entries into schoolList, so clearing the
		// temporary list does not empty the display.
		tempSchoolList.clear();
	}

	private void hideSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index by removing header rows; taps on a header
		// give a negative index and are ignored.
		position = position - lvSchools.getHeaderViewsCount();
		if (position >= 0 && position < adapter.getCount()) {
			NamedInfo namedInfo = adapter.getSchoolList().get(position);
			if (namedInfo instanceof SchoolInfo) {
				SchoolInfo schoolInfo = (SchoolInfo) namedInfo;
				AreaInfo areaInfo = SqliteAreaDao.getInstance(getApplicationContext()).get(schoolInfo.getAreaId());
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("schoolInfo", schoolInfo);
				intent.putExtra("areaInfo", areaInfo);
				intent.putExtra(KEY_IS_FROM_SELECTSCHOOLACTIVITY, true);
				
				// The chosen school and its area are saved before login starts; finishWithAnim
				// later reads them back.
				SaveLoginInfo.saveSchoolId(SelectSchoolActivity.this, schoolInfo.getId());
				SaveLoginInfo.saveAreaId(SelectSchoolActivity.this, schoolInfo.getAreaId());
				adapter.setSelectedId(schoolInfo.getId());

				startActivityForResult(intent, REQUEST_CODE_LOGIN);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			} else if (namedInfo instanceof AreaInfo) {
				AreaInfo areaInfo = (AreaInfo) namedInfo;
				int areaId = areaInfo.getId();
				Intent intent = new Intent(this, SelectSchoolActivity.class);
				intent.putExtra(KEY_AREA_ID, areaId);
				// The nested screen gets the area id, so loadSchoolsLocal there lists only that
				// area's schools; the city id is passed on unchanged, -2 if absent.
				intent.putExtra(KEY_CITY_ID, getIntent().getIntExtra(KEY_CITY_ID, -2));
				intent.putExtra(KEY_CITY_NAME, areaInfo.getName());
				startActivityForResult(intent, REQUEST_CODE_SUB_SELECT_SCHOOL);
				StatWrapper.onSelectUnit(SelectSchoolActivity.this);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any of these IME actions runs the search and hides the keyboard.
		if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
			String kw = etSearch.getText().toString();
			doSearch(kw);
			hideSoftInputMethod(v);
		}
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful login or nested selection is passed up as RESULT_OK and this screen closes,
		// so a chain of nested selection screens unwinds in one go.
		if (requestCode == REQUEST_CODE_LOGIN || 
				requestCode == REQUEST_CODE_SUB_SELECT_SCHOOL) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finishWithAnim();
			}
		} else if (requestCode == SPEECH_ACTIVITY_REQUEST) { 
			if (resultCode == Activity.RESULT_OK && data != null) { 
				String result = data.getStringExtra("result"); 
				// Setting the recognized text triggers afterTextChanged, which filters the list
				// with it.
				etSearch.setText(result); 
			} 
		}
	}

	/**
	 * The exit animation is set right after finish, sliding down in customization mode and
	 * sideways otherwise.
	 */
	protected void finishWithAnim() {
		finish();
		if (isFromCustomization()) {
			overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
		} else {
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
		
		// Whatever area and school ids are saved, from this visit or earlier, are sent to
		// LoginHelper with the saved username.
		int areaId = SaveLoginInfo.getAreaId(this);
		int schoolId = SaveLoginInfo.getSchoolId(this);
		
		SaveLoginInfo.saveSchoolId(this, schoolId);
		String username = SaveLoginInfo.getUsername(this);
		LoginHelper lgHelper = LoginHelper.getInstance();
		lgHelper.getWebAppString(areaId, schoolId, username, this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		String kw = s.toString();
		doSearch(kw);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// isPaused stops refresh from touching the refresh header while the screen is in the
		// background.
		isPaused = true;
		StatWrapper.onPause(this);
	}
	
	protected boolean isPaused;
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		
		// An online update that finished while paused left the header spinning; calling refresh
		// here completes it.
		refresh();
		
		StatWrapper.onResume(this);
	}

	/**
	 * Runs on a worker thread, or from the online update callback. An area id takes precedence
	 * over a city id; with neither, all schools are loaded.
	 */
	private List<NamedInfo> loadSchoolsLocal() {
		
		List<NamedInfo> tmpAreaOrSchools = new ArrayList<NamedInfo>();
		int cityId = getIntent().getIntExtra(KEY_CITY_ID, -2);
		int areaId = getIntent().getIntExtra(KEY_AREA_ID, -2);
		
		SqliteSchoolsDao schoolDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		boolean isFromDistictSelectActivity = cityId != -2;
		boolean isFromLocationLibrary = areaId != -2;
		
		// Always false here, so the city and all-schools branches add schools directly and
		// loadCityAreasAndPublicSchools is not reached from this method.
		boolean isShowArea = false;
		// 指定了地区
		if (isFromLocationLibrary) {
			List<SchoolInfo> schools = getSchoolsInAreaByOrder(areaId, schoolDao);
			if (schools != null) {
				tmpAreaOrSchools.addAll(schools);
			}
		}
		// 指定了城市
		else if (isFromDistictSelectActivity) {
			List<SchoolInfo> schools = getSchoolsInCityByOrder(cityId, schoolDao);
			if (schools != null) {
				if (isShowArea) {
					loadCityAreasAndPublicSchools(schools, tmpAreaOrSchools);
				} else {
					tmpAreaOrSchools.addAll(schools);
				}
			}
		} 
		// 全部学校
		else {
			List<SchoolInfo> schools = getAllSchoolsByOrder(schoolDao);
			if (schools != null) {
				if (isShowArea) {
					loadCityAreasAndPublicSchools(schools, tmpAreaOrSchools);
				} else {
					tmpAreaOrSchools.addAll(schools);
				}
			}
		}
		
		// This appends rather than replaces; the online update callback clears totalSchoolList
		// before calling this again.
		totalSchoolList.addAll(tmpAreaOrSchools);
		
		return tmpAreaOrSchools;
		
	}

	/**
	 * Uses the database list when it is non-empty and longer than the online list, or when there
	 * is no online list. For example, 10 local against 12 online picks the online 12, sorted by
	 * pinyin. Returns null when the database is empty and there is no online list.
	 */
	private List<SchoolInfo> getAllSchoolsByOrder(SqliteSchoolsDao schoolDao) {
		List<SchoolInfo> allSchools = schoolDao.getAll();

		List<SchoolInfo> onLineSchools = UpdateSchoolManager.getInstance(this).getOnLineLoadedSchools();
		
		List<SchoolInfo> tmpSchoolInfos = null;
		if (allSchools != null && allSchools.size() > 0
				&& (onLineSchools == null || allSchools.size() > onLineSchools.size())) {
			tmpSchoolInfos = allSchools;
		} else {
			if (onLineSchools != null) {
				tmpSchoolInfos = new ArrayList<SchoolInfo>();
				
				for (SchoolInfo schoolInfo : onLineSchools) {
					insertSchoolInfo2TmpListAcr(tmpSchoolInfos, schoolInfo);
					
				}
			}
		}
		return tmpSchoolInfos;
	}

	/**
	 * Falls back to the online list filtered by city and sorted by pinyin when the database has no
	 * schools for the city; returns null if neither source has data.
	 */
	private List<SchoolInfo> getSchoolsInCityByOrder(int cityId, SqliteSchoolsDao schoolDao) {
		List<SchoolInfo> schoolsByCityId = schoolDao.getByCityId(cityId);
		List<SchoolInfo> tmpSchoolInfos = null;
		
		if (schoolsByCityId == null || schoolsByCityId.size() <= 0) {
			List<SchoolInfo> allSchoolInfos = UpdateSchoolManager.getInstance(this).getOnLineLoadedSchools();
			if (allSchoolInfos != null) {
				tmpSchoolInfos = new ArrayList<SchoolInfo>();
				for (SchoolInfo schoolInfo : allSchoolInfos) {
					if (schoolInfo.getCityId() == cityId) {
						insertSchoolInfo2TmpListAcr(tmpSchoolInfos, schoolInfo);
					}
				}
			}
			schoolsByCityId = tmpSchoolInfos;
		}
		return schoolsByCityId;
	}

	// 按拼音升序插入
	private void insertSchoolInfo2TmpListAcr(List<SchoolInfo> tmpSchoolInfos,
			SchoolInfo schoolInfo) {
		// Insertion sort: the school goes before the first entry whose pinyin is strictly greater.
		// For example, inserting "b" into ["a","c"] gives ["a","b","c"]. Equal pinyin keeps
		// arrival order, and building a list of n schools takes about n²/2 comparisons.
		if (tmpSchoolInfos.size() == 0) {
			tmpSchoolInfos.add(schoolInfo);
		} else {
			for (int i = 0; i < tmpSchoolInfos.size(); i++) {
				SchoolInfo schoolInfo2 = tmpSchoolInfos.get(i);
				String pinYin1 = schoolInfo2.getPinyin();
				String pinYin = schoolInfo.getPinyin();
				if (pinYin1.compareTo(pinYin) > 0) {
					int location = i;
					tmpSchoolInfos.add(location, schoolInfo);
					return;
				}
			}
			tmpSchoolInfos.add(schoolInfo);
		}
	}

	/**
	 * Same fallback as the city lookup, but filtered by area id.
	 */
	private List<SchoolInfo> getSchoolsInAreaByOrder(int areaId, SqliteSchoolsDao schoolDao) {
		List<SchoolInfo> schoolsByAreaId = schoolDao.getByAreaId(areaId);
		List<SchoolInfo> tmpSchoolInfos = null;
		if (schoolsByAreaId == null || schoolsByAreaId.size() <= 0) {
			List<SchoolInfo> allSchools = UpdateSchoolManager.getInstance(this).getOnLineLoadedSchools();
			if (allSchools != null) {
				tmpSchoolInfos = new ArrayList<SchoolInfo>();
				for (SchoolInfo schoolInfo : allSchools) {
					if (schoolInfo.getAreaId() == areaId) {
						insertSchoolInfo2TmpListAcr(tmpSchoolInfos, schoolInfo);
					}
				}
			}
			schoolsByAreaId = tmpSchoolInfos;
		} 
		return schoolsByAreaId;
	}
	
	private void refreshSchoolList(List<NamedInfo> tmpAreaOrSchools) {
		// The letter bar is rebuilt from scratch so it only shows letters present in the new list.
		llLetters.removeAllViews();
		schoolList.clear();
		schoolList.addAll(tmpAreaOrSchools);
		adapter.notifyDataSetChanged();
		
		for (NamedInfo namedInfo : tmpAreaOrSchools) {
			if (namedInfo instanceof SchoolInfo) {
				// addRightChar skips pinyin that is null or a single character, so such entries
				// get no letter button.
				addRightChar(((SchoolInfo) namedInfo).getPinyin());
			} else if (namedInfo instanceof AreaInfo) {
				addRightChar(PinYinUtil.getPinYinHeadChar(namedInfo.getName()));
			} else {
				L.e(TAG, "named info should be an instance of schoolInfo or areaInfo!");
			}
		}
	}

	/**
	 * Groups schools by area. Schools in area 274 are listed directly. For any other school, its
	 * area is listed once if it holds more than one school, or the school itself if it is the only
	 * one, and nothing if the area has none. A school whose area is not in getAllAreas throws.
	 */
	private void loadCityAreasAndPublicSchools(List<SchoolInfo> schools, List<NamedInfo> tmpAreaOrSchools) {
		// 获取所有地区结果
		List<AreaInfo> areaInfos = getAllAreas();

		if (areaInfos == null) {
			return;
		}
		
		for (SchoolInfo schoolInfo : schools) {
			AreaInfo myAreaInfo = null;
			boolean isNewBelvoroSchool = schoolInfo.getAreaId() == 274;
			if (isNewBelvoroSchool) {
				tmpAreaOrSchools.add(schoolInfo);
			} else {
				// The loop does not stop early, so if several areas share an id the last one wins.
				for (AreaInfo areaInfo : areaInfos) {
					if (schoolInfo.getAreaId() == areaInfo.getId()) {
						myAreaInfo = areaInfo;
					}
				}
				if (myAreaInfo != null) {
					boolean isExist = false;
					// 如果学校所在的区域已经在列表中
					for (NamedInfo namedInfo : tmpAreaOrSchools) {
						if (namedInfo instanceof AreaInfo) {
							AreaInfo areaInfo = (AreaInfo) namedInfo;
							if (areaInfo.getId() == myAreaInfo.getId()) {
								isExist = true;
							}
						}
					}
					int childCount = 0;
					List<SchoolInfo> schoolsInArea = getSchoolsInAreaByOrder(myAreaInfo.getId(), SqliteSchoolsDao.getInstance(this));
					if (schoolsInArea != null) {
						childCount = schoolsInArea.size();
					}
					if (!isExist) {
						if (childCount == 1) {
							// 如果学校所在的区域只包含一个学校，那么直接显示学校的名称
							tmpAreaOrSchools.add(schoolInfo);
						} else if (childCount > 1) {
							// 如果学校所在的区域包含多个学校，那么显示区域的名称
							tmpAreaOrSchools.add(myAreaInfo);
						}
					}
				} else {
					throw new RuntimeException("this should not happen");
				}
			}
		}
		
	}

	/**
	 * Database areas first; the online list is used only when the database has none.
	 */
	private List<AreaInfo> getAllAreas() {
		List<AreaInfo> allAreas = SqliteAreaDao.getInstance(this).getAll();
		if (allAreas == null || allAreas.size() <= 0) {
			allAreas = UpdateSchoolManager.getInstance(this).getOnLineLoadedAreas();
		}
		return allAreas;
	}

	private void addRightChar(String pinyin) {
		if (pinyin != null && pinyin.length() > 1) {
			llLetters.addLetterBtn(pinyin.charAt(0));
		}
	}
	
	@Override
	public void onRefresh() {
		// Ignores the pull gesture while an earlier online load is still running.
		if (isLoadingOnLineFinished) {
			loadSchoolsOnline();
		}
	}

	private void loadSchoolsOnline() {
		isLoadingOnLineFinished = false;
		
		UpdateSchoolManager updateSchool = UpdateSchoolManager.getInstance(this);
		// The listener is replaced on each load, so only the latest listener gets the completion
		// callback.
		updateSchool.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
			@Override
			public void onUpdateComplete() {
				isLoadingOnLineFinished = true;

				// The full copy is cleared before reloading, because loadSchoolsLocal only appends
				// to it.
				totalSchoolList.clear();
				handler.obtainMessage(0, loadSchoolsLocal()).sendToTarget();
				
				refresh();
			}
		});
		updateSchool.loadSchoolsOnline();

	}

	private void refresh() {
		// Ends the pull-to-refresh animation only when the screen is visible and a refresh is
		// showing; otherwise onResume does it later.
		if (!isPaused) {
			if(lvSchools.isRefreshing()) {
				lvSchools.onRefreshComplete();
			}
		}
	}
}
