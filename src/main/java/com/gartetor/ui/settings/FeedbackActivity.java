/*
 * Screen for sending text feedback and reading replies, kept in a local table for the current
 * school and user. Network work runs on plain threads and reports back through a main-thread
 * Handler, which reloads the list from the table. On open, the table is shown first, then messages
 * newer than the highest local id are fetched, stored, and the newest reply is marked read on the
 * server.
 */
package com.gartetor.ui.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteFeedbackDao;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.ToastManager;
import com.belvoro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 意见反馈：发送文字意见，列出发出的意见和图书馆的回复，看过的回复标记为已读
 */
public class FeedbackActivity extends DefaultActivity implements View.OnClickListener {

	/** 用户发出的 */
	public static final int TYPE_SEND = 1;
	/** 回复 */
	public static final int TYPE_REPLY = 2;

	/**
	 * Message codes passed from the worker threads to the handler.
	 */
	private static final int WHAT_LIST_CHANGED = 1;
	private static final int WHAT_SEND_OK = 2;
	private static final int WHAT_SEND_FAILED = 3;

	private ListView lvFeedback;
	private EditText etContent;
	private View btnSend;
	private SqliteFeedbackDao feedbackDao;
	private List<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
	private FeedbackAdapter adapter;
	private boolean isSending;

