/*
 * Login screen that sends a typed username and password to the shared LoginHelper. The school and
 * area it sends come from saved ids, or from intent extras if the saved id finds no row. On create
 * it binds views, sets up the password field, adds a right-fling back gesture, and may log in at
 * once from intent extras. The first login() call registers a single LoginStateListener. Its
 * callbacks toggle the progress view, finish with RESULT_OK on success, or reset saved state to
 * guest and show a retry dialog on error; onDestroy removes the listener.
 */
package com.belvoro.zhangshangyutu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;

public class YuTuLoginActivity extends DefaultActivity implements View.OnClickListener{
	
	private ImageView ivImg;
	
	private EditText etUsername;
	private EditText etPassword;
	
	private TextView tvLogin;
	private View llBack;
	private View pbLoginWait;
	
	protected GestureDetector gestureDetector;
	
	/**
	 * Checked by login() to refuse a second attempt with a toast; loginFinish, loginError and the
	 * info-dialog dismissal clear it.
	 */
	private boolean isTryLogin;
	
	/**
	 * Null until the first login() call, which fetches the shared instance and registers
	 * loginStateListener once.
	 */
	private LoginHelper lgHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yutulogin_activity);
		// injectView must run before initViews and outsideLogin, which read the view fields it
		// assigns.
		injectView();
		initViews();
		setGestrueListener();
		outsideLogin();
	}

	@Override
	protected void onDestroy() {
		// lgHelper exists only if login() ran; unregistering stops the shared helper from calling
		// back into a destroyed activity.
		if (lgHelper != null) {
			lgHelper.removeLoginStateListener(loginStateListener);
		}
		super.onDestroy();
	}

	/**
	 * Auto-login from intent extras needs a non-empty username and password. If unitid is present,
	 * it must parse as an int and match a stored school, whose area id is saved along with the
	 * school id. Example: unitid "12" for a school in area 3 saves school 12 and area 3, then logs
	 * in; a unitid that fails to parse skips login. Without unitid, login uses whatever ids were
	 * saved earlier.
	 */
	private void outsideLogin() {
		Intent intent = getIntent();
		String unitId = intent.getStringExtra("unitid");
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		boolean canLogin = true;
		if (!TextUtils.isEmpty(username)) {
			etUsername.setText(username);
		} else {
			canLogin = false;
		}
		if (!TextUtils.isEmpty(password)) {
			etPassword.setText(password);
		} else {
			canLogin = false;
		}
		if (!TextUtils.isEmpty(unitId)) {
			int schoolId;
			try {
				schoolId = Integer.parseInt(unitId);
			} catch (NumberFormatException e) {
				schoolId = 0;
				canLogin = false;
			}
			// Ids are saved only when both credentials were supplied, so an incomplete intent
			// leaves saved settings unchanged.
			if (canLogin) {
				SaveLoginInfo.saveSchoolId(getApplicationContext(), schoolId);
				
				SqliteSchoolsDao schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
				SchoolInfo schoolInfo = schoolsDao.get(schoolId);
				if (schoolInfo != null) {
					int areaId = schoolInfo.getAreaId();
					SaveLoginInfo.saveAreaId(getApplicationContext(), areaId);
				} else {
					canLogin = false;
				}
			}
		}
		if (canLogin) {
			login();
		}
	}

	private void initViews() {
		etUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Masks the password; IME_ACTION_DONE on this field triggers login below.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
					hideSoftInputMethod(v);
					return true;
				}
				// Returning false leaves other editor actions to default handling.
				return false;
			}
		});
	}

	private void injectView() {
		SchoolInfo schoolInfo = getSchoolInfo();
		if (schoolInfo != null) {
			schoolInfo.getName();
		} else {
			getString(R.string.app_title);
		}

		ivImg = (ImageView) findViewById(R.id.ivImg);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		llBack = findViewById(R.id.llBack);
		tvLogin = (TextView) findViewById(R.id.tvLogin);
		pbLoginWait = findViewById(R.id.pbLoginWait);
		
		((TextView) findViewById(R.id.tvLoading)).setText(R.string.logining);
		
		llBack.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
	}

	protected void setGestrueListener() {

		// A fling to the right behaves like the system back key.
		gestureDetector = new GestureDetector(this, new MyGestureListener(
				YuTuLoginActivity.this) {
			public void onFling2RightDetected() {
				YuTuLoginActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// llBack opens SelectLibActivity instead of simply popping, unlike the back key.
		if (id == R.id.llBack) {
			onBackBtnPressed();
		} else if (id == R.id.tvLogin) {
			login();
			hideSoftInputMethod(v);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		setResult(RESULT_CANCELED);
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SelectLibActivity instance;
	 * this screen then finishes itself.
	 */
	public void onBackBtnPressed() {
		Intent intent = new Intent();
		intent.setClass(this, SelectLibActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		setResult(RESULT_CANCELED);
	}

	protected void login() {
		if (isTryLogin) {
			ToastManager.showTextToast(this, R.string.message_logging);// 正在尝试登录
			return;
		}
		// Only an empty username is rejected below; an empty password is still sent.
		String customUserName = etUsername.getText().toString();
		String customUserPw = etPassword.getText().toString();
		SchoolInfo schoolInfo = getSchoolInfo();
		AreaInfo areaInfo = getAreaInfo();
		// The null check makes listener registration happen once per activity.
		if (lgHelper == null) {
			lgHelper = LoginHelper.getInstance();
			lgHelper.addLoginStateListener(loginStateListener);
		}
		if (!customUserName.equals("")) {
			lgHelper.startLogin(customUserName, customUserPw, schoolInfo, areaInfo, this);// schoolInfo可能为null，需要在loginhelper中加以判断
		} else {
			ToastManager.showTextToast(this, R.string.name_cannot_empty);// 姓名不能为空
			return;
		}
	}
	
	/**
	 * loginStart, loginFinish and loginError check isFinishing before touching views, so a closing
	 * activity is not updated.
	 */
	private final LoginStateListener loginStateListener = new LoginStateListener() {
		
		@Override
		public void updateUI(int accountId) {
		}
		
		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
			if(isTryLogin) {
				isTryLogin = false;
			}
		}
		
		@Override
		public void loginStart(int accountId) {
			if (!isFinishing()) {
				pbLoginWait.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void loginFinish(int accountId) {
			isTryLogin = false;
			if(!YuTuLoginActivity.this.isFinishing()) {
				pbLoginWait.setVisibility(View.GONE);
				
				YuTuLoginActivity.this.onLoginFinish();
			}
			// These follow-up steps run even when the activity is finishing. They pass the saved
			// area, school and username to getWebAppString, then register with push.
			int areaId = SaveLoginInfo.getAreaId(YuTuLoginActivity.this) ;
			int schoolId = SaveLoginInfo.getSchoolId(YuTuLoginActivity.this) ;
			String username = SaveLoginInfo.getUsername(YuTuLoginActivity.this) ;
			lgHelper.getWebAppString(areaId, schoolId, username, YuTuLoginActivity.this) ;
			
			PushProxy.getInstance().addClient(getApplicationContext());
		}
		
		@Override
		public void loginError(int accountId, String msg) {
			isTryLogin = false;
			if(!YuTuLoginActivity.this.isFinishing()) {
				pbLoginWait.setVisibility(View.GONE);
				
				// On failure the saved mode becomes UNLOGIN and user info is overwritten with a
				// guest entry and id -1.
				SaveLoginInfo.saveMode(YuTuLoginActivity.this, SaveLoginInfo.UNLOGIN);
				SaveLoginInfo.saveUserInfo(YuTuLoginActivity.this, "guest", "", -1L, "");
				
				YuTuLoginActivity.this.showErrorDlg(msg);// 在登录错误时有传递错误信息
			}
		}
	};
	
	protected AreaInfo getAreaInfo() {
		AreaInfo areaInfo = null;
		// The saved area id is tried first; the intent's areaInfo extra is only a fallback, and
		// the result may still be null.
		areaInfo = SqliteAreaDao.getInstance(this).get(SaveLoginInfo.getAreaId(this));
		if (areaInfo == null) {
			areaInfo = getIntent().getParcelableExtra("areaInfo");
		}
		return areaInfo;
	}

	protected SchoolInfo getSchoolInfo() {
		SchoolInfo schoolInfo = null;
		// Same lookup order as getAreaInfo: saved school id first, then the schoolInfo extra; null
		// is possible and is passed to startLogin as is.
		schoolInfo = SqliteSchoolsDao.getInstance(this).get(SaveLoginInfo.getSchoolId(this));
		if (schoolInfo == null) {
			schoolInfo = getIntent().getParcelableExtra("schoolInfo");
		}
		return schoolInfo;
	}
	
	protected void onLoginFinish() {
		setResult(RESULT_OK);
		finishWithAnim();
	}
	
	protected void finishWithAnim() {
		// Fades out instead of using the default exit animation.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		finish();
	}
	
	protected void hideSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	private void showErrorDlg(String msg) {
		new CustomerDialog(this)
		.setMessage(msg)
		.setPositiveButton(R.string.yes, null)
		.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				lgHelper.startLogin(etUsername.getText().toString(), etPassword.getText().toString(), getSchoolInfo(), getAreaInfo(), YuTuLoginActivity.this);
			}
		}).show();
	}
}
