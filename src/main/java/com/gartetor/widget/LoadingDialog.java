/*
 * A dialog that shows a loading layout looked up by name through Res, with a text line whose
 * message callers can change; each constructor stores the context and then builds the view, so the
 * setters work right after construction.
 */
package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elnoren.core.Res;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private TextView tvLoading;

	public LoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initView();

	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Layout and view ids are resolved by type and name at run time; tvLoading is only assigned
	 * here, so setLoadingText depends on this having run.
	 */
	private void initView() {
		this.setContentView(Res.getResourceId(mContext, "layout",
				"wait_circle_bar_with_text"));
		tvLoading = (TextView) findViewById(Res.getResourceId(mContext, "id",
				"tvLoading"));
	}

	public void setLoadingText(String text) {
		tvLoading.setText(text);
	}

	public void setLoadingText(int resId) {
		tvLoading.setText(resId);
	}
}
