/*
 * Runs the main screen, which swaps one fragment container among a home, bookshelf and
 * personal-centre fragment under a four-button bottom bar. The scan tab opens a barcode capture
 * activity. Its result comes back through onActivityResult, which offers it to MainHandler first.
 * Otherwise the scanned text goes to a loading screen, a browser, a login-gated ISBN page, or a
 * manual ISBN entry overlay. A bound login service supplies the binder for the login check, and
 * tempIntent holds the ISBN page intent across a login round trip. Exiting takes two back presses
 * within two seconds.
 */
package com.belvoro.zhangshangyutu;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.message.push.PushMessageListener;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MainHandler;
import com.gartetor.ui.UpdateVersionHandler;
import com.gartetor.util.L;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity2;

import java.util.Timer;
import java.util.TimerTask;

public class YuTuMainActivity extends DefaultFragmentActivity implements View.OnClickListener {
	
	/**
	 * Back presses counted since the last reset; the timer task or the exit branch sets it back to
	 * 0.
	 */
	private int mCloseCount;
	/**
	 * Holds the pending reset task; it is replaced rather than reused because a cancelled Timer
	 * rejects new tasks.
	 */
	private Timer mTimer;
	private BaseRoboApplication app;
	/**
	 * Stays null until onServiceConnected runs; while null, startISBNLoading opens no ISBN page.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	private Context context;

	private RadioButton rbMain;
	private RadioButton rbShelf;
	private RadioButton rbScan;
	private RadioButton rbPersonCenter;
	
	private MainHandler mShareHandler;

	private UpdateVersionHandler updateVersionHandler;
	private boolean isPaused;
	
	/**
	 * Id of the tab whose content is shown; the scan tab never stores itself here, so the previous
	 * tab stays highlighted after scanning.
	 */
	private int checkID;
	
	/**
	 * The same injected instance is put back into the container on every switch to the bookshelf.
	 */
	@Inject
	BookShelfFragment bookshelfFragment;
	protected YuTuMainFragment mHomeFragment;
	private FragmentManager fm;
	
