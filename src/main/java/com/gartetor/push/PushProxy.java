/*
 * Connects the push library to the app. A single eagerly created instance registers itself as
 * PushMessageManager's listener, binds the device and registers the push token with the app
 * server. Bind results, arriving messages and notification taps come back through the
 * PushActionListener callbacks. Received and opened text messages are passed on to the
 * MessageReceivedListener given to initPushService. The token, the registration results and the
 * accept flag are kept in PushSharedPreferences, which addClient, cancelClient and the check
 * methods read and write.
 */
package com.gartetor.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.util.ConstantModule;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.VisitNetForResultTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.Utils;
import com.qq.xg.PushActionListener;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProxy implements PushActionListener{
	
	/**
	 * Keys and type codes of the custom-content map that pushMessage builds and
	 * onNotifactionClicked reads back.
	 */
	private static final String CUSTOM_MSG = "customPushMsg";
	private static final String MSG_TYPE = "customPushMsgType";
	
	private static final int MSG_TYPE_TXT = 1;//文本信息
	private static final int MSG_TYPE_CMD = 2;//命令消息
	
	private static PushProxy instance = new PushProxy();
	private MessageReceivedListener messageReceivedListener;

	public static PushProxy getInstance() {
		return instance;
	}

	private PushProxy() {
		super();
	}
	
	public void initPushService(final Context context, MessageReceivedListener messageReceivedListener) {
		// With push switched off globally, nothing is registered and messageReceivedListener keeps
		// its previous value.
		if(!PushConfig.OPEN_PUSH) return;
		
		this.messageReceivedListener = messageReceivedListener;
		PushMessageManager pushMessageManager = PushMessageManager.getInstance();
		pushMessageManager.setListener(this);
		// getBoolean defaults to true, so push counts as accepted until the flag is saved as
		// false.
		boolean isAccecptPush = PushSharedPreferences.getBoolean(context, PushSharedPreferences.ACCEPT_PUSH_MSG);
		
		if(isAccecptPush){
			String token = PushSharedPreferences.getString(context, PushSharedPreferences.TOKEN);
			this.bind(context);
			// A token saved earlier is registered with the server right away, without waiting for
			// onBindSuccess, which registers again only when the token changes.
			if(!TextUtils.isEmpty(token)){
				this.addClient(context);
			}
		}
	}
	
	public void pushMessage(final Context context, String title, String content, String customMessage) {
		XGLocalMessage message = new XGLocalMessage();
		message.setTitle(title);
		message.setContent(content);
		
		// Tags the notification as a text message, type 1, with customMessage as its payload,
		// using the same keys onNotifactionClicked reads.
		HashMap<String, Object> customMsgMap = new HashMap<String, Object>();
		customMsgMap.put(MSG_TYPE, MSG_TYPE_TXT);
		customMsgMap.put(CUSTOM_MSG, customMessage);
		message.setCustomContent(customMsgMap);
		
		XGPushManager.addLocalNotification(context, message);
	}
	
	public void bind(Context context) {
		PushMessageManager.getInstance().bind(context);
	}
	
	public void unbind(Context context) {
		PushMessageManager.getInstance().unbind(context);
	}
	
	@Override
	public void onBindSuccess(Context context, String token) {
		// getString returns "" for an unset key, so the first bind with a non-empty token counts
		// as a change and triggers addClient.
		String oldToken = PushSharedPreferences.getString(context, PushSharedPreferences.TOKEN);
		if(!oldToken.equals(token)){
			PushSharedPreferences.saveData(context, token);
			addClient(context);
		}
	}

	@Override
	public void onBindFaild(Context context, int errorCode) {

	}
	
	@Override
	public void onNotifactionClicked(Context context, String title, String message, String customerMessage) {
		// Routing: type 1 goes to the listener with the inner payload, and type 2 is a command
		// that opens nothing. Empty, unparsable or other-typed payloads fall through to
		// openPushNotification, including a missing type, which optInt reads as 0.
		if(!TextUtils.isEmpty(customerMessage)){
			try {
				JSONObject jobj = new JSONObject(customerMessage);
				int msgType = jobj.optInt(MSG_TYPE);
				if(msgType == MSG_TYPE_TXT){
					String customMessageContent = jobj.optString(CUSTOM_MSG);
					openPushMessage(context, title, message, customMessageContent);
					return;
				}else if(msgType == MSG_TYPE_CMD){
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		openPushNotification(context, title, message);
	}
	
	/**
	 * If the app's task is missing or not rooted at PushConfig.APP_MAIN_ACTIVITY, the launcher
	 * activity is started fresh with the isFromPush, title and message extras; otherwise the
	 * current top activity is brought forward and PushNotificationActivity is shown over it.
	 */
	private void openPushNotification(Context context, String title, String message) {
		ActivityManager.RunningTaskInfo taskInfo = Utils.getAppTaskInfo(context, ConstantModule.packageName);
		Intent intentApp = new Intent();
		
		if(taskInfo == null || taskInfo.topActivity == null || !taskInfo.baseActivity.getClassName().equals(PushConfig.APP_MAIN_ACTIVITY)){
			intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setPackage(ConstantModule.packageName);
			intentApp.putExtra("isFromPush", true);
			
			intentApp.putExtra("title", title);
			intentApp.putExtra("message", message);
			context.startActivity(intentApp);
		}else{
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setPackage(ConstantModule.packageName);
			intentApp.setComponent(taskInfo.topActivity);
			intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			
			Intent intentDlg = new Intent(context, PushNotificationActivity.class);
			intentDlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDlg.putExtra("title", title);
			intentDlg.putExtra("message", message);
			// The app intent is started first so that the dialog ends up above it.
			startActivities(context, new Intent[]{intentApp, intentDlg});
		}
	}
	
	private void openPushMessage(Context context, String title, String message, String customMessage) {
		if(messageReceivedListener != null)
			messageReceivedListener.onMessageOpened(context, title, message, customMessage);
	}
	
	@Override
	public void onMessageReceived(Context context, String customerMessage) {
		if(messageReceivedListener != null)
			messageReceivedListener.onMessageReceived(context, customerMessage);
	}
	
	public void startActivities(Context context, Intent[] intents){
		if(intents != null){
			for(Intent intent : intents)
				context.startActivity(intent);
		}
	}
	
	
	
	/**
	 * Registers the token with the server only when one is stored; the integer reply is saved as
	 * ADD_CLIENT_STATE.
	 */
	public void addClient(final Context context) {
		String token = PushSharedPreferences.getString(context, PushSharedPreferences.TOKEN);
		if(!TextUtils.isEmpty(token)){
			VisitNetForResultTask task = new VisitNetForResultTask();
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object result) {
					int ret = (Integer)result;
					PushSharedPreferences.saveInt(context, PushSharedPreferences.ADD_CLIENT_STATE, ret);
				}
			});
			int orgId = SaveLoginInfo.getAreaId(context);
			int schoolId = SaveLoginInfo.getSchoolId(context);
			String uuid = SaveLoginInfo.getUsername(context);
			task.execute(WebInterfaces.getPushAddClientUrl(orgId, schoolId, uuid, token));
		}
	}
	
	/**
	 * Unregisters with the stored token without checking that one exists; the reply is saved as
	 * CANCEL_CLIENT_STATE.
	 */
	public void cancelClient(final Context context) {
		VisitNetForResultTask task = new VisitNetForResultTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				int ret = (Integer)result;
				PushSharedPreferences.saveInt(context, PushSharedPreferences.CANCEL_CLIENT_STATE, ret);
			}
		});
		
		String token = PushSharedPreferences.getString(context, PushSharedPreferences.TOKEN);
		int orgId = SaveLoginInfo.getAreaId(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String uuid = SaveLoginInfo.getUsername(context);
		task.execute(WebInterfaces.getPushCancelClientUrl(orgId, schoolId, uuid, token));
	}
	
	/**
	 * Same as the one-argument form, but passes the reply on to listener after saving it, so the
	 * caller sees it only once the state is stored.
	 */
	public void cancelClient(final Context context, final AsyncTaskListener listener) {
		VisitNetForResultTask task = new VisitNetForResultTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				int ret = (Integer)result;
				PushSharedPreferences.saveInt(context, PushSharedPreferences.CANCEL_CLIENT_STATE, ret);
				listener.onPostExecute(result);
			}
		});
		
		String token = PushSharedPreferences.getString(context, PushSharedPreferences.TOKEN);
		int orgId = SaveLoginInfo.getAreaId(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String uuid = SaveLoginInfo.getUsername(context);
		task.execute(WebInterfaces.getPushCancelClientUrl(orgId, schoolId, uuid, token));
	}
	
	/**
	 * ADD_CLIENT_STATE defaults to 0, so this stays false until a server reply of 1 has been
	 * saved.
	 */
	public boolean checkAddClientSuccess(Context context){
		return PushSharedPreferences.getInt(context, PushSharedPreferences.ADD_CLIENT_STATE) == 1;
	}
	
	public boolean checkCancelClientSuccess(Context context){
		return PushSharedPreferences.getInt(context, PushSharedPreferences.CANCEL_CLIENT_STATE) == 1;
	}
}
