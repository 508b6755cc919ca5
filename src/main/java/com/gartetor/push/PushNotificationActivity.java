/*
 * Dialog-style screen that PushProxy starts over the running app; it shows the intent's "message"
 * extra and closes when OK is tapped.
 */
package com.gartetor.push;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;

public class PushNotificationActivity extends DefaultActivity {
	private TextView tvContent;
	private Button btnOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_notification);
		// Views must be bound first, or tvContent is still null when the message is set.
		initChilds();
		
		String message = this.getIntent().getStringExtra("message");
		
		// With no message extra, the layout's own text stays.
		if(message != null){
			tvContent.setText(message);
		}
	}

	private void initChilds() {
		tvContent = (TextView)findViewById(R.id.tvContent);
		btnOk = (Button)findViewById(R.id.btnOk);
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushNotificationActivity.this.finish();
			}
		});
	}
}
