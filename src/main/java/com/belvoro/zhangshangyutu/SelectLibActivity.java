/*
 * Lists the libraries held in the local school database and filters them as the user types.
 * onCreate wires the views and calls loadLibs, which either reads the database at once or, when it
 * is empty and the application-wide flag says schools were never loaded, first waits for an online
 * load by UpdateSchoolManager. The read runs on a background thread and hands its list to the
 * main-thread handler, which stores it in allLibs and reruns doSearch with the current keyword.
 * doSearch rebuilds libList, the list shown by the adapter. A tap saves the chosen school and
 * area, opens the login screen with the result forwarded to this screen's caller, and finishes.
 */
package com.belvoro.zhangshangyutu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.document.NamedInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolAdapter;
import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.PinYinUtil;
import com.gartetor.util.StatWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图书馆(掌上雨图)：列出学校库中的图书馆，可按名称或拼音搜索，选中后保存并进入登录界面
 */
public class SelectLibActivity extends DefaultActivity implements AdapterView.OnItemClickListener, TextWatcher,
		View.OnClickListener {

	/**
	 * What the background read sends to the handler once the full list is ready.
	 */
	private static final int MSG_LIBS_LOADED = 0;

	private View llBack;
	private EditText etKeyword;
	private ListView lvLibs;
	private View pbWait;
	private TextView tvEmpty;

	private SchoolAdapter adapter;
	/**
	 * Filtered rows. The adapter was built over this same list object, so doSearch clears and
	 * refills it and then notifies the adapter instead of replacing it.
	 */
	private List<NamedInfo> libList = new ArrayList<NamedInfo>();
	/**
	 * Full unfiltered list. It is written only in the handler, so only on the main thread.
	 */
	private List<SchoolInfo> allLibs = new ArrayList<SchoolInfo>();
	/**
	 * Set in onDestroy. A read that finishes after the screen is gone then leaves the views alone.
	 */
	private boolean isDestroyed;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LIBS_LOADED && !isDestroyed) {
				allLibs.clear();
				// readLibsLocal always posts a non-null List<SchoolInfo>, which the unchecked cast
				// relies on.
				allLibs.addAll((List<SchoolInfo>) msg.obj);
				pbWait.setVisibility(View.GONE);
				// Reapplies whatever was typed while the list was loading, so the shown rows match
				// the box at once.
				doSearch(etKeyword.getText().toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_lib_activity);
		llBack = findViewById(R.id.llSelectLibBack);
		etKeyword = (EditText) findViewById(R.id.etSelectLibKeyword);
		lvLibs = (ListView) findViewById(R.id.lvSelectLib);
		pbWait = findViewById(R.id.pbSelectLibWait);
		tvEmpty = (TextView) findViewById(R.id.tvSelectLibEmpty);

		adapter = new SchoolAdapter(this, libList);
		lvLibs.setAdapter(adapter);
		lvLibs.setOnItemClickListener(this);
		etKeyword.addTextChangedListener(this);
		llBack.setOnClickListener(this);

		loadLibs();
	}

	/**
	 * 读取本地图书馆列表；本地为空且在线列表尚未加载完时，等加载完再读
	 */
	private void loadLibs() {
		pbWait.setVisibility(View.VISIBLE);
		UpdateSchoolManager updateSchoolManager = UpdateSchoolManager.getInstance(this);
		// An empty local table on its own is not enough to start a download. If the online list
		// was already loaded once, readLibsLocal falls back to that list instead.
		if (SqliteSchoolsDao.getInstance(this).getCount() == 0 && !BelvoroYuTuGarteTorRoboApplication.isLoadSchools) {
			// When the update completes, the shared flag is marked first, so later screens skip
			// this branch, and then the list is read.
			updateSchoolManager.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
				@Override
				public void onUpdateComplete() {
					BelvoroYuTuGarteTorRoboApplication.isLoadSchools = true;
					readLibsLocal();
				}
			});
			// Starts a download only when the manager is not already loading one.
			if (!updateSchoolManager.isLoadingOnline()) {
				updateSchoolManager.loadSchoolsOnline();
			}
		} else {
			readLibsLocal();
		}
	}

	private void readLibsLocal() {
		new Thread() {
			@Override
			public void run() {
				// The database read runs off the main thread.
				List<SchoolInfo> libs = SqliteSchoolsDao.getInstance(getApplicationContext()).getAll();
				// A null or empty database result falls back to the schools the manager loaded
				// online.
				if (libs == null || libs.isEmpty()) {
					List<SchoolInfo> online = UpdateSchoolManager.getInstance(getApplicationContext()).getOnLineLoadedSchools();
					// A null online list becomes an empty list, so the handler's addAll never gets
					// null.
					libs = online == null ? new ArrayList<SchoolInfo>() : new ArrayList<SchoolInfo>(online);
				}
				// Results go back through the handler rather than touching allLibs or views from
				// this worker thread.
				handler.obtainMessage(MSG_LIBS_LOADED, libs).sendToTarget();
			}
		}.start();
	}

	/**
	 * 按名称、全拼、拼音首字母过滤
	 */
	private void doSearch(String kw) {
		// Trims and lowercases the keyword, so " BJ " becomes "bj". A null or blank keyword
		// becomes "", and contains("") is true for every entry, so all libraries are shown.
		kw = kw == null ? "" : kw.trim().toLowerCase();
		libList.clear();
		for (SchoolInfo lib : allLibs) {
			// Names are not lowercased, so only the lowercased keyword reaches them. Latin letters
			// in a name match only where they are lowercase there, while Chinese characters are
			// unaffected.
			String name = lib.getName() == null ? "" : lib.getName();
			// A stored pinyin is lowercased here. A missing one is computed from the name, and
			// each miss recomputes it on every keystroke.
			String pinyin = lib.getPinyin() == null ? PinYinUtil.getPinYin(name) : lib.getPinyin().toLowerCase();
			String simPin = lib.getSimPin() == null ? PinYinUtil.getPinYinHeadChar(name) : lib.getSimPin().toLowerCase();
			// A hit on the name, full pinyin or initials keeps the row. For example, "bj" can
			// match a name through its initials alone.
			if (name.contains(kw) || pinyin.contains(kw) || simPin.contains(kw)) {
				libList.add(lib);
			}
		}
		adapter.notifyDataSetChanged();
		// The empty hint also shows while allLibs is still empty during loading, because every
		// search then yields no rows.
		tvEmpty.setVisibility(libList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered libList, which is what the list view shows, and not
		// allLibs.
		SchoolInfo schoolInfo = (SchoolInfo) libList.get(position);
		AreaInfo areaInfo = SqliteAreaDao.getInstance(getApplicationContext()).get(schoolInfo.getAreaId());
		// Both ids are persisted before leaving, so the choice survives even if login is
		// abandoned.
		SaveLoginInfo.saveSchoolId(this, schoolInfo.getId());
		SaveLoginInfo.saveAreaId(this, schoolInfo.getAreaId());
		adapter.setSelectedId(schoolInfo.getId());
		StatWrapper.onSelectUnit(this);

		Intent intent = new Intent(this, YuTuLoginActivity.class);
		intent.putExtra("schoolInfo", schoolInfo);
		intent.putExtra("areaInfo", areaInfo);
		// 登录结果交给启动本界面的一方
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		// Finishing removes this screen, so the login screen's result, forwarded by the flag
		// above, reaches the caller directly.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v == llBack) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the superclass so the closing animation applies to this finish.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this the handler ignores late background results.
		isDestroyed = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit refilters synchronously on the main thread over the whole allLibs list.
		doSearch(s.toString());
	}
}
