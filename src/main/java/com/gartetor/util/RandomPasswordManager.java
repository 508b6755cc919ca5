/*
 * Requests a random password from a URL and drives a button through the wait: it is disabled while
 * the request runs, then shows a countdown on success or is re-enabled on failure.
 * setRandomPasswordBtn must be called before sendRequestAsync, since both the task and the timer
 * callbacks use the button field.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.Button;

import com.gartetor.R;
import com.gartetor.task.MyAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomPasswordManager {
	private Context context;
	private Button btnRandomPassword;
	
	private int time = 150;
	private TimeCountDown timer;
	
	public RandomPasswordManager(Context context){
		this.context = context;
		timer = new TimeCountDown();
		timer.setTimeChangeListener(timeChangeListener);
	}
	
	public String sendRequest(String url) {
		return NetUtil.getString(url);
	}

	public void sendRequestAsync(String url) {
		RandomPasswordTask task = new RandomPasswordTask();
		task.execute(url);
	}
	/**
	 * onTimerStart shows the starting field value time, while onTimeChanged shows the remaining
	 * value the timer passes in.
	 */
	private TimeCountDown.TimeChangeListener timeChangeListener = new TimeCountDown.TimeChangeListener() {
		@Override
		public void onTimerStart() {
			btnRandomPassword.setEnabled(false);
			String text = context.getString(R.string.request_seconds_later, time);
			btnRandomPassword.setText(text);
		}

		@Override
		public void onTimeChanged(int time) {
			String text = context.getString(R.string.request_seconds_later, time);
			btnRandomPassword.setText(text);
		}

		@Override
		public void onTimerEnd() {
			btnRandomPassword.setEnabled(true);
			String text = context.getString(R.string.get_random_password);
			btnRandomPassword.setText(text);
		}
	};
	
	public void setRandomPasswordBtn(Button btnRandomPassword) {
		this.btnRandomPassword = btnRandomPassword;
	}

	private class RandomPasswordTask extends MyAsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String[] params) {
			String url = params[0];
			return sendRequest(url);
		}

		@Override
		protected void onPreExecute() {
			btnRandomPassword.setEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = null;
			int statusCode = 0;
			// A null or empty reply, or JSON that fails to parse, leaves statusCode at 0, so the
			// button is re-enabled and the fallback error text is shown.
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jMsg = new JSONObject(result);
					statusCode = jMsg.optInt("result");
					// A result of 1 means success and the message is read from msg; any other
					// value reads errorMsg instead.
					if(statusCode == 1){
						msg = jMsg.optString("msg");
					}else{
						msg = jMsg.optString("errorMsg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(statusCode == 1){
				timer.start(time, 1);
			}else{
				btnRandomPassword.setEnabled(true);
			}
			if(TextUtils.isEmpty(msg)){
				msg = context.getString(R.string.get_random_password_error);
			}
			ToastManager.showTextToast(context, msg);
		}
	}
	
}
