/*
 * Downloads a feedback message list as JSON and turns each object in its "msg" array into a
 * FeedbackMessage. Login state decides whether the request carries cookies. The result is null
 * when the response is null or has no "msg" key, so callers must check for null as well as for an
 * empty list.
 */
package com.gartetor.ui.settings;

import android.util.Log;

import com.gartetor.document.FeedbackMessage;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackMsgLoader {
	private static final String TAG = FeedbackMsgLoader.class.getSimpleName();

    public static List<FeedbackMessage> loadFeedbackMessage(String url,boolean isLogined) throws Exception {
        List<FeedbackMessage> msgList = null;

        String msgStr;
        // Logged-in users fetch with getString; anyone else uses getStringNoCookie.
        if( isLogined )
        	msgStr = NetUtil.getString(url);
        else
        	msgStr = NetUtil.getStringNoCookie(url);
        
        Log.d(TAG, "feedback message str : " + msgStr);

        if (msgStr == null) {
            return msgList;
        }

        JSONObject joResult = new JSONObject(msgStr);
        if (!joResult.has("msg")) {
            return msgList;
        }
        JSONArray jaMsg = joResult.getJSONArray("msg");
        if (jaMsg != null) {
            msgList = new ArrayList<FeedbackMessage>();
            for (int i = 0; i < jaMsg.length(); i++) {
                JSONObject jo = (JSONObject)jaMsg.opt(i);
                // Null entries are skipped, so the list can be shorter than the array.
                if (jo != null) {
                	FeedbackMessage fm = new FeedbackMessage();
                    // Each field is set only when its key is present; a missing key leaves the
                    // FeedbackMessage default.
                    if (jo.has("id")) {
                        fm.setId(jo.getInt("id"));
                    }
                    if (jo.has("type")) {
                        fm.setMessageType(jo.getInt("type"));
                    }
                    if (jo.has("content")) {
                    	fm.setContent(jo.getString("content"));
                    }
                    if (jo.has("image")){
                    	fm.setImageUrl(jo.getString("image"));
                    }
                    if (jo.has("imageName")){
                    	fm.setImageName(jo.getString("imageName"));
                    }                    
                    if (jo.has("inserttime")) {
                    	fm.setTime(jo.getLong("inserttime"));
                    }
                    
                    // An image value that is null, empty or only whitespace (for example "  ")
                    // gives media type 1; any other image URL gives 0.
                    if (fm.getImageUrl()==null || fm.getImageUrl().trim().equals(""))
                    	fm.setMediaType(1);
                    else
                    	fm.setMediaType(0);
                    
                    msgList.add(fm);
                }
            }
        }
        return msgList;
    }
}
