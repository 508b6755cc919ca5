/*
 * Shows the body of one message-center message in a web viewer fragment, reading a cached copy
 * from the local DAO or fetching it from the server on first view. Control runs from onCreate to
 * either showMsgBody directly or loadMsgBody, whose worker thread posts the result to
 * MessageBodyHandler, which then calls showMsgBody on the main thread. The fetched body is a JSON
 * string whose "content" field becomes either HTML or a URL for the viewer, depending on the
 * message type id.
 */
package com.gartetor.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.gartetor.document.WebViewerParams;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.RightFlingFinishFragmentActivity;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.NetUtil;
import com.belvoro.R;

import java.util.Locale;

import org.json.JSONObject;

public class MessageBodyActivity extends RightFlingFinishFragmentActivity {

    private static final String TAG = MessageBodyActivity.class.getSimpleName();

    private MessageCenterDao mMessageCenterDao;
    private MessageProfile mMessageProfile;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; the worker thread
     * in loadMsgBody relies on this to reach UI code.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_body);
        mMessageCenterDao = new MessageCenterDao(this);
        mHandler = new MessageBodyHandler();
        // The launching intent must carry a MessageProfile under "msg"; the next line dereferences
        // it without a null check.
        mMessageProfile = (MessageProfile) getIntent().getSerializableExtra("msg");
        // Only non-blank bodies are ever stored, so a null here means no usable cached body.
        MessageBody msgBody = mMessageCenterDao.findMessageBodyById(mMessageProfile.getId());
        if (msgBody == null) {
            loadMsgBody();
        } else {
            showMsgBody(msgBody);
        }
    }

    private void loadMsgBody() {
        // A missing login uid and an unavailable device id both become empty strings, so the query
        // always has every parameter.
        String s = SaveLoginInfo.getUid(this) == null ? "" : SaveLoginInfo.getUid(this);
        String deviceId;
        try {
            deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null) {
            deviceId = "";
        }
        final String url = String.format(Locale.getDefault(), "http://mc.m.readhub.example/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android",
                mMessageProfile.getId(), s, deviceId);
        // Network and DAO work run off the main thread; results go back only through mHandler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                MessageBody msgBody = new MessageBody();
                msgBody.setCateId(mMessageProfile.getCategory().getId());
                msgBody.setMsgId(mMessageProfile.getId());
                msgBody.setTypeId(mMessageProfile.getTypeid());
                String body;
                try {
                    String result = NetUtil.getString(url);
                    // Every outcome below posts the success message, so an empty reply, a server
                    // error text or the failure string all reach showMsgBody as the body.
                    if (result == null || result.trim().equals("")) {
                        body = "";
                        msgBody.setBody(body);
                        mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_SUCCESS, msgBody).sendToTarget();
                        return;
                    }
                    JSONObject joResult = new JSONObject(result);
                    int state = joResult.optInt("result", 0);
                    // Any value other than 1, including a missing "result", is a server-side
                    // failure.
                    if (state != 1) {
                        body = joResult.optString("errorMsg", "");
                        msgBody.setBody(body);
                        mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_SUCCESS, msgBody).sendToTarget();
                        return;
                    }
                    JSONObject joMsg = joResult.optJSONObject("msg");
                    if (joMsg == null) {
                        body = "";
                        msgBody.setBody(body);
                        mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_SUCCESS, msgBody).sendToTarget();
                        return;
                    }
                    body = joMsg.optString("body", "");
                    msgBody.setBody(body);
                    // Only a real body is cached, so error text is fetched again on the next visit
                    // instead of being stored.
                    if (body != null && !body.trim().equals("")) {
                        mMessageCenterDao.insertMessageBody(msgBody);
                    }
                    mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_SUCCESS, msgBody).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // getString is the activity's resource lookup, callable from this thread.
                    body = getString(R.string.loading_failed);
                    msgBody.setBody(body);
                    mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_SUCCESS, msgBody).sendToTarget();
                    return;
                }
            }
        });
        t.start();
    }

    private void showMsgBody(MessageBody msgBody) {
        try {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setTitle(mMessageProfile.getCategory().getName());
            webViewerParams.setUseClientTool(1);
            // A blank body posts a failure toast, but the fragment below is still shown with only
            // its title set.
            if (msgBody == null || msgBody.getBody() == null || msgBody.getBody().trim().equals("")) {
                mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_FAILED, getString(R.string.no_data)).sendToTarget();
            } else {
                // Non-JSON text throws here; for example an errorMsg body "x" fails to parse, the
                // fragment is not replaced, and the catch posts the no-data toast.
                JSONObject joMsgBody = new JSONObject(msgBody.getBody());
                String content = "";
                if (joMsgBody.has("content")) {
                    content = joMsgBody.getString("content");
                }
                // Type 8 carries HTML content, type 7 a link to open
                if (msgBody.getTypeId() == 8) {
                    webViewerParams.setHtml(content);
                } else if (msgBody.getTypeId() == 7) {
                    webViewerParams.setUrl(content);
                }
            }
            // Replaces any existing viewer, so a second call swaps in a new fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, WebAppViewerFragment.newInstance(webViewerParams)).commit();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(MessageBodyHandler.WHAT_LOAD_MSG_BODY_FAILED, getString(R.string.no_data)).sendToTarget();
        }
    }

    /**
     * Inner class, so it can call showMsgBody and use the activity as the toast context.
     */
    private class MessageBodyHandler extends Handler {

        public static final int WHAT_LOAD_MSG_BODY_SUCCESS = 1;
        public static final int WHAT_LOAD_MSG_BODY_FAILED = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_MSG_BODY_SUCCESS:
                    MessageBody msgBody = (MessageBody) msg.obj;
                    if (msgBody != null) {
                        showMsgBody(msgBody);
                    }
                    break;
                case WHAT_LOAD_MSG_BODY_FAILED:
                    // Only String payloads are shown; other objects are ignored.
                    if (msg.obj != null && String.class.isInstance(msg.obj)) {
                        Toast.makeText(MessageBodyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
