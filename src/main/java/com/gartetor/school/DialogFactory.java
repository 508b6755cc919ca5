/*
 * Builds two dialogs that pass the user's choices back through a DialogCallBack. The login
 * prompt's yes button calls execute with no arguments. The contact-details form's submit button
 * passes phone, email and check code, and its send-code button passes the phone alone. The
 * callback therefore has to tell calls apart by argument count. The form dialog is shown before it
 * is returned, while the login prompt is only created.
 */
package com.gartetor.school;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.util.DisplayUtil;

public class DialogFactory {
	/**
	 * A single callback serves every dialog action, and the params it receives depend on which
	 * button fired.
	 */
	public interface DialogCallBack {
		void execute(Object... params);
	}

	public static Dialog createLoginDialog(final Context context, final DialogCallBack callBack) {
		Dialog dlg = new AlertDialog.Builder(context)
				.setTitle(R.string.please_login)
				.setMessage(R.string.please_login_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callBack.execute();
					}
				}).setNegativeButton(R.string.no, null).create();
		return dlg;
	}

	public static Dialog createCompleteUserInfoDialog(final Context mContext, final LoginResultInfo resultInfo, final DialogCallBack callBack) {
		final CustomerDialog dlg = new CustomerDialog(mContext);
		final LayoutInflater inflater = dlg.getLayoutInflater();
		final View view = inflater.inflate(R.layout.info_complete, null);

		// Width is in pixels: on a 720 px wide screen the form is held at 480, and on a screen 480
		// or narrower it fills the parent.
		int width = ViewGroup.LayoutParams.FILL_PARENT;
		if (DisplayUtil.getScreenWidthInPx(mContext) > 480) {
			width = 480;
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		final EditText etPhone = (EditText) view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
		final EditText etCheckCode = (EditText) view.findViewById(R.id.info_checkcode);
		final Button btnSendCheckCode = (Button) view.findViewById(R.id.btnSendCheckCode);

		// A stored number above zero is shown read-only; zero or a negative value leaves the field
		// editable for input.
		if (resultInfo.getPhoneNumber() > 0) {
			etPhone.setText("" + resultInfo.getPhoneNumber());
			etPhone.setEnabled(false);
			etPhone.setFocusable(false);
		} else {
			etPhone.setEnabled(true);
		}

		dlg.addContentView(view);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String phone = etPhone.getText().toString();
				String email = etMail.getText().toString();
				String checkCode = etCheckCode.getText().toString();
				callBack.execute(phone, email, checkCode);
			}
		}).setNegativeButton(R.string.cancel, null);

		// This button is not one of the dialog's own buttons, so pressing it leaves the dialog
		// open.
		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				callBack.execute(phone);
			}
		});

		dlg.show();
		return dlg;
	}
}
