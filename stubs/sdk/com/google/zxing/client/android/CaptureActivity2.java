package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for zxing's Android camera scanner (the scanner screen is not served by any public registry and
 * the camera is a device). The code the camera would read is typed into the box (tag "code"); "确定"
 * (tag "ok") returns it as extra CaptureIsbn, "手动输入ISBN" (tag "manual") returns inputIsbn = true, back
 * returns nothing. With use_defualt_isbn_activity the caller handles the code itself, which is the only way
 * this stand-in offers.
 */
public class CaptureActivity2 extends Activity implements View.OnClickListener {

	private EditText etCode;
	private Button btnOk;
	private Button btnManual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvHint = new TextView(this);
		tvHint.setText("请输入条码或二维码内容");
		etCode = new EditText(this);
		etCode.setTag("code");
		btnOk = new Button(this);
		btnOk.setText("确定");
		btnOk.setTag("ok");
		btnManual = new Button(this);
		btnManual.setText("手动输入ISBN");
		btnManual.setTag("manual");
		layout.addView(tvHint);
		layout.addView(etCode);
		layout.addView(btnOk);
		layout.addView(btnManual);
		setContentView(layout);
		btnOk.setOnClickListener(this);
		btnManual.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		if (v == btnOk) {
			String code = etCode.getText().toString().trim();
			if (code.length() == 0) {
				return;
			}
			data.putExtra("CaptureIsbn", code);
		} else {
			data.putExtra("inputIsbn", true);
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
