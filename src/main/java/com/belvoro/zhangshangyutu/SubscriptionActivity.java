/*
 * Shows a channel menu whose title and web addresses come from the launching intent's extras, and
 * opens a different screen for each row. A LoginService binding is made in onCreate and released
 * in onDestroy. The electronic-book row may need a login first: its intent is then parked in
 * tempIntent and opened only if request 992 returns RESULT_OK. A successful login registers the
 * push client, and onDestroy overwrites the OPDS login info with empty strings.
 */
package com.belvoro.zhangshangyutu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.bookstore.util.SaveOpdsLoginInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.push.PushProxy;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.ActivityIntent;

/**
 * 
 * 订阅界面
 */
public class SubscriptionActivity  extends DefaultActivity implements View.OnClickListener{
	/**
	 * Holds this activity; used by the login listener and the service connection, whose callbacks
	 * run after onCreate.
	 */
	private Context context;
	private Button ivBack;
    private TextView title,title_1;
    private String titleText,opacUrl,Url;
    private View rlWenhuaxinxi,rldifangwenxian,rlguangcangchaxun,rldianzishu,rlfumeiti;
	private BaseRoboApplication app;
	private String schoolId;
	/**
	 * A navigation waiting on a login result; it is cleared whenever an ActivityIntent is started
	 * or request 992 returns.
	 */
	protected ActivityIntent tempIntent = null;
	/**
	 * Null until LoginServiceConnection connects; every caller checks for null before use.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	protected LoginServiceConnection loginServiceConn;
	
	/**
	 * Only loginFinish acts, registering this context with the push proxy; the other callbacks are
	 * empty.
	 */
	private final LoginStateListener loginStateListener = new LoginStateListener() {
		@Override
		public void updateUI(int loadingId) {}
		
		@Override
		public void onCompeleteInfoDialogDismiss(int loadingId) {}
		
		@Override
		public void loginStart(int loadingId) {}
		
		@Override
		public void loginFinish(int loadingId) {	
			PushProxy.getInstance().addClient(context);
		}
		
		@Override
		public void loginError(int loadingId, String errorMsg) {}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = this;
		setContentView(R.layout.subscription_activity);
		app = ((BaseRoboApplication)getApplication());
		initView();
		// The connection object must exist before bindLoginService passes it to bindService.
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);
		
	}
	
	protected void bindLoginService() {
		bindService(new Intent(context, LoginService.class), loginServiceConn, BIND_AUTO_CREATE);
	}

	private void initView() {
        ivBack= (Button) findViewById(R.id.ivBack);
		title= (TextView) findViewById(R.id.title);
		title_1= (TextView) findViewById(R.id.title_1);
		rlWenhuaxinxi=  findViewById(R.id.rlWenhuaxinxi);
		rldifangwenxian=  findViewById(R.id.rldifangwenxian);
		rlguangcangchaxun= findViewById(R.id.rlguangcangchaxun);
		rldianzishu= findViewById(R.id.rldianzishu);
		rlfumeiti = findViewById(R.id.rlfumeiti);
		ivBack.setOnClickListener(this);	
		rlWenhuaxinxi.setOnClickListener(this);
		rldifangwenxian.setOnClickListener(this);
		rlguangcangchaxun.setOnClickListener(this);
		rldianzishu.setOnClickListener(this);
		rlfumeiti.setOnClickListener(this);

		
		// Each extra is null if the caller did not supply it; both title views show the same text.
		Intent intent =getIntent();
		titleText=  intent.getStringExtra("title");
		schoolId=intent.getStringExtra("schoolId");
		opacUrl=intent.getStringExtra("opacUrl");
		Url=intent.getStringExtra("Url");
		
		title.setText(titleText);
		title_1.setText(titleText);
		
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.ivBack) {
			finish();	
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		} else if (id == R.id.rlWenhuaxinxi) {
			Intent intent = new Intent(this,WenHuaXinXiActivity.class);
			intent.putExtra("title", titleText);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		} else if (id == R.id.rldifangwenxian) {
			// The local documents and collection search rows both open the web viewer. They differ
			// only in the URL taken from the extras and the fixed title.
			Intent intent = new Intent(this, YTWebAppViewerActivity.class);
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(1);
			params.setUrl(Url);
			params.setTitle("地方文献");
			params.setShowWebHomeBtn(0);
			intent.putExtra("webViewerParams", params);
			ActivityIntent activityIntent =new ActivityIntent(intent,R.anim.slide_in_right,R.anim.scale_out_left);
			  startActivity(activityIntent);
		} else if (id == R.id.rlguangcangchaxun) {
			Intent intent = new Intent(this,YTWebAppViewerActivity.class);
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(1);
			params.setUrl(opacUrl);
			params.setTitle("馆藏查询");
			params.setShowWebHomeBtn(0);
			intent.putExtra("webViewerParams", params);
			ActivityIntent activityIntent =new ActivityIntent(intent,R.anim.slide_in_right,R.anim.scale_out_left);
			startActivity(activityIntent);
		} else if (id == R.id.rldianzishu) {
			Intent intent = new Intent(this, YuTuResourceChannelActivity.class);
			ActivityIntent activityIntent =new ActivityIntent(intent,R.anim.slide_in_right,R.anim.scale_out_left);
			// 需要登录时先保存跳转，登录结果返回后再打开
			if(loginServiceBinder!=null && loginServiceBinder.checkNeedLogin(SubscriptionActivity.this,992))
	      	{
	      		tempIntent = activityIntent;
	      	}
	      	else
	      	{
	      		 startActivity(activityIntent);
	      	}
		} else if (id == R.id.rlfumeiti) {
			Intent intent = new Intent(this,GarteTorMainActivity.class);			
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}					
	}
	
	/**
	 * Starts the wrapped intent with its own enter and exit animations, then drops any pending
	 * tempIntent.
	 */
	protected void startActivity(ActivityIntent activityIntent){
		startActivity(activityIntent.getIntent());
		overridePendingTransition(activityIntent.getEnterAnim(),activityIntent.getExitAnim());
		tempIntent = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 992 is handled. A RESULT_OK opens the parked intent; any other result
		// discards it, so the user stays here.
		if(requestCode==992)
		{
			if(tempIntent != null)
			{
				if(resultCode == RESULT_OK)
				{
					startActivity(tempIntent);
					tempIntent = null;
				}
				else
				{
					tempIntent = null;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is removed before unbinding, then the OPDS login info is reset to empty
		// strings.
		if(loginServiceBinder!=null)
		{
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		unbindService(loginServiceConn);
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(this, "", "");
	}
	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceDisconnected(ComponentName name) {} 	
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// Stores the binder and attaches the login listener. A check is started only when the
			// last saved mode is LOGIN_OFFLINE, using the overload that takes a boolean.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			int lastLoginMode = SaveLoginInfo.getMode(context);
			
			if(lastLoginMode == SaveLoginInfo.LOGIN_OFFLINE)
			{
				loginServiceBinder.checkNeedLogin(context, false);
			}
		}
		
	}
}
