/*
 * Runs a user's login and the follow-up work that depends on it, through one shared LoginHelper
 * instance. startLogin stores the area, school and credentials in fields and starts a LoginThread.
 * That thread fetches an RSA key, encrypts the password, calls the login URL and saves the result
 * through SaveLoginInfo. It reports back only by posting messages to LoginHandler, which notifies
 * listeners, sends the completion broadcast, and drives the profile-completion dialog and its
 * check-code countdown. Separately, getWebAppString starts a GetWebAppThread that merges the
 * server's web-app list into the local collections database.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SecurityUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LoginHelper implements DialogInterface.OnDismissListener {
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls still share one
	 * helper.
	 */
	private static LoginHelper instance;
	
	/**
	 * At most one fetch thread is tracked; getWebAppString replaces it and flags the old one
	 * canceled.
	 */
	private GetWebAppThread getWebAppThread;
	private Thread loginThread;
	private final String TAG = LoginHelper.class.getSimpleName();
	
	/**
	 * These fields are set by startLogin and read later from worker threads by LoginThread,
	 * StartInfoComplete and handleCompleteResultInfo.
	 */
	private int areaId;
	private int schoolId;
	private String username;
	private String password;
	private Handler handler;
	private LoginStateListenerManager stateListenerManager = new LoginStateListenerManager();
	
	
	/**
	 * Set by showInfocompleteDialog; the retry button in showCompleteErrorDlg shows this same
	 * dialog again.
	 */
	private Dialog dlg;
	/**
	 * Assigned each time createCompleteUserInfoDialog builds a dialog, and toggled by the
	 * SEND_CHECK_CODE countdown in LoginHandler.
	 */
	private TextView tvSendedCheckCode;
	private Button btnSendCheckCode;
	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so the first
	 * getInstance call decides which thread runs handleMessage; that thread must have a Looper,
	 * and it also updates views.
	 */
	private LoginHelper() {
        handler = new LoginHandler();
	}
	private Context mContext;
	public static synchronized LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}
	
	public void addLoginStateListener(LoginStateListener listener) {
		stateListenerManager.addListener(listener);
	}
	
	public void removeLoginStateListener(LoginStateListener listener) {
		stateListenerManager.removeListener(listener);
	}
	
	public void removeAllLoginStateListener() {
		stateListenerManager.removeAllListener();
	}
	
	/**
	 * Action and boolean extra of the broadcast LoginHandler sends: true after LOGIN_OK, false
	 * after LOGIN_ERROR.
	 */
	public static final String ACTION_BR_LOGIN_COMPLETED = "action_br_login_completed";
	public static final String KEY_LOGIN_STATUS = "login_status";
	public void startLogin(String customUserName, String customUserPw, SchoolInfo schoolInfo, AreaInfo areaInfo, Context context) {
		mContext = context;
		// A missing area or school reports LOGIN_ERROR through the handler and starts no thread.
		if(areaInfo == null || schoolInfo == null){
			String msg = mContext.getString(R.string.login_error);
			handler.obtainMessage(LoginHandler.LOGIN_ERROR, msg).sendToTarget();
			return;
		}
		this.areaId = areaInfo.getId();
		this.schoolId = schoolInfo.getId();
		this.username = customUserName;
		this.password = customUserPw;
		
		// Runs before the thread starts, because the thread formats WebInterfaces.LOGIN_KEY and
		// SECURITY_LOGIN_URL.
		WebInterfaces.resetInterfaces(areaInfo);
		
		// If a login thread is still alive, the new credentials are stored but no second thread
		// starts.
		if (loginThread == null || !loginThread.isAlive()) {
			L.i(TAG, "try logining");
			loginThread = new LoginThread(context);
			loginThread.start();
		}
	}
	
	class LoginThread extends Thread{
		private Context mContext;
		
		public LoginThread(Context context) {
			mContext = context;
		}

		/**
		 * Any exception from login(), such as a failed request or parse, becomes a LOGIN_ERROR
		 * with the generic login_error text.
		 */
		public void run() {
			try {
				login();
				
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, mContext.getString(R.string.login_error)).sendToTarget();
			}
		}
		
		/**
		 * Posts LOGIN_BEGIN first, then exactly one outcome message in every branch except result
		 * 2 with a non-Activity context. Returns true for result 1, or for result 2 when the
		 * dialog can be shown.
		 */
		private boolean login() throws Exception {
			boolean loginSuccess = false;
			handler.obtainMessage(LoginHandler.LOGIN_BEGIN).sendToTarget();
			
			String errorMsg = "";
			String key = JsonParser.getLoginKey(WebInterfaces.LOGIN_KEY, errorMsg);
			String encodedUsername = NetUtil.encodeParamter(LoginHelper.this.username);
			// An empty key stops the login; the message falls back to login_key_fail when errorMsg
			// is empty.
			if(TextUtils.isEmpty(key)){
				if(TextUtils.isEmpty(errorMsg)){
					errorMsg = mContext.getString(R.string.login_key_fail);
				}
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, errorMsg).sendToTarget();
			}else{
				// The password is RSA-encrypted with a public key built from the server key,
				// Base64-encoded, then URL-encoded so it can sit in the query string.
				String rasEncryppassword = SecurityUtils.encryptRSA_Base64(password,SecurityUtils.getPublicKey(key));
				String encryppassword = NetUtil.encodeParamter(rasEncryppassword);
				// Arguments fill the URL template in order: area, school, encoded username,
				// encoded encrypted password.
				String logUrl = String.format(WebInterfaces.SECURITY_LOGIN_URL,
						areaId,
						schoolId,
						encodedUsername,
						encryppassword);
				LoginResultInfo result = JsonParser.getLoginResultInfo(logUrl);
				L.i(TAG, "login result:" + result.getResult() + ", phone" + result.getPhoneNumber() + ", email" + result.getEmail());
				
				if (result.getResult() == 1) {
					StatWrapper.onUserLogin(mContext);
					
					SaveLoginInfo.saveUserInfo(mContext, username, password,
							areaId, schoolId, result.getPhoneNumber(), result.getEmail());
					
					// 如果头像url变了，则删除已保存的头像
					String oldAvatarUrl = SaveLoginInfo.getAvatarUrl(mContext);
					String oldMiniAvatarUrl = SaveLoginInfo.getMiniAvatarUrl(mContext);
					// A mismatch in either URL deletes both cached files and stores both new URLs,
					// so the large and mini avatars are replaced together.
					if(!oldAvatarUrl.equals(result.getHeadpic()) || !oldMiniAvatarUrl.equals(result.getMinheadpic())){
						String oldAvatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mContext);
						String oldMiniAvatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);
						File oldAvatarFile = new File(oldAvatarPath);
						File oldMiniAvatarFile = new File(oldMiniAvatarPath);
						if(oldAvatarFile.exists()){
							oldAvatarFile.delete();
						}
						if(oldMiniAvatarFile.exists()){
							oldMiniAvatarFile.delete();
						}
						
						SaveLoginInfo.saveAvatarUrl(mContext, result.getHeadpic());
						SaveLoginInfo.saveMiniAvatarUrl(mContext, result.getMinheadpic());
					}
					
					SaveLoginInfo.saveDepartment(mContext, result.getDepartment());
					SaveLoginInfo.saveName(mContext, result.getName());
					
					SaveLoginInfo.saveDepartmentEditable(mContext, result.isDepartmentEditable());
					SaveLoginInfo.saveEmailEditable(mContext, result.isEmailEditable());
					SaveLoginInfo.saveNameEditable(mContext, result.isNameEditable());
					SaveLoginInfo.savePhoneEditable(mContext, result.isPhoneEditable());
					SaveLoginInfo.saveUid(mContext, result.getUid());
					SaveLoginInfo.saveLoginResultStr(mContext, result.getStringResult());
					// The handler uses only the context from this wrapper, to save LOGIN_ONLINE.
					MsgWithContext cmsg = new MsgWithContext(logUrl, mContext);
					handler.obtainMessage(LoginHandler.LOGIN_OK, cmsg).sendToTarget();
					loginSuccess = true;
					
				}else if(result.getResult() == 2){
					if(mContext instanceof Activity){//能显示补全信息
						MsgWithContext cmsg = new MsgWithContext(result, mContext);
						handler.obtainMessage(LoginHandler.COMPLETE_INFO, cmsg).sendToTarget();
						loginSuccess = true;
					}else{
						// Without an Activity no dialog can be shown, so the mode is set to
						// UNLOGIN and no message is posted.
						SaveLoginInfo.saveMode(mContext, SaveLoginInfo.UNLOGIN);
					}
				}else {
					String msg;
					// Mapping example: "timeout" gives login_timeout and "error" gives
					// login_error. Any other code is shown as the message itself, and a null or
					// empty code falls back to login_error.
					if (result.getErrorCode().equals("timeout")) {
						msg = mContext.getString(R.string.login_timeout);
					} else if (result.getErrorCode().equals("error")) {
						msg = mContext.getString(R.string.login_error);
					} else {
						msg = result.getErrorCode();
						if (msg == null || msg.equals("")) {
                            msg = mContext.getString(R.string.login_error);
						}
					}
					handler.obtainMessage(LoginHandler.LOGIN_ERROR, msg).sendToTarget();
				}
			}
			return loginSuccess;
		}
	};
	
	/**
	 * Runs on the Looper thread chosen in the constructor, so listener calls, broadcasts and view
	 * changes all happen there. Listener methods are always passed 0.
	 */
	class LoginHandler extends Handler {
		public static final int LOGIN_OK = 0;
		public static final int LOGIN_ERROR = 1;
		public static final int LOGIN_BEGIN = 3;
		public static final int WEB_APP_ERROR = 6;
		public static final int COMPLETE_INFO = 5;
		public static final int SEND_CHECK_CODE = 7;
		public static final int COMPLETE_ERROR = 8;
		
		public static final int WEB_APP_OK = 4;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The broadcast uses the helper's mContext from the latest startLogin, not the context
			// in the message.
			case LOGIN_OK:
				L.i(TAG, "login ok");
				MsgWithContext cmsg = (MsgWithContext)msg.obj;
				if(cmsg != null){
					SaveLoginInfo.saveMode(cmsg.getContext(), SaveLoginInfo.LOGIN_ONLINE);
				}
				stateListenerManager.loginFinish(0);
				if(mContext != null){
					Intent intent = new Intent(ACTION_BR_LOGIN_COMPLETED);
					intent.putExtra(KEY_LOGIN_STATUS, true);
					mContext.sendBroadcast(intent);
				}
				break;
			case LOGIN_ERROR:
				// Every LOGIN_ERROR post in this class carries a String in obj.
				L.i(TAG, "login error:" + msg.obj.toString());
				stateListenerManager.loginError(0, (String) msg.obj);
				if(mContext != null){
					Intent intent = new Intent(ACTION_BR_LOGIN_COMPLETED);
					intent.putExtra(KEY_LOGIN_STATUS, false);
					mContext.sendBroadcast(intent);
				}
				break;
			case LOGIN_BEGIN:
				L.i(TAG, "login LOGIN_BEGIN");
				stateListenerManager.loginStart(0);
				break;
			case WEB_APP_OK:
				stateListenerManager.updateUI(0);
				break;
			case COMPLETE_INFO:
				L.i(TAG, "login COMPLETE_INFO");
				if(msg.obj != null){
					MsgWithContext completeInfoMsg = (MsgWithContext)msg.obj;
					 showInfocompleteDialog((LoginResultInfo)completeInfoMsg.getMsg(), completeInfoMsg.getContext());
				}
				break;
			// arg1 holds the seconds left and obj holds the format string. Trace: sendCheckCode
			// posts 60 after 1 s, so the label shows 60 at t=1 and 59 at t=2, down to 1 at t=60.
			// At t=61 the message with 0 hides the label and shows the button again.
			case SEND_CHECK_CODE:
				int time = msg.arg1;
				if(time > 0){
					tvSendedCheckCode.setVisibility(View.VISIBLE);
					btnSendCheckCode.setVisibility(View.GONE);
					String formatString = (String)msg.obj;
					tvSendedCheckCode.setText(String.format(formatString, time));
					// The pre-decrement puts time-1 in the next message, and the format string is
					// carried forward for the next tick.
					Message message = obtainMessage(SEND_CHECK_CODE, --time, 0);
					message.obj = formatString;
					handler.sendMessageDelayed(message , 1000);
				}else{
					tvSendedCheckCode.setVisibility(View.GONE);
					btnSendCheckCode.setVisibility(View.VISIBLE);
				}
				break;
			case COMPLETE_ERROR:
				if(msg.obj != null){
					MsgWithContext completeErrorMsg = (MsgWithContext)msg.obj;
					showCompleteErrorDlg(completeErrorMsg.getContext(), (String)completeErrorMsg.getMsg());
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pairs a payload with the Context it came from, because the handler needs that context to
	 * save state or show dialogs.
	 */
	class MsgWithContext{
		private Object msg;
		private Context context;
		public MsgWithContext(Object msg, Context context) {
			super();
			this.msg = msg;
			this.context = context;
		}
		public Object getMsg() {
			return msg;
		}
		public void setMsg(Object msg) {
			this.msg = msg;
		}
		public Context getContext() {
			return context;
		}
		public void setContext(Context context) {
			this.context = context;
		}
	}
	
	/**
	 * The existing file is deleted first; the URL is saved only when the new JPEG was written, so
	 * a failed write leaves the old URL stored.
	 */
	public void saveAvatar(Context context, String avatarUrl, Bitmap bitmap){
		if(avatarUrl == null || bitmap == null){
			return;
		}
		File file = new File(SaveLoginInfo.getAvatarPathUTF8Encode(context));
		if(file != null && file.exists() && file.isFile()){
			file.delete();
		}
		if(saveJPEGToSD(context, bitmap, file)){
			SaveLoginInfo.saveAvatarUrl(context, avatarUrl);
		}
	}
	
	public void saveMiniAvatar(Context context, String miniAvatarUrl, Bitmap bitmap){
		if(miniAvatarUrl == null || bitmap == null){
			return;
		}
		File file = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(context));
		if(file != null && file.exists() && file.isFile()){
			file.delete();
		}
		if(saveJPEGToSD(context, bitmap, file)){
			SaveLoginInfo.saveMiniAvatarUrl(context, miniAvatarUrl);
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 80. Returns true only if compress, flush, close and the
	 * scan broadcast all finish without an exception; null input returns false.
	 */
	public boolean saveJPEGToSD(Context context, Bitmap bitmap, File file) {
		boolean ok = false;
	    if (bitmap != null && file != null) {
	      try {
	        FileOutputStream os = new FileOutputStream(file);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.flush();
			os.close();
			refreshGallery(context, file);
			ok = true;
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    
	    return ok;
	}
	
	  /**
	   * The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to index the new file.
	   */
	  private void refreshGallery(Context context,File file) {
		    Uri fileUri = Uri.fromFile(file);
		    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
		    context.sendBroadcast(scanIntent);
	  }
	  
	/**
	 * A new fetch starts unless a live thread already serves the same school and username; areaId
	 * is not compared. The old thread keeps running, but its canceled flag stops it from touching
	 * the database.
	 */
	public  void getWebAppString(int areaId, int schoolId, String username, Context context) {
		if (getWebAppThread == null || !getWebAppThread.isAlive() || getWebAppThread.getSchoolId() != schoolId
				|| !getWebAppThread.getUsername().equals(username)) {
			if (getWebAppThread != null) {
				getWebAppThread.setCanceled(true);
			}
			getWebAppThread = new GetWebAppThread(areaId, schoolId, username, context);
			getWebAppThread.start();
		}
	}
	
	class GetWebAppThread extends Thread {
		private int areaId;
		private int schoolId;
		private String username;
		private boolean canceled;
        private Context mContext;

		public GetWebAppThread(int areaId, int schoolId, String username, Context context) {
			this.areaId = areaId;
			this.schoolId = schoolId;
			this.username = username;
			mContext = context;
		}


		/**
		 * The version name comes from the package info unless ProductConfig.version is non-empty.
		 * The URL template depends on whether ProductConfig.clientType is set, and both templates
		 * end with the screen densityDpi.
		 */
		public void run() {
        String version = "";
        try {
              version = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
        }
        
        if (!StringUtil.isEmpty(ProductConfig.version)) {
              version = ProductConfig.version;
        }
        String parsedU = username;
		// If UTF-8 encoding fails, the raw username is used.
		try {
			parsedU = URLEncoder.encode(username,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String webAppUrl;
		if (StringUtil.isEmpty(ProductConfig.clientType)) {
			webAppUrl = String.format(WebInterfaces.GET_BOUND_APPS, ProductConfig.productId, areaId, schoolId,
					parsedU, version, DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
		} else {
			webAppUrl = String.format(WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION, ProductConfig.productId,  areaId, schoolId, parsedU,
					 version, ProductConfig.clientType, DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
		}
			String webAppString = NetUtil.getString(webAppUrl);
			
			List<WebAppInfo> webApps = new ArrayList<WebAppInfo>();
			List<AccountInfo> accounts = new ArrayList<AccountInfo>();
			int result = JsonParser.getWebAppsAndAccounts(webAppString, webApps, accounts);
			// The parser fills both lists; only result 1 leads to the local merge.
			if (result == 1) {
				// 检测最新的网页应用结果，和本地保存的是否一致
				if (!canceled && checkWebAppsChanged(schoolId, username, webApps, mContext)) {
					handler.obtainMessage(LoginHandler.WEB_APP_OK).sendToTarget();
				}
			}
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public int getSchoolId() {
			return schoolId;
		}

		public String getUsername() {
			return username;
		}

	}
	
	/**
	 * 检查网页应用是否有更新
	 * 
	 * @param webApps
	 *            从服务器获取的
	 */
	private synchronized boolean checkWebAppsChanged(int schoolId, String username, List<WebAppInfo> webApps, Context mContext) {
		// Loads local collections of types 0 and 10 for this school, using the guest query when
		// username is "guest". Each one is matched to a server app by site id. Matches that differ
		// are updated in place, and unmatched local rows may be deleted. Server apps left over are
		// inserted. The method mutates and finally clears the caller's webApps list. It is
		// synchronized on the helper, so merges from two fetch threads run one at a time.
		boolean changed = false;
		List<RssCollectionsInfo> collectionsInfos;
		SqliteCollectionsDao collectionsDao = SqliteCollectionsDao.getInstance(mContext);
		boolean isGuest = false;
		if(username.equals("guest")){
			isGuest = true;
			collectionsInfos = collectionsDao.getGuestCollectionsByType(new int[] {0, 10},
					schoolId);
		}else{
			collectionsInfos = collectionsDao.getByTypeAndOwner(new int[] {0, 10}, 
					schoolId, username);
		}

		
		for (int j = 0, count = collectionsInfos.size(); j < count; j++) {
			RssCollectionsInfo rssCollectionsInfo = collectionsInfos.get(j);
			boolean find = false;
			for (int i = 0; i < webApps.size(); i++) {
				WebAppInfo webappInfo = webApps.get(i);
				if (rssCollectionsInfo.getSiteId().equals(webappInfo.getId())) {
					find = true;
					// 本地数据类与从服务器获得的数据类不相同，则更新本地数据
					if (!webappInfo.equals(ClassBridge.RssCollectionsInfo2WebAppInfoForPhone(rssCollectionsInfo, mContext))) {
						RssCollectionsInfo newInfo = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(webappInfo);
						newInfo.setOrder(rssCollectionsInfo.getOrder());/*设置同样的排序号*/
						newInfo.setSchoolId(schoolId);
						newInfo.setOwner(username);
						collectionsDao.update(rssCollectionsInfo, newInfo);
						changed = true;
					}
					// Removing the match keeps it out of the insert loop below and stops another
					// local row from matching it again.
					webApps.remove(i--);
					break;
				}
			}
			
			if (!find) {
				// For guests, only local rows with focus 1 are considered. A row with a pending
				// history entry (type 1, uploadState 0) is kept, but changed is still set.
				if(!isGuest || (rssCollectionsInfo.getFocus() == 1)){
				if (!checkInActionHistory(mContext, rssCollectionsInfo.getSiteId(), null, username,
						1, 0)) {
					// 服务器没有，则删除本地的
					collectionsDao.delete(rssCollectionsInfo.getSiteId(), schoolId, username);
				}
				changed = true;
			}
			}
		}

		// Worked numbers: with 3 leftover apps, order starts at -3, so focused apps get -3, -2, -1
		// in list order. Unfocused apps keep whatever order the converter gave them.
		int order = -webApps.size();
		if (webApps.size() > 0) {
			changed = true;
			for (WebAppInfo webApp : webApps) {
				// Apps with a history entry of type 2 and uploadState 0 are skipped rather than
				// inserted.
				if (!checkInActionHistory(mContext, webApp.getId(), null, username, 2, 0)) {
					// 服务器保存了，但本地没有的
					RssCollectionsInfo collectionsInfo = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(webApp);
					collectionsInfo.setOwner(username);
					collectionsInfo.setSchoolId(schoolId);
					if (webApp.getFocus() == 1) {
						collectionsInfo.setOrder(order++);
					}
					collectionsDao.insert(collectionsInfo);
				}

			}
			webApps.clear();
		}
		return changed;
	}
	    /**
	     * Asks the action-history DAO, through the application context, whether a record with
	     * exactly these fields exists.
	     */
	    private boolean checkInActionHistory(Context context, String siteId, String bookId, String owner, int actionType,
                int uploadState) {
		SqliteRssActionHistoryDao rssAcitonHistoryDao = SqliteRssActionHistoryDao
				.getInstance(context.getApplicationContext());
		return rssAcitonHistoryDao.exist(siteId, bookId, owner, actionType, uploadState);
	}
	    
	/**补全信息弹出框
	 * @param resultInfo
	 * @param mContext
	 */
	public void showInfocompleteDialog(final LoginResultInfo resultInfo, final Context mContext) {
		// The callback tells its callers apart by argument count. One value (the phone) comes from
		// the send-code button and triggers sendCheckCode. Three values come from submit and start
		// a StartInfoComplete thread. Dismissal is reported through onDismiss.
		dlg = createCompleteUserInfoDialog(mContext, resultInfo, new DialogFactory.DialogCallBack() {
			@Override
			public void execute(Object... objs) {
				if(objs.length == 1){
					String phoneNum = (String)objs[0];
					sendCheckCode(mContext, phoneNum);
				}else{
					String phoneNum = (String)objs[0];
					String email = (String)objs[1];
					String checkCode = (String)objs[2];
					// 完善账号信息并登录
					new Thread(new StartInfoComplete(resultInfo.getAccountId(), phoneNum, email,checkCode, mContext)).start();
				}
			}
		});
		dlg.setOnDismissListener(this);
		dlg.show();
	}
	
	/**
	 * Runs on the StartInfoComplete worker thread. On success it saves the submitted phone and
	 * email, sets LOGIN_ONLINE, clears name and department, marks every field editable and starts
	 * a fresh LoginThread without checking for a running one. On failure, code "error" maps to a
	 * fixed text and any other code is shown as is.
	 */
	private void handleCompleteResultInfo(int accountId, LoginResultInfo completeinfo, Context mContext){
		if(completeinfo.getResult() == 1){
			// 完善信息成功，保存信息后重新登录
			SaveLoginInfo.saveUserInfo(mContext, username, password,
					areaId, schoolId, completeinfo.getPhoneNumber(), completeinfo.getEmail());
			SaveLoginInfo.saveMode(mContext, SaveLoginInfo.LOGIN_ONLINE);
			SaveLoginInfo.saveDepartment(mContext, "");
			SaveLoginInfo.saveName(mContext, "");
			SaveLoginInfo.saveDepartmentEditable(mContext, true);
			SaveLoginInfo.saveEmailEditable(mContext, true);
			SaveLoginInfo.saveNameEditable(mContext, true);
			SaveLoginInfo.savePhoneEditable(mContext, true);
			loginThread = new LoginThread(mContext);
			loginThread.start();
		}else{
			String msg = "";
			if(completeinfo.getErrorCode().equals("error")){
				msg = "完善信息出错了，请您重试";
			}else{
				msg = completeinfo.getErrorCode();
			}
			MsgWithContext cmsg = new MsgWithContext(msg, mContext);
			handler.obtainMessage(LoginHandler.COMPLETE_ERROR, cmsg).sendToTarget();
		}
	}
	
	private Dialog createCompleteUserInfoDialog(final Context mContext, final LoginResultInfo resultInfo,
			final DialogFactory.DialogCallBack callBack) {
		final CustomerDialog dlg = new CustomerDialog(mContext);
		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.info_complete, null);
		final EditText etPhone = (EditText) view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
		final EditText etCheckCode = (EditText) view.findViewById(R.id.info_checkcode);
		// Stored in fields so the handler's countdown can swap the button and the label.
		btnSendCheckCode  = (Button)view.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode = (TextView)view.findViewById(R.id.tvSendedText);
		// A phone number from the server greater than 0 is pre-filled and locked; otherwise the
		// user types one.
		if(resultInfo.getPhoneNumber() > 0){
			//有参数值才显示到输入框
			etPhone.setText(resultInfo.getPhoneNumber()+"");
			etPhone.setEnabled(false);
			etPhone.setFocusable(false);//设为不可编辑
		}else{
			etPhone.setEnabled(true);
		}
		
		dlg.addContentView(view);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setPositiveButton(R.string.submit, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					String phone = etPhone.getText().toString();
					String email = etMail.getText().toString();
					String checkCode = etCheckCode.getText().toString();
						// Checks run in order (phone, email, non-empty code), and the first
						// failure shows a toast. Only when all pass is the callback given three
						// values and the dialog dismissed.
						if (!RegexUtils.checkPhone(phone)) {
							ToastManager.showTextToast(mContext, R.string.phone_illegal);
						} else if (!RegexUtils.checkEmail(email)) {
							ToastManager.showTextToast(mContext, R.string.email_illegal);
						} else if(TextUtils.isEmpty(checkCode)){
							ToastManager.showTextToast(mContext, R.string.please_input_checkcode);
						} else {
							// 完善账号信息并登录
							callBack.execute(phone, email, checkCode);
							dlg.dismiss();
						}
				}
			}).setNegativeButton(R.string.cancel, null);

		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				// The send button checks only the phone and passes a single value, which the
				// callback treats as a code request.
				if (!RegexUtils.checkPhone(phone)) {
					ToastManager.showTextToast(mContext, R.string.phone_illegal);
				} else {
					callBack.execute(phone);
				}
			}
		});
		
		dlg.show();
		return dlg;
	}
	
	/**发送手机验证码
	 * @param context
	 * @param phone
	 */
	private void sendCheckCode(final Context context, final String phone){
		if(TextUtils.isEmpty(phone)){
			ToastManager.showTextToast(context, R.string.phone_cannot_empty);
		}
		// The request runs through RunInBackgroundTask. Once the call returns, whatever it
		// returned, a 60-second countdown is posted with its first tick one second later.
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			
			@Override
			public void run() {
				NetUtil.getString(String.format(WebInterfaces.SEND_CHECK_CODE, phone), true);
				int countdown = 60 ;
				Message msg = handler.obtainMessage(LoginHandler.SEND_CHECK_CODE,countdown, 0);
				msg.obj = context.getString(R.string.check_code_sended);
				handler.sendMessageDelayed(msg, 1000);
			}
		});
		task.execute();
	}
	
	private void showCompleteErrorDlg(Context context, String msg) {
		// "Yes" simply closes this dialog, while "retry" shows the completion dialog held in dlg
		// again.
		new CustomerDialog(context).setMessage(msg).setPositiveButton(R.string.yes, null).setNegativeButton(R.string.retry,
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlg.show();
					}
				}).show();
	}
		
	
	/**
	 * Sends the check code, school id, stored username and password, and the submitted phone and
	 * email, each URL-encoded except the school id. It then hands the parsed result to
	 * handleCompleteResultInfo.
	 */
	public  class StartInfoComplete  implements Runnable{
		private String phoneNum;
		private String email;
		private String checkCode;
		private int accountId;
		private Context mContext;
		
		public StartInfoComplete(int accountId, String phoneNum, String email, String checkCode, Context context){
			this.phoneNum = phoneNum;
			this.email = email;
			this.checkCode = checkCode;
			this.accountId = accountId;
			this.mContext = context;
		}

		@Override
		public void run() {
			//完善后直接调用登录 接口
			LoginResultInfo completeInfo =  JsonParser.getCompleteResultInfo(String.format(WebInterfaces.COMPLETE_PHONE_EMAIL,
					NetUtil.encodeParamter(checkCode),schoolId,NetUtil.encodeParamter(username),NetUtil.encodeParamter(password),
					NetUtil.encodeParamter(phoneNum),
					NetUtil.encodeParamter(email)));
			// The submitted phone and email overwrite the values in the server result, so the
			// saved profile holds what the user entered; an empty phone becomes 0.
			completeInfo.setPhoneNumber(StringUtil.isEmpty(phoneNum) ? 0 : Long.parseLong(phoneNum));
			completeInfo.setEmail(email);
			handleCompleteResultInfo(accountId, completeInfo, mContext);
		}
	}

	/**
	 * Called for every dismissal of the completion dialog, including the one after a valid submit,
	 * and passes 0 to the listeners.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	     stateListenerManager.onCompeleteInfoDialogDismiss(0); 
	}
}
