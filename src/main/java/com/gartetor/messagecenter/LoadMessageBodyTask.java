/*
 * Fetches one message's body over HTTP on a background thread and builds a MessageBody from the
 * JSON reply, or records an error string on failure. onPostExecute then hands the listener either
 * the body or that error text. The constructor injects uniqueId through RoboGuice, so it has to
 * run before doInBackground puts that value into the request URL. For type 6 messages, a second
 * request replaces the body with book details looked up by the dxid held in the first body.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvoro.R;

import java.util.Locale;

import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class LoadMessageBodyTask extends MyAsyncTask<String, Void, MessageBody> {

	private MessageProfile message;
	/**
	 * Set on every failure path just before doInBackground returns null, and read by
	 * onPostExecute.
	 */
	private String errorMsg;

	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private Context context;

	public LoadMessageBodyTask(Context context, MessageProfile message) {
		this.context = context;
		this.message = message;

		RoboInjector inject = RoboGuice.getInjector(context);
		inject.injectMembersWithoutViews(this);
	}

	protected MessageBody doInBackground(String... params) {

		String url = String
				.format(Locale.getDefault(),
						"http://mc.m.readhub.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android",
						message.getId(), getUid(), uniqueId);
		MessageBody body = null;
		try {
			String result = NetUtil.getString(url);
			if (TextUtils.isEmpty(result)) {
				errorMsg = getString(R.string.loading_failed);
				return null;
			}

			JSONObject joResult = new JSONObject(result);
			// A reply with no "result" key defaults to 0 and is treated as a failure.
			int code = joResult.optInt("result", 0);
			if (code != 1) {
				errorMsg = joResult.optString("errorMsg",
						getString(R.string.loading_failed));
				return null;
			}

			JSONObject joMsg = joResult.optJSONObject("msg");
			if (joMsg == null) {
				errorMsg = getString(R.string.no_data);
				return null;
			}

			String bodyText = joMsg.getString("body");
			// Type 6 bodies only carry a dxid; the actual content is fetched from the book detail API
			if (message.getTypeid() == 6) {
				if (TextUtils.isEmpty(bodyText)) {
					errorMsg = getString(R.string.no_data);
					return null;
				}
				// bodyText must itself be JSON here; if it is not, the parse error is caught below
				// and reported as loading_failed.
				String dxid = new JSONObject(bodyText).optString("dxid");
				if (TextUtils.isEmpty(dxid)) {
					errorMsg = getString(R.string.no_data);
					return null;
				}

				String opdsInfo = NetUtil.getString(String
						.format(Locale.getDefault(),
								"http://mc.m.readhub.example/apis/bookrack/epubBookDetail.jspx?dxid=%s",
								dxid));
				if (TextUtils.isEmpty(opdsInfo)) {
					errorMsg = getString(R.string.loading_failed);
					return null;
				}
				JSONObject joOPDSInfo = new JSONObject(opdsInfo);
				int errCode = joOPDSInfo.optInt("result");
				if (errCode != 1) {
					errorMsg = joOPDSInfo.optString("errorMsg",
							getString(R.string.loading_failed));
					return null;
				}

				// optString yields an empty string when "msg" is absent, which the blank check
				// below reports as no_data.
				bodyText = joOPDSInfo.optString("msg");
			}
			if (bodyText == null || bodyText.trim().equals("")) {
				errorMsg = getString(R.string.no_data);
				return null;
			} else {
				body = new MessageBody();
				body.setCateId(message.getCataid());
				body.setMsgId(message.getId());
				body.setTypeId(message.getTypeid());
				body.setBody(bodyText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = getString(R.string.loading_failed);
			return null;
		}
		return body;
	}

	protected void onPostExecute(MessageBody result) {
		if (result != null) {
			asyncTaskListener.onPostExecute(result);
		} else {
			// A null result always means errorMsg was set, so the listener receives either a
			// MessageBody or a String.
			asyncTaskListener.onPostExecute(errorMsg);
		}
	}

	/**
	 * Falls back to an empty string so a logged-out user does not put "null" into the URL.
	 */
	private String getUid() {
		return SaveLoginInfo.getUid(context) == null ? "" : SaveLoginInfo
				.getUid(context);
	}

	private String getString(int resId) {
		return context.getString(resId);
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public MessageProfile getMessage() {
		return message;
	}

	public void setMessage(MessageProfile message) {
		this.message = message;
	}
}
