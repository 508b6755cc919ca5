/*
 * Handles push payloads. Each payload is parsed from JSON into a MessageProfile and stamped with
 * the logged-in user id. On receipt it is stored and posted again as a notification; on open it
 * becomes launch intents. If the app's task is running with the main activity at its base, the
 * current top activity is brought forward and a loading dialog opens the message above it.
 * Otherwise the launcher activity is started with the message attached as extras.
 */
package com.gartetor.message.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.util.ConstantModule;
import com.gartetor.messagecenter.MessageCategory;
import com.gartetor.messagecenter.MessageCenterDao;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.MessageReceivedListener;
import com.gartetor.push.PushConfig;
import com.gartetor.push.PushProxy;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageListener implements MessageReceivedListener {
	
	@Override
	public void onMessageReceived(Context context, String message) {
		MessageProfile msg = parseMessage(message);
		if (msg != null) {
			MessageCenterDao messageCenterDao = new MessageCenterDao(context);
			String uid = getUid(context);
			msg.setUid(uid);
			// The message is saved before the notification is posted, and the original JSON string
			// is handed to PushProxy unchanged.
			messageCenterDao.insertMessageProfile(msg);

			PushProxy.getInstance().pushMessage(context, msg.getTitle(),
					msg.getDescription(), message);
		}
	}

	@Override
	public void onMessageOpened(Context context,String title,String message,String customMessage) {
		MessageProfile msg = parseMessage(customMessage);
		if (msg != null) {
			String uid = getUid(context);
			msg.setUid(uid);
			Intent intentApp;
			ActivityManager.RunningTaskInfo taskInfo = Utils.getAppTaskInfo(
					context, ConstantModule.packageName);
			intentApp = new Intent();
			// Together these conditions mean a task already exists with the main activity at its
			// root; resuming its top activity keeps the user's place instead of restarting.
			if (taskInfo != null
					&& taskInfo.topActivity != null
					&& taskInfo.baseActivity.getClassName().equals(
							PushConfig.APP_MAIN_ACTIVITY)) {
				intentApp.setAction(Intent.ACTION_MAIN);
				intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
				intentApp.setPackage(ConstantModule.packageName);
				intentApp
						.setComponent(taskInfo.topActivity);

				intentApp
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				
				Intent intentDlg = new Intent(context, LoadingMessageBodyDlg.class);
				intentDlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentDlg.putExtra("pushMessage", msg);
				
				// The app intent is started first, so the dialog opens above the resumed screen.
				startActivities(context, new Intent[] {intentApp, intentDlg});
			} else {
				intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApp.setAction(Intent.ACTION_MAIN);
				intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
				intentApp.setPackage(ConstantModule.packageName);
				// Here the launcher activity gets the message and two flags as extras instead of a
				// separate dialog.
				intentApp.putExtra("isFromPush", true);
				intentApp.putExtra("isCustomMessage", true);
				intentApp.putExtra("pushMessage", msg);
				context.startActivity(intentApp);
			}
		}
	}

	private MessageProfile parseMessage(String message) {
		MessageProfile msg = null;
		// Empty or null text gives null. Malformed JSON throws before any field is set, so it
		// returns a blank profile because the exception is only logged. Missing keys fall back to
		// the opt* defaults.
		if(!TextUtils.isEmpty(message)){
			msg = new MessageProfile();
			JSONObject joMessage;
			try {
				joMessage = new JSONObject(message);
				msg.setId(joMessage.optInt("id"));
				msg.setCataid(joMessage.optInt("cataid"));
				msg.setTypeid(joMessage.optInt("typeid"));
				msg.setTypename(joMessage.optString("typename"));
				msg.setTitle(joMessage.optString("title"));
				msg.setSender(joMessage.optString("sender"));
				msg.setSendername(joMessage.optString("sendername"));
				msg.setSendtime(joMessage.optLong("sendtime"));
				msg.setEndtime(joMessage.optLong("endtime"));
				msg.setUpdatetime(joMessage.optLong("updatetime"));
				msg.setDescription(joMessage.optString("description"));
				msg.setBody(joMessage.optString("body"));
				msg.setLogoimg(joMessage.optString("logoimg"));
				msg.setInvaild(joMessage.optInt("invaild"));
				msg.setUnread(joMessage.optInt("unread"));
				MessageCategory category = new MessageCategory();
				category.setId(msg.getCataid());
				category.setName(joMessage.optString("cataname"));
				msg.setCategory(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	private String getUid(Context context){
		// A missing uid becomes an empty string, so setUid is never passed null.
		return SaveLoginInfo.getUid(context) == null ? "" : SaveLoginInfo.getUid(context);
	}
    public void startActivities(Context context,Intent[] intents){
		if(intents != null){
			for(Intent intent : intents){
				context.startActivity(intent);
			}
		}
    }
}
