/*
 * Activity that turns an incoming link carrying an id into a share link. On a worker thread it
 * asks the server for the parameter string stored under that id, appends it to
 * Constants.SHARE_START and starts a VIEW intent with the result. It finishes whether or not a
 * link was launched.
 */
package com.gartetor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.share.Constants;
import com.gartetor.util.NetUtil;
import com.elnoren.core.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShareActivity extends Activity{
	
	public static final String GET_REAL_PARM_URL = "http://api.library.example/apis/other/getUrlParas.jspx?id=";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
		final Uri uri =  intent.getData();
		// With no data URI there is nothing to resolve, so the activity closes at once.
		if(uri == null){
			finish();
			return;
		}
		
		new Thread(){
			@Override
			public void run() {
				//此处传过来的id是参数的key
				String id = uri.getQueryParameter("id");
				if(!StringUtil.isEmpty(id)){
					String parm = getRealParm(id);
					if(!StringUtil.isEmpty(parm)){
						String str_url = Constants.SHARE_START+parm;
						Uri uri = Uri.parse(str_url);
						toMainActivity(uri);
					}
				}
				finish();
			}
		}.start();
	}
	
	/**
	 * Returns the trimmed paras value only for a JSON reply whose result is "1". A null reply, a
	 * missing key or any other result shows an error toast and returns null.
	 */
	private String getRealParm(String id) {
		String content = NetUtil.getString(GET_REAL_PARM_URL + id);
		if(content != null){
			try {
				JSONObject jo = new JSONObject(content);
				String result = jo.getString("result");
				if("1".equals(result)){
					String paras = jo.getJSONObject("msg").getString("paras");
					if(!StringUtil.isEmpty(paras)){
						return paras.trim();
					}
				}
			} catch (JSONException e) {
				Log.w("OpenShareActivity", "getRealParm error!", e);
			}
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(OpenShareActivity.this, com.belvoro.R.string.parse_parms_error, Toast.LENGTH_SHORT).show();
			}
		});
		return null;
	}

	/**
	 * Created without a looper argument, so it posts to the thread that first loads this class;
	 * the toast is shown there rather than on the worker thread.
	 */
	private static final Handler handler = new Handler();
	/**
	 * 用拼接好的url发起VIEW跳转
	 * @param uri
	 */
	private void toMainActivity(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
	
}
