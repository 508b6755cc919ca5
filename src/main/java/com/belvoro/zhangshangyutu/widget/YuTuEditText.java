/*
 * Shows a password as a row of dot images, one per character, while the characters themselves
 * build up in the text field. afterTextChanged moves each typed chunk out of the EditText into
 * that field, adds dots and clears the box. onKey turns a delete press into dropping one dot and
 * the last stored character. The EditText always sits last in the row, after the dots, and isAdd
 * passes a delete from onKey to afterTextChanged.
 */
package com.belvoro.zhangshangyutu.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartetor.util.DisplayUtil;
import com.belvoro.zhangshangyutu.R;

public class YuTuEditText extends RelativeLayout implements TextWatcher,View.OnKeyListener{

	/**
	 * Holds typed input only until afterTextChanged moves it into text, so it is normally empty.
	 */
	private EditText editText;
	private Context context;
	private LinearLayout layout;
	private String text = "";
	public int length;
	
	public YuTuEditText(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public YuTuEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * The EditText is the row's only child at first; dots are inserted before it later.
	 */
	private void initView(){
		LayoutParams relativeParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layout = new LinearLayout(context);
		layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		layout.setLayoutParams(relativeParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setOnKeyListener(this);
		this.addView(layout,0);
		
		// Zero width with weight 1 gives the EditText whatever width the dots leave.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,LayoutParams.MATCH_PARENT,1.f);
		editText = new EditText(context);
		editText.setLayoutParams(params);
		editText.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		editText.setHint("密码");
		editText.setTextColor(context.getResources().getColor(R.color.white));
		editText.setHintTextColor(context.getResources().getColor(R.color.texthintcolor));
		editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.addTextChangedListener(this);
		editText.setOnKeyListener(this);
		layout.addView(editText);
	}
	/**
	 * onKey clears this so the next afterTextChanged call skips the append and dot step. Each
	 * afterTextChanged sets it back to true.
	 */
	boolean isAdd = true;
	@Override
	public void afterTextChanged(Editable s) {
		if (isAdd) {
			text += editText.getText().toString();
			// Takes the EditText out so the child count equals the dot count.
			layout.removeViewAt(layout.getChildCount()-1);
			// For example, with text "ab", two dots and "c" typed, text becomes "abc", two
			// children remain and one dot is added. A negative size adds none.
			int size = text.length() - layout.getChildCount();
			for(int i=0; i<size;i++){
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.leftMargin = DisplayUtil.dp2px(context, 6);
				lp.gravity = Gravity.CENTER_VERTICAL;
				img.setLayoutParams(lp);
				img.setBackgroundResource(R.drawable.poin_bg);
				layout.addView(img,layout.getChildCount());
			}
			layout.addView(editText,layout.getChildCount());
		}
		isAdd = true;
		// The listener is detached while clearing, so setText("") does not call this method again.
		editText.removeTextChangedListener(this);
		editText.setText("");
		editText.addTextChangedListener(this);
	}
	
	@Override
	public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public String getText(){
		return text;
	}
	
	/**
	 * Replaces the stored text only; the dots stay as they are.
	 */
	public void setText(String text){
		this.text = text;
	}
	@Override
	public boolean onKey(View view, int id, KeyEvent event) {
		boolean key = false;
		//删除键
		if (id == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Index count-2 is the dot just before the EditText, and a dot is removed only while
			// two or more are present.
			if (layout.getChildCount()>2) {
				layout.removeViewAt(layout.getChildCount()-2);
			}
			if (text.length() >= 1) {
				text = text.substring(0, text.length()-1);
			}
			editText.setText("");
			isAdd = false;
			key = true;
		}
		return key;
	}
	
}
