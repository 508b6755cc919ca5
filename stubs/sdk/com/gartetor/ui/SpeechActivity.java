/* Stand-in for the device's speech recogniser (voice input): the text typed into the box is the recognition result. */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvoro.R;

/**
 * 语音输入。识别由设备完成，这里把交给它的文字（输入框的内容）作为识别结果，放在 "result" 中返回
 */
public class SpeechActivity extends Activity implements View.OnClickListener {

	private EditText etSpeechText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech_activity);
		etSpeechText = (EditText) findViewById(R.id.etSpeechText);
		findViewById(R.id.btnSpeechDone).setOnClickListener(this);
		findViewById(R.id.btnSpeechCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSpeechDone) {
			String text = etSpeechText.getText().toString().trim();
			if (text.length() > 0) {
				Intent data = new Intent();
				data.putExtra("result", text);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
