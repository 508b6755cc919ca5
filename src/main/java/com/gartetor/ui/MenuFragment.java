/*
 * The side menu for the main screen: a header with the saved user and school, and a fixed list of
 * six entries. refreshMenu fills the header from SaveLoginInfo and the local school database. It
 * then fetches the message-center and feedback unread counts on a plain background thread, stores
 * them through SaveLoginInfo and redraws the list on the UI thread. It runs once the activity is
 * created, and again whenever a MainActivity host calls the listener registered in onAttach.
 * Entries that need a user go through checkLogin, which sends a user who is not logged in to
 * school selection or to login instead.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.document.WebViewerParams;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LearningPortfolio;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.gartetor.ui.settings.ScannedRecordsActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 通用首页的侧栏菜单：登录信息，收藏、扫描历史、学习历程、借阅信息、消息中心、意见反馈(带未读数)
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/** 侧栏打开时刷新 */
	public interface MenuRefreshListener {
		public void refresh();
	}

	private View llHeader;
	private TextView tvUser;
	private TextView tvSchool;
	private ListView lvMenu;
	private MenuAdapter adapter;
	/**
	 * Menu labels in display order. onItemClick matches the tapped label against the same string
	 * resources, so the labels must stay distinct.
	 */
	private List<String> items = new ArrayList<String>();

	public static MenuFragment getInstance() {
		return new MenuFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a MainActivity host gets the refresh listener. Under any other host, the menu
		// refreshes only in onActivityCreated.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).setMenuRefreshListener(new MenuRefreshListener() {
				@Override
				public void refresh() {
					refreshMenu();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment_content, container, false);
		llHeader = view.findViewById(R.id.llMenuHeader);
		tvUser = (TextView) view.findViewById(R.id.tvMenuUser);
		tvSchool = (TextView) view.findViewById(R.id.tvMenuSchool);
		lvMenu = (ListView) view.findViewById(R.id.lvMenu);
		llHeader.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		items.add(getString(R.string.setting_my_favorites));
		items.add(getString(R.string.setting_scan_history));
		items.add(getString(R.string.setting_study_process));
		items.add(getString(R.string.setting_borrow_info));
		items.add(getString(R.string.setting_message_center));
		items.add(getString(R.string.setting_feedback));
		adapter = new MenuAdapter(getActivity(), items);
		lvMenu.setAdapter(adapter);
		lvMenu.setOnItemClickListener(this);
		refreshMenu();
	}

	/**
	 * 刷新登录信息，并从服务器取消息中心和意见反馈的未读数
	 */
	private void refreshMenu() {
		// Returns early before the views exist, because the listener registered in onAttach can
		// fire before onCreateView has run.
		if (getActivity() == null || tvUser == null) {
			return;
		}
		final Activity activity = getActivity();
		SchoolInfo school = SqliteSchoolsDao.getInstance(activity).get(SaveLoginInfo.getSchoolId(activity));
		tvSchool.setText(school == null ? "" : school.getName());
		// A user who is not logged in sees a login prompt. Otherwise the saved display name is
		// shown, or the username when the name is empty.
		if (SaveLoginInfo.getMode(activity) == SaveLoginInfo.UNLOGIN) {
			tvUser.setText(R.string.menu_click_to_login);
		} else {
			String name = SaveLoginInfo.getName(activity);
			tvUser.setText(name.length() > 0 ? name : SaveLoginInfo.getUsername(activity));
		}
		adapter.notifyDataSetChanged();

		// The thread reads and writes settings through the application object rather than the
		// activity, so the work does not depend on the activity staying alive.
		final GarteTorRoboApplication app = (GarteTorRoboApplication) activity.getApplication();
		new Thread() {
			@Override
			public void run() {
				try {
					int areaId = SaveLoginInfo.getAreaId(app);
					int schoolId = SaveLoginInfo.getSchoolId(app);
					String uid = SaveLoginInfo.getUid(app);
					// Area and school ids of 0 or less are sent as empty strings, and so is a null
					// uid. The first launch time is sent as a decimal string.
					String url = String.format(Locale.getDefault(), WebInterfaces.MESSAGE_CENTER_UNREAD_MSG_COUNT,
							BaseRoboApplication.UNIQUE_ID, String.valueOf(app.getFirstLaunchTime()),
							areaId <= 0 ? "" : String.valueOf(areaId), schoolId <= 0 ? "" : String.valueOf(schoolId),
							uid == null ? "" : uid);
					String result = NetUtil.getString(url);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						// A count is stored only when the reply's result is 1: from "msg" for
						// messages and from "count" for feedback. Otherwise the stored value stays
						// as it was.
						if (jo.optInt("result") == 1) {
							SaveLoginInfo.saveMessageCenterUnReadCount(app, jo.optInt("msg"));
						}
					}
					url = String.format(Locale.getDefault(), WebInterfaces.LOAD_UNREAD_FEEDBACK_COUNT_URL,
							BaseRoboApplication.UNIQUE_ID, "0", ProductConfig.productId);
					// The second argument to NetUtil.getString is true only when a user is logged
					// in.
					result = NetUtil.getString(url, SaveLoginInfo.getMode(app) != SaveLoginInfo.UNLOGIN);
					if (result != null) {
						JSONObject jo = new JSONObject(result);
						if (jo.optInt("result") == 1) {
							SaveLoginInfo.saveFeedbackUnReadCount(app, jo.optInt("count"));
						}
					}
				} catch (Exception e) {
					// Any failure, such as invalid JSON in the first reply, is logged and skips
					// the rest of the requests, but the list below is still redrawn.
					e.printStackTrace();
				}
				// The redraw is posted only if the fragment is still attached to an activity.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 未登录时进入选择学校或登录界面，返回 false
	 */
	private boolean checkLogin() {
		Activity activity = getActivity();
		if (SaveLoginInfo.getMode(activity) != SaveLoginInfo.UNLOGIN) {
			return true;
		}
		Intent intent = new Intent();
		// With no saved school (-1), or one missing from the local database, the user goes to
		// school selection; otherwise straight to login. Either target is replaced by an action
		// string from ApplicationConfig when one is set.
		if (SaveLoginInfo.getSchoolId(activity) == -1
				|| SqliteSchoolsDao.getInstance(activity).get(SaveLoginInfo.getSchoolId(activity)) == null) {
			if (ApplicationConfig.SelectSchoolAction != null) {
				intent.setAction(ApplicationConfig.SelectSchoolAction);
			} else {
				intent.setClass(activity, SchoolDistrictActivity.class);
			}
		} else {
			if (ApplicationConfig.LoginAction != null) {
				intent.setAction(ApplicationConfig.LoginAction);
			} else {
				intent.setClass(activity, LoginActivity.class);
			}
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
		return false;
	}

	@Override
	public void onClick(View v) {
		// The header opens LoginInfoActivity only for a logged-in user. Otherwise checkLogin has
		// already started the login flow.
		if (v == llHeader && checkLogin()) {
			startWithAnim(new Intent(getActivity(), LoginInfoActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = getActivity();
		String item = items.get(position);
		// Favorites, message center and feedback open without a login check. The other three
		// entries go through checkLogin first.
		if (item.equals(getString(R.string.setting_my_favorites))) {
			startWithAnim(new Intent(activity, RssFavoriteActivity.class));
		} else if (item.equals(getString(R.string.setting_scan_history))) {
			if (checkLogin()) {
				startWithAnim(new Intent(activity, ScannedRecordsActivity.class));
			}
		} else if (item.equals(getString(R.string.setting_study_process))) {
			if (checkLogin()) {
				// The url built from the product id is passed inside WebViewerParams and also as
				// plain "url" and "title" extras.
				String url = String.format(Locale.getDefault(), WebInterfaces.LEARNING_PORTFOLIO, ProductConfig.productId);
				WebViewerParams params = new WebViewerParams();
				params.setUrl(url);
				params.setTitle(item);
				Intent intent = new Intent(activity, LearningPortfolio.class);
				intent.putExtra("webViewerParams", params);
				intent.putExtra("url", url);
				intent.putExtra("title", item);
				startWithAnim(intent);
			}
		} else if (item.equals(getString(R.string.setting_borrow_info))) {
			if (checkLogin()) {
				// Started for a result from the hosting activity, so the result goes to that
				// activity with MainHandler.LOADING_BORROWING_INFORMATION as its request code.
				activity.startActivityForResult(new Intent(activity, BorrowingInformationLoading.class),
						MainHandler.LOADING_BORROWING_INFORMATION);
			}
		} else if (item.equals(getString(R.string.setting_message_center))) {
			startWithAnim(new Intent(activity, MessageCenterActivity.class));
		} else if (item.equals(getString(R.string.setting_feedback))) {
			startWithAnim(new Intent(activity, FeedbackActivity.class));
		}
	}

	/**
	 * Every menu target opens sliding in from the bottom while the menu screen holds still.
	 */
	private void startWithAnim(Intent intent) {
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}
}