	private View viewManualInputISBN;
	private EditText etIsbn;
	private Button btnCancel;
	private Button btnSearch;
	private TextView tvTop;
	private TextView tvBottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yutu_main_activity);
		context = this;
		initView();
		mTimer = new Timer();
		app = (BaseRoboApplication) getApplication();
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
		getIntentData();
		PushProxy.getInstance().initPushService(getApplicationContext(), new PushMessageListener());
		
		if (ApplicationConfig.isUpdateVersion && ApplicationConfig.isUpdateVersionInGartetor) {
			updateVersionHandler = new UpdateVersionHandler(this);
			updateVersionHandler.checkVersion();
		}
		
		fm = getSupportFragmentManager();
		
		// A "bookshelf" tag extra opens straight to the bookshelf; a missing or different tag
		// opens home.
		String tag = getIntent().getStringExtra("tag");
		if(!TextUtils.isEmpty(tag) && tag.equals("bookshelf")){
			fm.beginTransaction().replace(R.id.fl_main, bookshelfFragment, "bookshelf").commit();
		    checkID = R.id.rbShelf;
		}else{
			// Reuses a fragment already registered under "home" and creates a new one only when
			// none exists.
			Fragment fragment = fm.findFragmentByTag("home");
			if(fragment != null){
				fm.beginTransaction().replace(R.id.fl_main, fragment).commit();
			}else{
				mHomeFragment = getSubscriptionFragment();
				fm.beginTransaction().replace(R.id.fl_main, mHomeFragment, "home").commit();
			}
			checkID = R.id.rbMain;
		}
		
		// Resets every tab first so that setChecked leaves exactly one highlighted.
		clearBottomBar();
		setChecked(checkID);
	}
	
	private YuTuMainFragment getSubscriptionFragment(){
		return YuTuMainFragment.getInstance();
	}
	
	private void initView() {
		rbMain = (RadioButton) findViewById(R.id.rbMain);
		rbShelf = (RadioButton) findViewById(R.id.rbShelf);
		rbScan = (RadioButton) findViewById(R.id.rbScan);
		rbPersonCenter = (RadioButton) findViewById(R.id.rbPersonCenter);
		
		rbMain.setOnClickListener(this);
		rbShelf.setOnClickListener(this);
		rbScan.setOnClickListener(this);
		rbPersonCenter.setOnClickListener(this);
		
		viewManualInputISBN = findViewById(R.id.manualInputIsbn);
		etIsbn = (EditText)viewManualInputISBN.findViewById(R.id.etISBN);
		btnCancel = (Button)viewManualInputISBN.findViewById(R.id.btnCancel);
		btnSearch = (Button)viewManualInputISBN.findViewById(R.id.btnSearch);
		tvTop = (TextView)viewManualInputISBN.findViewById(R.id.tvTop);
		tvBottom = (TextView)viewManualInputISBN.findViewById(R.id.tvBottom);
		
		btnCancel.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tvTop.setOnClickListener(this);
		tvBottom.setOnClickListener(this);
		
		// Search, Done and Next actions, or an Enter key release, run the search; returning true
		// consumes every editor action, including unmatched ones.
		etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
            			|| actionId == EditorInfo.IME_ACTION_DONE
            			|| actionId == EditorInfo.IME_ACTION_NEXT
            			|| (event != null
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInputIsbn();
            	}
            	return true;
			}
			
		});
	}
	
	private void searchInputIsbn(){
		// Empty input only shows a toast; otherwise the overlay closes and CaptureISBNLoading
		// receives the text under "CaptureIsbn", the same key startISBNLoading reads.
		String isbn = etIsbn.getText().toString();
    	if(StringUtil.isEmpty(isbn)){
    		ToastManager.showTextToast(this, R.string.scan_please_input_isbn);
    	}else{
	    	setInputViewState(false);
	    	Intent intent = new Intent(this, CaptureISBNLoading.class);
	    	intent.putExtra("CaptureIsbn", isbn);
	    	startActivity(intent);
    	}
	}
	
	/**
	 * Both animations load on first use and are reused afterwards.
	 */
	private Animation visible = null;
	private Animation gone = null;
	
	/**
	 * true shows the overlay with a fade-in; false hides it with a fade-out and closes the soft
	 * keyboard if an input method is active.
	 */
	public void setInputViewState(boolean b){
		if(b){
			if (visible == null) {
				visible = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			}
			viewManualInputISBN.setVisibility(View.VISIBLE);
			viewManualInputISBN.startAnimation(visible);
		}else{
			if (gone == null) {
				gone = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
			}
			viewManualInputISBN.setVisibility(View.GONE);
			viewManualInputISBN.startAnimation(gone);
			
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
            }
		}
	}
	
	/**
	 * 获取之前的包含的数据
	 */
	protected void getIntentData() {
		mShareHandler = new MainHandler(this);
		mShareHandler.getIntentData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches below run only when MainHandler returns false for this result.
		if (!mShareHandler.onActivityResult(requestCode, resultCode,
				data)) {
			// A capture result with no data intent is ignored.
			if (requestCode == MainHandler.CAPTURE_REQUEST_CODE && data != null) {
				boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
				// Runs even in the manual-entry case; it does nothing when the "CaptureIsbn" extra
				// is absent.
				startISBNLoading(data);
				if(inputIsbn){
					setInputViewState(true);
					etIsbn.setText("");
					etIsbn.requestFocus();
					openKeyboard();
					StatWrapper.onScanBarcodeManual(this);
				}
			}else if(requestCode == MainHandler.LOGIN_REQUEST_CODE){
				// RESULT_OK replays the stored ISBN page; a cancel drops it; any other result code
				// leaves tempIntent in place.
				if(resultCode == RESULT_OK && tempIntent != null){
					startActivity(tempIntent);
				}else if(resultCode == RESULT_CANCELED){
					tempIntent = null;
				}
			}else if(requestCode == MainHandler.CAPTURE_LOADING_CODE && resultCode == 1){
				showDialog();
			}
		}
	}
	
	/**
	 * The negative button goes to the bookshelf and the positive button opens the scanner again.
	 */
	public void showDialog(){
		CustomerDialog dialog = new CustomerDialog(this); 
		dialog.setMessage(R.string.already_add_to_bookshelf)
		.setNegativeButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoBookShelf();
			}
		}).setPositiveButton(R.string.continue_to_scan, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoScan();
			}
		}).show();
	}
	
	/**
	 * Produces the same fragment and bottom bar state as tapping the bookshelf tab.
	 */
	protected void gotoBookShelf(){
		fm.beginTransaction().replace(R.id.fl_main, bookshelfFragment, "bookshelf").commit();
		clearBottomBar();
		checkID = R.id.rbShelf;
		setChecked(checkID);
	}
	
	public void openKeyboard(){
		// Uses a fresh Timer on each call and shows the keyboard after 300 ms, after the overlay
		// has been made visible and focused; the task runs on the timer's thread.
		Timer timer = new Timer();    
		timer.schedule(new TimerTask(){
	        public void run() {
	        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	        	imm.showSoftInput(etIsbn, 0);         
	        }    
		}, 300); 
	}
	
	@Override
	public void onBackPressed() {
		// Example: the first press makes the count 1, shows the hint and schedules a reset in 2000
		// ms. A second press before then makes it 2 and exits. After the reset, the next press
		// only shows the hint again.
		mCloseCount++;
		if (mCloseCount >= 2) {
			((GarteTorRoboApplication) getApplication()).exit();
			mCloseCount = 0;
			clearNotification();
		}else{
			Toast.makeText(this, R.string.hint_app_exit, Toast.LENGTH_SHORT).show();
			// Cancelling discards any earlier pending reset before a new one is scheduled.
			mTimer.cancel();
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							mCloseCount = 0;
						}

					}, 2000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The paused flag reaches the update handler only when version checking was enabled in
		// onCreate.
		isPaused = false;
		if(updateVersionHandler != null){
			updateVersionHandler.setPaused(isPaused);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		isPaused = true;
		if(updateVersionHandler != null){
			updateVersionHandler.setPaused(isPaused);
		}
	}
	
	private void clearNotification(){
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The drawable resource id serves as the notification id to cancel.
		nm.cancel(R.drawable.video_view_play);
	}

	/**
	 * Clears selected, pressed and checked on all four tabs; setChecked then sets only the
	 * selected state, so the highlight depends on selection.
	 */
	private void clearBottomBar() {
		rbMain.setSelected(false);
		rbMain.setPressed(false);
		rbMain.setChecked(false);
		
		rbShelf.setSelected(false);
		rbShelf.setPressed(false);
		rbShelf.setChecked(false);
		
		rbScan.setSelected(false);
		rbScan.setPressed(false);
		rbScan.setChecked(false);
		
		rbPersonCenter.setSelected(false);
		rbPersonCenter.setPressed(false);
		rbPersonCenter.setChecked(false);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Runs for every click, overlay buttons included; setChecked at the end restores checkID,
		// so the overlay buttons keep the current highlight.
		clearBottomBar();
		if(id == R.id.btnCancel){
			setInputViewState(false);
		}else if(id == R.id.btnSearch){
			searchInputIsbn();
		}else if(id == R.id.tvTop){
			setInputViewState(false);
		}else if(id == R.id.tvBottom){
			setInputViewState(false);
		}else if (id == R.id.rbMain) {
			checkID = id;
			Fragment fragment = fm.findFragmentByTag("home");
			if(fragment != null){
				fm.beginTransaction().replace(R.id.fl_main, fragment).commit();
			}else{
				mHomeFragment = getSubscriptionFragment();
				fm.beginTransaction().replace(R.id.fl_main, mHomeFragment, "home").commit();
			}
		} else if (id == R.id.rbShelf) {
			checkID = id;
			fm.beginTransaction().replace(R.id.fl_main, bookshelfFragment, "bookshelf").commit();
		} else if (id == R.id.rbScan) {
			// Leaves checkID unchanged, so the tab shown before the scan is highlighted again.
			gotoScan();
		} else if (id == R.id.rbPersonCenter) {
			checkID = id;
			// A PersonCenterFragment is fetched only when nothing is registered under
			// "personcenter".
			Fragment fragment = fm.findFragmentByTag("personcenter");
			if(fragment != null){
				fm.beginTransaction().replace(R.id.fl_main, fragment).commit();
			}else{
				fm.beginTransaction().replace(R.id.fl_main, PersonCenterFragment.getInstance(), "personcenter").commit();
			}
		}
		
		setChecked(checkID);
	}
	
	private void setChecked(int checkId){
		if (checkId == R.id.rbMain) {
			rbMain.setSelected(true);
		} else if (checkId == R.id.rbShelf) {
			rbShelf.setSelected(true);
		} else if (checkId == R.id.rbScan) {
			rbScan.setSelected(true);
		} else if (checkId == R.id.rbPersonCenter) {
			rbPersonCenter.setSelected(true);
		}
	}

	/**
	 * 进入ISBN页面
	 */
	protected void startISBNLoading(Intent data) {
		String isbn = data.getStringExtra("CaptureIsbn");
		// A result without the extra opens nothing.
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(this);
			Intent intent = new Intent(this, com.gartetor.ui.CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			// The prefix test comes first, so text containing these markers goes to the loading
			// screen even if it is also a URL. The order is prefixes, then URL, then ISBN, then a
			// toast.
			if (isbn.contains("BORROWMACHINE:") || isbn.contains("GEDE:")) {
				startActivityForResult(intent, MainHandler.CAPTURE_LOADING_CODE);
			} else if (RegexUtils.checkUrl(isbn)) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(isbn);
				intent.setData(uri);
				startActivity(intent);
			} else if (RegexUtils.getISBN(isbn) != null) {
				// Stored in tempIntent before the login check so that a successful login result
				// can replay it.
				ActivityIntent activityIntent = new ActivityIntent(intent, 0, 0);
				tempIntent = activityIntent;
				// The page opens now only when the binder exists and reports that no login is
				// needed; otherwise it waits in tempIntent.
				if(loginServiceBinder != null && !loginServiceBinder.checkNeedLogin(this, MainHandler.LOGIN_REQUEST_CODE)){
					startActivity(activityIntent);
				}
			} else {
				ToastManager.showTextToast(this, R.string.scan_result_cannot_process);
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the bindService call made in onCreate.
		unbindService(loginServiceConn);
		// 退出后清除登录状态
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(context, "", "");
	}
	
	protected ActivityIntent tempIntent = null;
	
	/**
	 * Starts the wrapped intent with its transition animations and clears tempIntent so the same
	 * page is not replayed.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		overridePendingTransition(activityIntent.getEnterAnim(),
				activityIntent.getExitAnim());
		tempIntent = null;
	}
	
	private void gotoScan(){
		Intent intent = new Intent(this, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		// The scanner's result returns to onActivityResult under CAPTURE_REQUEST_CODE.
		startActivityForResult(intent, MainHandler.CAPTURE_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}
	
	protected void bindLoginService() {
		Intent service = new Intent(context, LoginService.class);
		bindService(service, loginServiceConn, BIND_AUTO_CREATE);
	}

	/**
	 * On connection it keeps the binder and, in offline login mode, runs checkNeedLogin at once; a
	 * disconnect changes nothing, so the old binder stays set.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(context, false);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
}