	/**
	 * Created on the UI thread, so handleMessage runs there; messages that arrive after the screen
	 * starts finishing are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case WHAT_SEND_OK:
				isSending = false;
				etContent.setText("");
				showLocal();
				break;
			case WHAT_SEND_FAILED:
				isSending = false;
				ToastManager.showTextToast(FeedbackActivity.this,
						msg.obj == null ? getString(R.string.feedback_send_failed) : (String) msg.obj);
				break;
			case WHAT_LIST_CHANGED:
				showLocal();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		lvFeedback = (ListView) findViewById(R.id.lvFeedback);
		etContent = (EditText) findViewById(R.id.etFeedbackContent);
		btnSend = findViewById(R.id.btnFeedbackSend);
		findViewById(R.id.btnFeedbackBack).setOnClickListener(this);
		btnSend.setOnClickListener(this);

		feedbackDao = new SqliteFeedbackDao(getApplicationContext());
		adapter = new FeedbackAdapter();
		lvFeedback.setAdapter(adapter);
		showLocal();
		loadReplies();
	}

	private boolean isLogined() {
		return SaveLoginInfo.getMode(this) != SaveLoginInfo.UNLOGIN;
	}

	/**
	 * Reloads the whole list from the table and scrolls to the newest entry.
	 */
	private void showLocal() {
		messages.clear();
		messages.addAll(feedbackDao.findAllFeedbackMessage(SaveLoginInfo.getSchoolId(this), SaveLoginInfo.getUsername(this)));
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			lvFeedback.setSelection(messages.size() - 1);
		}
	}

	private FeedbackMessage newMessage() {
		FeedbackMessage fm = new FeedbackMessage();
		fm.setOwner(SaveLoginInfo.getUsername(this));
		fm.setSchoolId(SaveLoginInfo.getSchoolId(this));
		return fm;
	}

	/**
	 * 取服务器上比本地新的意见和回复，存入本地，并把回复标记为已读
	 */
	private void loadReplies() {
		// Values are read on the UI thread before the thread starts; lastServerId uses the list
		// filled by showLocal, so showLocal must run first.
		final int lastId = lastServerId();
		final FeedbackMessage template = newMessage();
		final boolean logined = isLogined();
		new Thread() {
			@Override
			public void run() {
				try {
					String url = String.format(Locale.getDefault(), WebInterfaces.LOAD_FEEDBACK_URL,
							BaseRoboApplication.UNIQUE_ID, String.valueOf(lastId), ProductConfig.productId);
					List<FeedbackMessage> list = FeedbackMsgLoader.loadFeedbackMessage(url, logined);
					// A null list returns early, leaving the unread count unchanged.
					if (list == null) {
						return;
					}
					int lastReplyId = 0;
					for (FeedbackMessage fm : list) {
						fm.setOwner(template.getOwner());
						fm.setSchoolId(template.getSchoolId());
						fm.setSign(1);
						feedbackDao.insert(fm);
						// Only the highest reply id is sent as the read mark.
						if (fm.getMessageType() == TYPE_REPLY && fm.getId() > lastReplyId) {
							lastReplyId = fm.getId();
						}
					}
					if (lastReplyId > 0) {
						NetUtil.getString(String.format(Locale.getDefault(), WebInterfaces.FEEDBACK_READ_MARK,
								String.valueOf(lastReplyId), ProductConfig.productId), logined);
					}
					// The unread counter is cleared whenever the fetch succeeds, even if it
					// returned nothing.
					SaveLoginInfo.saveFeedbackUnReadCount(getApplicationContext(), 0);
					handler.obtainMessage(WHAT_LIST_CHANGED).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Highest message id in the loaded list, or 0 when the list is empty.
	 */
	private int lastServerId() {
		int last = 0;
		for (FeedbackMessage fm : messages) {
			if (fm.getId() > last) {
				last = fm.getId();
			}
		}
		return last;
	}

	private void send() {
		final String content = etContent.getText().toString().trim();
		if (content.length() == 0) {
			ToastManager.showTextToast(this, R.string.feedback_empty);
			return;
		}
		if (!NetUtil.checkNetwork(this)) {
			ToastManager.showNoNetWorkMessage(this);
			return;
		}
		// Set here on the UI thread and cleared only by the handler, so one send runs at a time.
		if (isSending) {
			return;
		}
		isSending = true;
		final FeedbackMessage fm = newMessage();
		final boolean logined = isLogined();
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("ssid", BaseRoboApplication.UNIQUE_ID));
				params.add(new BasicNameValuePair("productId", String.valueOf(ProductConfig.productId)));
				params.add(new BasicNameValuePair("schoolId", String.valueOf(fm.getSchoolId())));
				String result = NetUtil.getStringByPost(WebInterfaces.SEND_FEEDBACK_URL, params, logined);
				try {
					// Any exception, including an unparseable response, ends in the generic
					// failure message below.
					JSONObject jo = new JSONObject(result);
					// On success the server's id and insert time are stored, with the current time
					// when they are missing, so the sent message appears in the list.
					if (jo.optInt("result") == 1) {
						JSONObject msg = jo.optJSONObject("msg");
						fm.setId(msg == null ? 0 : msg.optInt("id"));
						fm.setTime(msg == null ? System.currentTimeMillis() : msg.optLong("inserttime", System.currentTimeMillis()));
						fm.setMessageType(TYPE_SEND);
						fm.setMediaType(1);
						fm.setContent(content);
						fm.setSign(1);
						feedbackDao.insert(fm);
						handler.obtainMessage(WHAT_SEND_OK).sendToTarget();
						return;
					}
					// Passes null when errorMsg is absent, which makes the handler use the default
					// text.
					handler.obtainMessage(WHAT_SEND_FAILED, jo.optString("errorMsg", null)).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(WHAT_SEND_FAILED).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnFeedbackBack) {
			onBackPressed();
		} else if (id == R.id.btnFeedbackSend) {
			send();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	/**
	 * Reads the activity's messages list directly, so notifyDataSetChanged must follow each change
	 * to it.
	 */
	class FeedbackAdapter extends BaseAdapter {
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused; every field is reset for each position.
				convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.feedback_list_item, null);
			}
			FeedbackMessage fm = messages.get(position);
			boolean isReply = fm.getMessageType() == TYPE_REPLY;
			TextView tvWho = (TextView) convertView.findViewById(R.id.tvFeedbackWho);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tvFeedbackItemContent);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tvFeedbackTime);
			tvWho.setText(isReply ? R.string.feedback_reply : R.string.feedback_me);
			tvContent.setText(fm.getContent());
			tvTime.setText(format.format(new Date(fm.getTime())));
			return convertView;
		}
	}
}
