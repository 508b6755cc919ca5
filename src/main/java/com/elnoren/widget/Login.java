/*
 * Logs a reading user in and, on success, sends the reader back to reopen the book. The button
 * reads the user name and password. login checks them, posts them as a form on a background
 * thread, and stores the returned user data through UsersUtil.saveJson. It then switches back to
 * the UI thread to either reopen the book or show an error toast. fromType and ssid are read from
 * the launching intent and handed back to the reader.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvoro.zhangshangyutu.R;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.ConstantModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 读书用户登录：书(pdg、个人证书的 pdz)绑定在某个读书用户上时，阅读器转到这里。
 * extras：loginType(1 为指定用户)、userName、fromType、ssid(int)。
 * 登录成功后保存该用户的信息(注册码、图书馆信息，UsersUtil.saveJson)，再回到阅读器打开这本书。
 */
public class Login extends Activity {

	/** 读书用户登录地址(阅读器的云服务) */
	public static final String LOGIN_URL = "http://cloud.example/cloud_service/user/login";

	private EditText mUser;
	private EditText mPassword;
	private int mFromType;
	private int mSsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_ex_login);
		mUser = (EditText) findViewById(R.id.reader_ex_login_user);
		mPassword = (EditText) findViewById(R.id.reader_ex_login_password);
		Intent intent = getIntent();
		mFromType = intent.getIntExtra("fromType", 0);
		mSsid = intent.getIntExtra("ssid", 0);
		String userName = intent.getStringExtra("userName");
		if (userName != null) {
			mUser.setText(userName);
		}
		// loginType 1 locks the prefilled user name.
		if (intent.getIntExtra("loginType", 0) == 1) {
			// 只能登录书绑定的用户
			mUser.setEnabled(false);
		}
		findViewById(R.id.reader_ex_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed. The password is sent exactly as typed.
				login(mUser.getText().toString().trim(), mPassword.getText().toString());
			}
		});
	}

	private void login(final String user, final String password) {
		// Empty fields never reach the network and show the generic failure message.
		if (user.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.reader_ex_login_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String error = getString(R.string.reader_ex_login_failed);
				boolean ok = false;
				try {
					HttpPost post = new HttpPost(LOGIN_URL);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username", user));
					params.add(new BasicNameValuePair("password", password));
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
					// Success needs result 1, a msg object and a saveJson return of 0. Otherwise a
					// non-empty errorMsg from the server replaces the generic message, and any
					// exception keeps the generic one.
					if (json.optInt("result") == 1 && json.optJSONObject("msg") != null) {
						ok = UsersUtil.saveJson(user, json.getJSONObject("msg").toString()) == 0;
					} else if (json.optString("errorMsg").length() > 0) {
						error = json.optString("errorMsg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				final String message = error;
				// The toast and the activity start must run on the UI thread, not this worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (success) {
							reopenBook();
						} else {
							Toast.makeText(Login.this, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** 回到阅读器重新打开这本书 */
	private void reopenBook() {
		Intent intent = new Intent(ConstantModule.ReaderExAction);
		intent.putExtra("fromType", mFromType);
		// ssid arrives as an int extra but is passed on as a string.
		intent.putExtra("ssid", String.valueOf(mSsid));
		startActivity(intent);
		finish();
	}
}
