/*
 * Shows which account is bound on each of three platforms, with a button per platform that binds
 * or unbinds it; the accounts themselves live in WeiboService. The activity binds to the service
 * in onCreate and only reads or changes accounts once onServiceConnected has stored the binder.
 * Until then the rows stay unfilled and clicks do nothing. Binding asks for an account and
 * password in a dialog, fetches a token on a worker thread, then stores the user on the main
 * thread. Every change sets RESULT_OK and redraws the rows.
 */
package com.gartetor.weibo;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.util.JsonParser;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.belvoro.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微博账号管理：绑定、解除绑定新浪、腾讯、人人账号
 */
public class WeiboManagerActivity extends DefaultActivity implements View.OnClickListener, ServiceConnection {

	/**
	 * Index i here matches tvUsers[i] and btnBinds[i], so this order must follow the sina,
	 * tencent, renren views wired in onCreate.
	 */
	private static final int[] PLATFORMS = { WeiboUserInfo.PLATFORM_SINA, WeiboUserInfo.PLATFORM_TENCENT,
			WeiboUserInfo.PLATFORM_RENREN };

	private TextView[] tvUsers = new TextView[3];
	private Button[] btnBinds = new Button[3];
	private WeiboService.WeiboBinder binder;
	/**
	 * The handler is created with the activity on the main thread, so runnables posted from the
	 * worker thread in authorize run on the UI thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_manager_activity);
		tvUsers[0] = (TextView) findViewById(R.id.tvSinaUser);
		tvUsers[1] = (TextView) findViewById(R.id.tvTencentUser);
		tvUsers[2] = (TextView) findViewById(R.id.tvRenrenUser);
		btnBinds[0] = (Button) findViewById(R.id.btnSinaBind);
		btnBinds[1] = (Button) findViewById(R.id.btnTencentBind);
		btnBinds[2] = (Button) findViewById(R.id.btnRenrenBind);
		for (Button btn : btnBinds) {
			btn.setOnClickListener(this);
		}
		findViewById(R.id.btnWeiboManagerBack).setOnClickListener(this);
		bindService(new Intent(this, WeiboService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binder = (WeiboService.WeiboBinder) service;
		showUsers();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		binder = null;
	}

	private WeiboUserInfo getUser(int platform) {
		// Returns the first bound user of that platform. A null binder or null list means no user.
		List<WeiboUserInfo> users = binder == null ? null : binder.getWeiboUsers();
		if (users != null) {
			for (WeiboUserInfo u : users) {
				if (u.getPlatform() == platform && u.isBinded()) {
					return u;
				}
			}
		}
		return null;
	}

	private void showUsers() {
		for (int i = 0; i < PLATFORMS.length; i++) {
			WeiboUserInfo u = getUser(PLATFORMS[i]);
			tvUsers[i].setText(u == null ? getString(R.string.weibo_not_binded) : u.getUsername());
			btnBinds[i].setText(u == null ? R.string.weibo_bind : R.string.weibo_unbind);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnWeiboManagerBack) {
			finish();
			return;
		}
		for (int i = 0; i < btnBinds.length; i++) {
			// A tap is ignored while binder is null. A bound user is removed at once; otherwise
			// the login dialog starts binding.
			if (v == btnBinds[i] && binder != null) {
				WeiboUserInfo u = getUser(PLATFORMS[i]);
				if (u != null) {
					binder.unbindUser(u);
					setResult(RESULT_OK);
					showUsers();
				} else {
					showLoginDialog(PLATFORMS[i]);
				}
			}
		}
	}

	private void showLoginDialog(final int platform) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText etName = new EditText(this);
		etName.setHint(R.string.weibo_account_hint);
		final EditText etPassword = new EditText(this);
		etPassword.setHint(R.string.weibo_password_hint);
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(etName);
		layout.addView(etPassword);
		new AlertDialog.Builder(this).setTitle(R.string.weibo_bind).setView(layout)
				.setPositiveButton(R.string.weibo_bind, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The account is trimmed; the password is sent exactly as typed.
						authorize(platform, etName.getText().toString().trim(), etPassword.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 向平台取授权，成功后绑定
	 */
	private void authorize(final int platform, final String account, final String password) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("grant_type", "password"));
				params.add(new BasicNameValuePair("username", account));
				params.add(new BasicNameValuePair("password", password));
				// The password-grant form is posted to the URL at index platform - 1, so a
				// platform value of 1 uses the first URL.
				String result = NetUtil.getStringByPost(WeiboApplicationConfig.OAUTH_URLS[platform - 1], params);
				// A failed request is parsed as an empty JSON object instead of null.
				final Oauth2AccessToken token = JsonParser.getSinaWeiboOauth(result == null ? "{}" : result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// An empty token or a lost service connection ends with the failure toast,
						// and nothing is stored.
						if (token.getToken().length() == 0 || binder == null) {
							ToastManager.showTextToast(WeiboManagerActivity.this, R.string.weibo_bind_failed);
							return;
						}
						WeiboUserInfo u = new WeiboUserInfo();
						u.setPlatform(platform);
						u.setUsername(account);
						u.setToken(token.getToken());
						u.setExpiresTime(token.getExpiresTime());
						u.setOwner(SaveLoginInfo.getUsername(getApplicationContext()));
						u.setOpen(1);
						// After bindUser the rows are redrawn from the service's current list.
						binder.bindUser(u);
						setResult(RESULT_OK);
						showUsers();
					}
				});
			}
		}.start();
	}
}
