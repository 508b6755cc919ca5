/*
 * Shows a login screen for the school picked earlier and submits the entered credentials through
 * the shared LoginHelper. The school's login way picks the layout: account and password, or a
 * dynamic password sent to a phone or email. School and area are looked up by the ids stored in
 * SaveLoginInfo, falling back to Parcelable extras of the launching intent. The listener is
 * registered on the first login attempt and removed in onDestroy. On success it sets RESULT_OK and
 * finishes; on failure it resets the saved user to guest and shows a dialog. Intent extras can
 * prefill the form and start a login at once.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RandomPasswordManager;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;

public class LoginActivity extends DefaultActivity implements View.OnClickListener {

	protected Button btnBack;

	private EditText etUsername;

	private EditText etPassword;

	private TextView tvLoginNote;

	private View pbWait;
	
	private Button btnRandomPassword;

	// 手势识别器
	protected GestureDetector gestureDetector;

	/**
	 * Guards against overlapping attempts: while true, login() only shows a toast, and each
	 * listener callback that ends an attempt clears it.
	 */
	private boolean isTryLogin;

	protected TextView tvPasswordNote;

	/**
	 * Stays null until the first call to login(), which is why onDestroy checks it before removing
	 * the listener.
	 */
	private LoginHelper lgHelper;
	// 登陆方式
	private int loginWay;

	private LoginStateListener loginStateListener = new LoginStateListener() {

		@Override
		public void loginStart(int accountId) {
			// Views are touched only while the activity is not finishing, so a late callback does
			// not update a screen that is closing.
			if (!isFinishing()) {
				pbWait.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void loginFinish(int accountId) {
			isTryLogin = false;
			if (!isFinishing()) {
				pbWait.setVisibility(View.GONE);
				onLoginFinish();
			}

			// These steps run even when the activity is finishing, so webapp data and push
			// registration still happen after the screen closes.
			int areaid = SaveLoginInfo.getAreaId(LoginActivity.this);
			int schoolid = SaveLoginInfo.getSchoolId(LoginActivity.this);
			String puid = SaveLoginInfo.getUsername(LoginActivity.this);
			// 获取webapp数据
			lgHelper.getWebAppString(areaid, schoolid, puid,
					LoginActivity.this);
			PushProxy.getInstance().addClient(getApplicationContext());
		}

		@Override
		public void loginError(int accountId, String msg) {
			isTryLogin = false;
			if (!isFinishing()) {
				pbWait.setVisibility(View.GONE);
				// Resets the stored state to an unlogged guest with school id -1, so a failed
				// attempt leaves no partial login behind.
				SaveLoginInfo.saveMode(LoginActivity.this,
						SaveLoginInfo.UNLOGIN);
				SaveLoginInfo.saveUserInfo(LoginActivity.this, "guest", "", -1,"");
				showErrorDlg(msg);
			}
		}

		@Override
		public void updateUI(int accountId) {

		}

		@Override
		public void onCompeleteInfoDialogDismiss(int accountId) {
			// Closing the complete-info dialog ends the attempt, so the next login() call is
			// accepted again.
			if (isTryLogin) {
				isTryLogin = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int schooId = SaveLoginInfo.getSchoolId(this);
		SqliteSchoolsDao dao = SqliteSchoolsDao.getInstance(this);
		SchoolInfo info = getSchoolInfo();
		// If the school has no record in the database and no intent extra, loginWay is 0 and the
		// account/password layout is used.
		loginWay = info != null ? info.getLoginWay() : 0;//登陆方式   0账户密码   1动态密码
		if (loginWay == 1) {
			// Only the dynamic layout has btnGetPassword, so btnRandomPassword stays null in the
			// other layout.
			setContentView(R.layout.logindunamicpassword);
			injectView();
			btnRandomPassword = (Button) findViewById(R.id.btnGetPassword);
			btnRandomPassword.setOnClickListener(this);
			
		} else {
			setContentView(R.layout.login);
			injectView();
			
		}
		

		// injectView must run first, because initViews and outsideLogin use the fields it assigns.
		initViews();

		setGestrueListener();

		setDialogActivitySize();

		outsideLogin();

	}

	@Override
	protected void onDestroy() {
		// The helper comes from getInstance and is shared, so the listener is removed to stop
		// callbacks into this destroyed activity.
		if (lgHelper != null) {
			lgHelper.removeLoginStateListener(loginStateListener);
		}
		super.onDestroy();
	}

	/**
	 * Empty hook that subclasses can override to resize the window.
	 */
	protected void setDialogActivitySize() {

	}

	protected void setContentView() {
		setContentView(R.layout.login);
	}

	protected void setGestrueListener() {
		// A fling to the right behaves like the back key.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {
				LoginActivity.this.onBackPressed();
			}

		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to the detector first, but the result is ignored, so normal touch
		// handling still goes through super.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Binds the views that both layouts share. The title shows the school name, or the app title
	 * when no school is found, and the Done button is hidden.
	 */
	protected void injectView() {
		SchoolInfo info = getSchoolInfo();

		tvLoginNote = (TextView) findViewById(R.id.tvLoginNote);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.login);
		tvTitle = (TextView) findViewById(R.id.tvSchoolName);
		tvTitle.setText(info != null ? info.getName() : getString(R.string.app_title));
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		View button = findViewById(R.id.btnDone);
		button.setVisibility(View.GONE);

		etUsername = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		

		button = findViewById(R.id.btnLogin);
		button.setOnClickListener(this);

		button = findViewById(R.id.btnCacel);
		button.setOnClickListener(this);

		pbWait = findViewById(R.id.pbLoginWait);
		tvPasswordNote = (TextView) findViewById(R.id.tvPasswordNote);
		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.logining);
	}

	/**
	 * 设置控件的视图
	 */
	protected void initViews() {
		SchoolInfo info = getSchoolInfo();
		// The school's own hints are used if any of its three notes is set. For example, with only
		// a username note set, the account hint is replaced, the password keeps its layout hint,
		// and the note line is hidden. With no notes, the default library texts are used.
		if (info != null
				&& (!StringUtil.isEmpty(info.getUsernameNote())
						|| !StringUtil.isEmpty(info.getPasswordNote()) || !StringUtil
							.isEmpty(info.getLoginNote()))) {
			if (!StringUtil.isEmpty(info.getUsernameNote())) {
				etUsername.setHint(info.getUsernameNote());
			}
			if (!StringUtil.isEmpty(info.getPasswordNote())) {
				etPassword.setHint(info.getPasswordNote());
			}
			if (!StringUtil.isEmpty(info.getLoginNote())) {
				tvLoginNote.setText(info.getLoginNote());
			} else {
				tvLoginNote.setVisibility(View.GONE);
			}
		} else {
			etUsername.setHint(R.string.account_lend);
			etPassword.setHint(R.string.passwd_lend);
			tvLoginNote.setText(R.string.use_library_id_and_pw_to_login);
		}
		etUsername.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// TYPE_TEXT_VARIATION_PASSWORD combined with TYPE_CLASS_TEXT masks the typed characters.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the Done action after submitting; any other
						// action falls through to default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							login();
							hideSoftInputMethod(v);
							return true;
						}
						return false;
					}
				});
	}

	/**
	 * Auto-login from intent extras runs only if both username and password are non-empty and,
	 * when unitid is given, that school exists in the database. For example, unitid "12" with a
	 * stored school saves school 12 and its area id, then logs in. unitid must parse as an
	 * integer, or parseInt throws NumberFormatException. The school id is saved even when the
	 * school is not found.
	 */
	private void outsideLogin() {
		Intent intent = getIntent();
		String unitid = intent.getStringExtra("unitid");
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
		if (!TextUtils.isEmpty(unitid)) {
			int intUnitId = Integer.parseInt(unitid);
			SaveLoginInfo.saveSchoolId(getApplicationContext(), intUnitId);
			SqliteSchoolsDao schoolsdao =
				SqliteSchoolsDao.getInstance(getApplicationContext());
			SchoolInfo schoolInfo = schoolsdao.get(intUnitId);
			if (schoolInfo != null) {
				int areaId = schoolInfo.getAreaId();
				SaveLoginInfo.saveAreaId(getApplicationContext(), areaId);
			} else {
				canLogin = false;
			}
		}
		if (canLogin) {
			login();
		}
	}

	/**
	 * An empty username only shows a toast; an empty password is still passed to startLogin.
	 */
	protected void login() {
		if (isTryLogin) {
			ToastManager.showTextToast(this, R.string.message_logging);
		} else {
			String customUserName = etUsername.getText().toString();
			String customUserPw = etPassword.getText().toString();
			SchoolInfo schoolInfo = getSchoolInfo();
			AreaInfo areaInfo = getAreaInfo();
			if (lgHelper == null) {
				lgHelper = LoginHelper.getInstance();
				lgHelper.addLoginStateListener(loginStateListener);
			}
			if (!customUserName.equals("")) {
				lgHelper.startLogin(customUserName, customUserPw, schoolInfo, areaInfo, LoginActivity.this);
			}else{
				ToastManager.showTextToast(this, R.string.name_cannot_empty);
			}
		}
	}

	/**
	 * Tries the database first using the saved area id, then the "areaInfo" intent extra; returns
	 * null when neither is present.
	 */
	protected AreaInfo getAreaInfo() {
		int areaId = SaveLoginInfo.getAreaId(this);
		SqliteAreaDao dao = SqliteAreaDao.getInstance(this);
		AreaInfo areaInfo = dao.get(areaId);
		return areaInfo == null ? getIntent().<AreaInfo>getParcelableExtra(
				"areaInfo") : areaInfo;
	}

	/**
	 * Same lookup order as getAreaInfo, using the saved school id and the "schoolInfo" extra.
	 */
	protected SchoolInfo getSchoolInfo() {
		int schoolId = SaveLoginInfo.getSchoolId(this);
		SqliteSchoolsDao dao = SqliteSchoolsDao.getInstance(this);
		SchoolInfo schoolInfo = dao.get(schoolId);
		return schoolInfo == null ? getIntent().<SchoolInfo>getParcelableExtra(
				"schoolInfo") : schoolInfo;
	}

	/**
	 * The yes button only closes the dialog. Retry calls startLogin directly with the current
	 * field values, without going through login().
	 */
	private void showErrorDlg(String msg) {
		new CustomerDialog(LoginActivity.this).setMessage(msg)
				.setPositiveButton(R.string.yes, null)
				.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						lgHelper.startLogin(
								etUsername.getText().toString(),
								etPassword.getText().toString(),
								getSchoolInfo(), getAreaInfo(),
								LoginActivity.this);
					}
				}).show();
	}

	/**
	 * overridePendingTransition is called before finish() to set the fade transition used for
	 * closing.
	 */
	protected void finishWithAnim() {
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out); // 动画
		finish();
	}

	protected void hideSoftInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Login and cancel also hide the keyboard, using the clicked view's window token.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLogin) {
			login();
			hideSoftInputMethod(v);
		} else if (id == R.id.btnCacel) {
			onBackPressed();
			hideSoftInputMethod(v);
		} else if (id == R.id.btnBack) {
			onBackBtnPressed();
		} else if (id == R.id.btnGetPassword) {
			getRandomPassword();
		}
	}
	
	
	/**
	 * 获取动态密码
	 */
	private void getRandomPassword() {
		String username = etUsername.getText().toString();	// 用户名（手机号或者邮箱）
		String areaid = String.valueOf(getAreaInfo().getId());
		String schoolid = String.valueOf(getSchoolInfo().getId());
		int productId = ProductConfig.productId;
		if(TextUtils.isEmpty(username)) {
			ToastManager.showTextToast(this, R.string.username_cannot_empty);
		} else {
			if(RegexUtils.checkEmail(username) || RegexUtils.checkPhone(username)) {
				RandomPasswordManager checkCodeManager = new RandomPasswordManager(this);
				checkCodeManager.setRandomPasswordBtn(btnRandomPassword);
				checkCodeManager.sendRequestAsync(WebInterfaces.getRandomPasswordUrl(username, areaid, schoolid, String.valueOf(productId)));
			} else {
				ToastManager.showTextToast(this, R.string.username_neither_phone_nor_email);
			}
		}
	}

	/**
	 * Both exit animation and result depend on the launch: the slide-right pair is used when the
	 * screen was opened from the school selection, otherwise slide-out-bottom. The result is
	 * RESULT_CANCELED in both cases.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getIntent().getBooleanExtra("isFromSelectSchoolActivity", false)) {
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		} else {
			overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
		}
		setResult(RESULT_CANCELED);
	}

	/**
	 * When the screen was not opened from the school selection, SchoolDistrictActivity is started
	 * with FLAG_ACTIVITY_CLEAR_TOP before this activity finishes.
	 */
	public void onBackBtnPressed() {
		if (!getIntent().getBooleanExtra("isFromSelectSchoolActivity", false)) {
			Intent intent = new Intent();
			intent.setClass(this, SchoolDistrictActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		setResult(RESULT_CANCELED);
	}

	/**
	 * Called from loginFinish only while the activity is not finishing; it reports RESULT_OK and
	 * closes with the fade animation.
	 */
	protected void onLoginFinish() {
		setResult(RESULT_OK);
		finishWithAnim();
	}

}
