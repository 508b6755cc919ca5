/*
 * Splash screen that checks whether the installed app version differs from the one saved in the
 * "stateSaver" preferences, and restores or resets the saved login state. It then runs
 * initialization in the background for at least one second, after which it builds and starts the
 * next screens and finishes itself. checkVersion fills the shared fields curVersion, oldVersion,
 * isVersionChanged and isFirstVersionNameChanged. These fields are read later by initialize and
 * taskPostExecute, so checkVersion must run before getSchoolInfo, which starts that background
 * work. The next screens are the main screen plus an optional guide, push target or login screen,
 * chosen from the launch intent and any deep-link URI.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.UpdateBookMD5Task;
import com.elnoren.core.DefaultActivity;
import com.elnoren.reader.Constant;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.MyStyle;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.elnoren.core.util.StringUtil;
import com.google.inject.Inject;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class Logo extends DefaultActivity {
	private final String TAG = Logo.class.getName();
	/**
	 * True when the saved version differs from the installed one, including first launch, when the
	 * saved value is "". It stays set for this launch even after the new version is saved.
	 */
	private boolean isVersionChanged = false;
	// 是不是跨版本升级（主版本号改变）
	private boolean isFirstVersionNameChanged = false;
	/**
	 * oldVersion is the versionName saved by the previous launch ("" if none); curVersion is the
	 * installed versionName ("" if the lookup fails).
	 */
	private String oldVersion, curVersion;
	@Inject
	private UpdateBookMD5Task updateBookMD5Task;

	public static final int REQUESTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cover sizes are published as static fields before any book UI is built.
		Constant.COVER_WIDTH = getResources().getDimensionPixelSize(
				R.dimen.grid_item_width);
		Constant.COVER_HEIGHT = getResources().getDimensionPixelSize(
				R.dimen.grid_item_height);
		
		// Must precede getSchoolInfo, because getSchoolInfo ends in delayStart, whose task reads
		// the version flags set here.
		checkVersion();
		getSchoolInfo();
		updateBookMd5();
		StatWrapper.onStartApplication(getApplicationContext());
	}

	private void checkVersion(){
		curVersion = getCurVersion();
		oldVersion = getOldVersion();
		isVersionChanged = isVersionChanged(curVersion, oldVersion);
		isFirstVersionNameChanged = isFirstVersionNameChanged(curVersion, oldVersion);

		// The new version is saved right away, so the next launch sees no change, while this
		// launch keeps the flags in its fields.
		if (isVersionChanged) {
			updateVersion(curVersion);
		}
	}
	private String getOldVersion(){
		SharedPreferences stateSaver = getSharedPreferences("stateSaver",
				MODE_PRIVATE);
		String version = stateSaver.getString("version", "");
		return version;
	}
	private String getCurVersion(){
		String version;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the version becomes "", so on a first launch with no saved value
			// the two versions compare equal and no change is reported.
			version="";
			e.printStackTrace();   
		}
		return version;
	}
	private boolean isVersionChanged(String curVersion,String oldVersion){
		return  !oldVersion.equals(curVersion);
	}
	/**
	 * Compares only the text before the first dot. Example: "5.2" vs "6.0" gives "5" vs "6", so
	 * true; "6.0" vs "6.1" gives false; a first launch ("" vs "6.0") gives "" vs "6", so true.
	 */
	private boolean isFirstVersionNameChanged(String curVersion,String oldVersion){
		String[] curVersionNames = curVersion.split("\\.");
		String[] oldVersionNames = oldVersion.split("\\.");
		if(curVersionNames.length>0 && oldVersionNames.length>0){
			return !(curVersionNames[0].equals(oldVersionNames[0]));
		}
		return true;
	}
	private void updateVersion(String curVersion){
		SharedPreferences stateSaver = getSharedPreferences("stateSaver",
				MODE_PRIVATE);
		stateSaver.edit().putString("version", curVersion).commit();
	}
	private void getSchoolInfo() {
		// A saved school id other than -1 plus a non-empty password count as a remembered login.
		// The mode is set to offline rather than logged in, and the interfaces are reset only if
		// the saved area is still in the local database.
		if (SaveLoginInfo.getSchoolId(getApplicationContext()) != -1
				&& !SaveLoginInfo.getPassword(getApplicationContext()).equals(
						"")) {
			SaveLoginInfo.saveMode(getApplicationContext(),
					SaveLoginInfo.LOGIN_OFFLINE);
			// 如果有最后登录学校信息，恢复接口定义
			SqliteAreaDao areaDao = SqliteAreaDao
					.getInstance(getApplicationContext());
			AreaInfo areaInfo = areaDao.get(SaveLoginInfo
					.getAreaId(getApplicationContext()));
			if (areaInfo != null) {
				WebInterfaces.resetInterfaces(areaInfo);
			}
		} else {
			// Otherwise the user is saved as "guest" with an empty password and a -1 id.
			SaveLoginInfo.saveMode(getApplicationContext(),
					SaveLoginInfo.UNLOGIN);
			SaveLoginInfo.saveUserInfo(getApplicationContext(), "guest", "",
					-1L, "");
		}
		// Both branches go on to refresh the school list and start the delayed splash task.
		updateSchools();
		delayStart();
	}

	protected void updateSchools() {
		UpdateSchoolManager updateSchool = UpdateSchoolManager
				.getInstance(getApplicationContext());
		updateSchool.update();
	}

	/**
	 * The run callback does the slow work and the listener calls taskPostExecute once the task
	 * finishes, so navigation happens only after initialize.
	 */
	protected void delayStart() {
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			public void run() {
				long start = System.currentTimeMillis();
				initialize();
				long end = System.currentTimeMillis();
				// Example: initialize takes 300 ms, so the task sleeps 700 ms; if it takes 1500
				// ms, there is no sleep.
				long usetime = end - start;
				// 启动页至少显示 1 秒
				if (usetime < 1000L) {
					SystemClock.sleep(1000L - usetime);
				}
			}
		});
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPostExecute(Object result) {
				taskPostExecute();
			}
		});
		task.execute();
	}

	protected void initialize() {

		VideoModuleConfig.initialize(getApplication());
		// The default bookshelf is loaded from the raw resource only on first launch or after a
		// version change.
		if (isVersionChanged) {

			BookShelfManager.getInstance().initializeBookShelf(
					getApplicationContext(), R.raw.defaultbook);

		}
	}

	protected void taskPostExecute() {
		if (isVersionChanged) {
			statisticDeviceInfo(curVersion);
			statisticAppInstall();
			// An exact string match, so only version "6.0" resets the saved style to the default.
			if(curVersion.equals("6.0")){
				RssSharedData.saveMyStyle(this, MyStyle.DEFAULT_STYLE);
			}
		}
		
		// Intents are started in list order: the main screen first, then the guide, push and login
		// screens after it.
		List<Intent> intentList = new ArrayList<Intent>();
		Intent mainIntent = getMainIntent();
		intentList.add(mainIntent);

		// The guide is shown only when the config flag is on and the major version changed, which
		// includes first install.
		if(ApplicationConfig.isShowNewsNavigationActivity && isFirstVersionNameChanged){
			//首次显示新手引导页,则启动引导页
			Intent navigationIntent = new Intent(this,NewhandNavigationActivity.class);
			intentList.add(navigationIntent);
		}
		Intent pushIntent = getPushNotificationIntent();
		if (pushIntent != null) {
			intentList.add(pushIntent);
		}
		// Login deep links add a LoginActivity only when needed, otherwise that bundle is dropped;
		// any other deep-link bundle, such as CaptureIsbn, becomes extras on the main intent.
		Bundle bundle = parseProtocal();
		if (bundle != null) {
			if (bundle.containsKey("login")) {
				// 如果 参数为 login 判断 当前 用户名 是否 为 为登录用户名
				String username = bundle.getString("username");
				boolean needLogin = checkNeedLogin(username);
				if (needLogin) {
					Intent loginIntent = new Intent(this, LoginActivity.class);
					loginIntent.putExtras(bundle);
					intentList.add(loginIntent);
				}
			} else {
				mainIntent.putExtras(bundle);
			}
		}
		startActivities(intentList);
		overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
		// The splash finishes so that back never returns to it.
		finish();
	}

	/**
	 * 统计设备信息
	 */
	private void statisticDeviceInfo(String appVersionName) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("version", appVersionName));
		pairs.addAll(DeviceUtil.getDisplayParams(getApplicationContext()));
		pairs.addAll(DeviceUtil.getOSParams(getApplicationContext()));
		pairs.addAll(DeviceUtil.getHardwareParams(getApplicationContext()));
		pairs.addAll(DeviceUtil.getNetworkParams(getApplicationContext()));
		String params = NetUtil.encodeParams(pairs);
		StatWrapper.onGetDeviceInfo(getApplicationContext(), params);
	}

	/**
	 * 统计安装信息（是否为升级安装）
	 */
	private void statisticAppInstall() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		NameValuePair updatePair = new BasicNameValuePair("isUpdate",
				TextUtils.isEmpty(oldVersion) ? "false" : "true");
		pairs.add(updatePair);
		String params = NetUtil.encodeParams(pairs);
		StatWrapper.onAppInstall(getApplicationContext(), params);
	}

	

	/**
	 * Returns null unless the launch is ACTION_VIEW with a data URI whose scheme is "goethe" or
	 * "mobilelib".
	 */
	private Bundle parseProtocal() {
		Bundle bundle = null;
		String action = getIntent().getAction();
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				String schemes = uri.getScheme();
				if (!TextUtils.isEmpty(schemes)) {
					if ("goethe".equals(schemes)) {
						bundle = parseGeotheProtocal(uri);
					} else if (!StringUtil.isEmpty(schemes)
							&& "mobilelib".equals(schemes)) {
						bundle = parseMobilelibProtocal(uri);
					}
				}
			}
		}
		return bundle;
	}

	/**
	 * 处理歌德应用协议
	 */
	private Bundle parseGeotheProtocal(Uri uri) {
		Bundle bundle = new Bundle();
		String url = uri.toString();
		int index = url.indexOf("goethe" + "://");
		if (index > -1 && url.length() > index + 9) {
			String isbn = url.substring(index + 9);
			bundle.putString("CaptureIsbn", isbn);
		}
		return bundle;
	}

	/**
	 * 处理 mobilelib 应用协议，目前只解析 login 路径
	 */
	private Bundle parseMobilelibProtocal(Uri uri) {
		Bundle bundle = new Bundle();
		List<String> pathSegments = uri.getPathSegments();
		if (pathSegments != null) {
			Iterator<String> iterator = pathSegments.iterator();
			while (iterator.hasNext()) {
				String string = iterator.next();
				if (string.equals("login")) {
					String query = uri.getQuery();
					List<NameValuePair> parseParams = NetUtil
							.parseParams(query);
					for (NameValuePair nameValuePair : parseParams) {
						bundle.putString(nameValuePair.getName(),
								nameValuePair.getValue());
					}
					bundle.putBoolean("login", true);
				}
			}
		}
		return bundle;
	}

	private boolean checkNeedLogin(String username) {
		// Login is needed when no username was given, the app is in guest mode, or the name
		// differs from the saved one. Short-circuiting means equals is never reached with an empty
		// username.
		return TextUtils.isEmpty(username)
				|| SaveLoginInfo.getMode(getApplicationContext()) == SaveLoginInfo.UNLOGIN
				|| !username.equals(SaveLoginInfo
						.getUsername(getApplicationContext()));
	}

	protected Intent getPushNotificationIntent() {
		// Returns null unless the launch intent says it came from a push. Custom messages open the
		// message dialog with the serialized profile; others pass their title and message to
		// PushNotificationActivity.
		boolean isFromPush = getIntent().getBooleanExtra("isFromPush", false);
		Intent intent = null;
		if (isFromPush) {
			boolean isCustomMessage = getIntent().getBooleanExtra(
					"isCustomMessage", false);
			if (isCustomMessage) {
				intent = getPushMessageIntent();
			} else {
				String title = getIntent().getStringExtra("title");
				String message = getIntent().getStringExtra("message");
				intent = new Intent(this, PushNotificationActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("message", message);
			}
		}
		return intent;
	}

	protected Intent getPushMessageIntent() {
		MessageProfile msg = (MessageProfile) getIntent()
				.getSerializableExtra("pushMessage");
		Intent intentMsg = new Intent(this, LoadingMessageBodyDlg.class);
		// The dialog is started with the new-task flag.
		intentMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentMsg.putExtra("pushMessage", msg);
		return intentMsg;
	}

	protected Intent getMainIntent() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		return mainIntent;
	}

	/**
	 * A null list is ignored; each intent is passed to startActivity one by one in list order.
	 */
	public void startActivities(List<Intent> intents) {
		if (intents == null) {
			return;
		}
		for (Intent intent : intents) {
			startActivity(intent);
		}
	}

	/**
	 * Runs the injected task; the field must already be injected when onCreate calls this.
	 */
	public void updateBookMd5() {
		updateBookMD5Task.execute();
	}

}
