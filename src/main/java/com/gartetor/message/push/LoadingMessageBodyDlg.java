/*
 * Shows a loading layout while OpenMessageDelegate opens the MessageProfile from the pushMessage
 * extra, and finishes itself once the delegate reports the message opened.
 */
package com.gartetor.message.push;

import android.os.Bundle;

import com.elnoren.core.DefaultActivity;
import com.gartetor.BaseRoboApplication;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.messagecenter.OpenMessageDelegate;
import com.belvoro.R;

public class LoadingMessageBodyDlg extends DefaultActivity {
	private MessageProfile pushMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_message_body_dlg);

		pushMessage = (MessageProfile) getIntent()
				.getSerializableExtra("pushMessage");
		OpenMessageDelegate openMsgDelegate = new OpenMessageDelegate(this);
		// The delegate gets this activity and the app-wide unique id before openMessage is called.
		openMsgDelegate.setUniqueId(BaseRoboApplication.UNIQUE_ID);
		openMsgDelegate
				.setOpenMessageListener(new OpenMessageDelegate.OpenMessageListener() {
					@Override
					public void onMessageOpend() {
						finish();
					}
				});
		openMsgDelegate.openMessage(pushMessage);
	}
}
