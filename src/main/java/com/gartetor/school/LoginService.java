/*
 * Bound service that decides whether a screen needs the user to log in, and restarts login in the
 * background for a saved offline session. Callers reach it through LoginServiceBinder.
 * checkNeedLogin reads the saved mode, shows a login prompt when the user has never logged in, and
 * otherwise may trigger loginBackground. loginBackground looks up the saved school and its area in
 * the local tables and starts LoginHelper with the saved credentials. If either is missing while
 * an online school update runs, it waits for that update and retries the lookup once. One shared
 * manager holds the listeners registered through the binder and is also handed to LoginHelper.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.ApplicationConfig;
import com.gartetor.R;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;

public class LoginService extends Service {
	public static final String ACTION = LoginService.class.getName();
	private Context mContext;
	private LoginServiceBinder binder;
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;

	private LoginHelper lgHelper;
	/**
	 * The overrides forward to the base manager, except onCompeleteInfoDialogDismiss, which is
	 * ignored here.
	 */
	private LoginStateListenerManager loginStateListenerManager = new LoginStateListenerManager() {
		@Override
		public void loginStart(int accountId) {
			super.loginStart(accountId);
		}

		@Override
		public void loginFinish(int accountId) {
			super.loginFinish(accountId);
		}

		@Override
		public void loginError(int accountId, String msg) {
			super.loginError(accountId, msg);
		}

		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// areaDao is not set here; loginBackground creates it on first use.
		mContext = this;
		schoolsDao = SqliteSchoolsDao.getInstance(mContext.getApplicationContext());
		binder = new LoginServiceBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Acts only when there is a network and the mode is LOGIN_OFFLINE; otherwise the only effect
	 * is the no-network toast.
	 */
	private void loginBackground(final Context context) {
		if (!NetUtil.checkNetwork(context)) {
			ToastManager.showNoNetWorkMessage(context);
		} else {
			if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
				// The helper is fetched and the manager registered on first use only, so repeated
				// calls do not register it twice.
				if (lgHelper == null) {
					lgHelper = LoginHelper.getInstance();
					lgHelper.addLoginStateListener(loginStateListenerManager);
				}
				if (areaDao == null) areaDao = SqliteAreaDao.getInstance(context.getApplicationContext());
				SchoolInfo schoolInfo = schoolsDao.get(SaveLoginInfo.getSchoolId(context));
				if (schoolInfo != null) {
					AreaInfo areaInfoTemp = areaDao.get(schoolInfo.getAreaId());
					if (areaInfoTemp != null) {
						lgHelper.startLogin(SaveLoginInfo.getUsername(context), SaveLoginInfo.getPassword(context), schoolInfo, areaInfoTemp, context);
						return;
					}
				}
				// 学校或区域尚未加载，等待在线更新完成后再登录
				UpdateSchoolManager updateSchoolManager = UpdateSchoolManager.getInstance(context);
				// If no online update is running, login is not started on this call.
				if (updateSchoolManager.isLoadingOnline()) {
					// This replaces whatever listener the update manager held. The lookup is
					// repeated because the update has just rewritten the tables.
					updateSchoolManager.setListener(new UpdateSchoolManager.UpdateSchoolListener() {
						@Override
						public void onUpdateComplete() {
							SchoolInfo schoolInfo = schoolsDao.get(SaveLoginInfo.getSchoolId(context));
							if (schoolInfo != null) {
								AreaInfo areaInfoTemp = areaDao.get(schoolInfo.getAreaId());
								if (areaInfoTemp != null) {
									lgHelper.startLogin(SaveLoginInfo.getUsername(context), SaveLoginInfo.getPassword(context), schoolInfo, areaInfoTemp, context);
								}
							}
						}
					});
				}
			}
		}
	}

	public class LoginServiceBinder extends Binder {

		public boolean checkNeedLogin(Context context) {
			return checkNeedLogin(context, true);
		}
		public boolean checkNeedLogin(Context context, int requestCode) {
			return checkNeedLogin(context, true, requestCode);
		}
		
		public boolean checkNeedLogin(Context context, boolean showMsg) {
			// Integer.MIN_VALUE means no request code, so the next screen is started without
			// expecting a result.
			return checkNeedLogin(context, showMsg, Integer.MIN_VALUE);
		}
		
		/**
		 * Returns true only for the never-logged-in mode; an offline session returns false while
		 * login runs in the background.
		 */
		public boolean checkNeedLogin(Context context, boolean showMsg, int requestCode) {
			boolean needLogin = false;
			if (SaveLoginInfo.getMode(context) == SaveLoginInfo.UNLOGIN) {
				showLoginDlg(context, showMsg, requestCode);
				needLogin = true;
			} else if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginBackground(context);
			}
			return needLogin;
		}

		private void showLoginDlg(final Context context, boolean showMsg, final int requestCode) {
			if (!showMsg) return;
			new CustomerDialog(context)
					.setMessage(R.string.please_login_msg)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							int schoolId = SaveLoginInfo.getSchoolId(context);
							SchoolInfo schoolInfo = null;
							// -1 means no school has been chosen; a stored id missing from the
							// table also leads to school selection instead of login.
							if (schoolId != -1) {
								SqliteSchoolsDao schoolsDao = SqliteSchoolsDao.getInstance(context);
								schoolInfo = schoolsDao.get(schoolId);
							}
							if (schoolInfo == null) {
								if (ApplicationConfig.SelectSchoolAction != null) {
									intent.setAction(ApplicationConfig.SelectSchoolAction);
								} else {
									intent.setClass(context, SchoolDistrictActivity.class);
								}
							} else {
								if (ApplicationConfig.LoginAction != null) {
									intent.setAction(ApplicationConfig.LoginAction);
								} else {
									intent.setClass(context, LoginActivity.class);
								}
							}
							// Both this branch and the transition below cast context to Activity,
							// so the prompt must be shown from an Activity.
							if(requestCode > Integer.MIN_VALUE){
								((Activity)context).startActivityForResult(intent, requestCode);
							}else{
								context.startActivity(intent);
							}
							((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
						}
					}).setNegativeButton(R.string.no, null).show();
		}

		public void addLogoinStateListener(LoginStateListener loginStateListener) {
			loginStateListenerManager.addListener(loginStateListener);
		}

		public void removeLoginStateListener(LoginStateListener loginStateListener) {
			loginStateListenerManager.removeListener(loginStateListener);
		}
		
		/**
		 * Writes the shared ApplicationConfig value, which changes the login target for every
		 * later prompt.
		 */
		public void setLoginAction(String action) {
			ApplicationConfig.LoginAction = action;
		}
		
	}


}
