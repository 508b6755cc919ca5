/*
 * Builds a chainable alert-style dialog from resources looked up by name. The constructors inflate
 * a fixed layout and keep its title, content area, three buttons and two dividers. Setters then
 * fill the title, append message views, and reveal buttons along with their callbacks. One inner
 * listener serves all three buttons: it calls the stored callback and then dismisses the dialog,
 * and only the OK button's dismissal can be switched off.
 */
package com.elnoren.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.gartetor.util.DisplayUtil;

public class CustomerDialog extends Dialog {

	private TextView tvTitle;
	private Button btnCancel;
	private Button btnOk;
	private Button btnNeutral;
	private LinearLayout vContent;
	private View vDividerLine;
	private View vDividerLine1;

	/**
	 * Kept so that initChilds and both message inflaters can resolve resource ids by name.
	 */
	private Context mContext;

	private DialogInterface.OnClickListener onNeutralButtonClickListener;
	private DialogInterface.OnClickListener onPositiveButtonClickListener;
	private DialogInterface.OnClickListener onNegativeButtonClickListener;
	/**
	 * Read only by ButtonClickListener after the positive callback has run; false leaves the
	 * dialog open so the caller decides when to close it.
	 */
	private boolean isBtnOkDismissDialog = true;// 单击确定按钮是否关闭dialog;

	public CustomerDialog(Context context) {
		// Applies the "customer_dialog" style as the theme, while the second constructor keeps the
		// default theme and passes the cancel settings through.
		super(context, Res.getResourceId(context,"style","customer_dialog"));
		mContext = context;
		// Must run in every constructor, because every setter dereferences the views found there.
		initChilds();
	}

	public CustomerDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initChilds();
	}

	/**
	 * The layout must hold all seven ids below with matching view types, or a cast fails or a
	 * later call on a missing view throws.
	 */
	private void initChilds() {
		super.setContentView(Res.getResourceId(mContext,"layout","customer_dialog"));
		tvTitle = (TextView) findViewById(Res.getResourceId(mContext,"id","tvTitle"));
		btnCancel = (Button) findViewById(Res.getResourceId(mContext,"id","btnCancel"));
		btnOk = (Button) findViewById(Res.getResourceId(mContext,"id","btnOk"));
		btnNeutral = (Button) findViewById(Res.getResourceId(mContext,"id","btnNeutral"));
		vDividerLine = findViewById(Res.getResourceId(mContext,"id","vDividerLine"));
		vDividerLine1 = findViewById(Res.getResourceId(mContext,"id","vDividerLine1"));
		vContent = (LinearLayout) findViewById(Res.getResourceId(mContext,"id","vContent"));
		// One instance serves all three buttons, and onClick tells them apart by identity.
		ButtonClickListener listener = new ButtonClickListener();
		btnCancel.setOnClickListener(listener);
		btnOk.setOnClickListener(listener);
		btnNeutral.setOnClickListener(listener);
	}

	public CustomerDialog setDialogTitle(String text) {
		tvTitle.setText(text);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setDialogTitle(int textId) {
		tvTitle.setText(textId);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Each call inflates and appends a new message view, so two calls show two stacked messages
	 * rather than replacing the first.
	 */
	public CustomerDialog setMessage(String text) {
		addMessageView().setText(text);
		return this;
	}

	public CustomerDialog setMessage(int textId) {
		addMessageView().setText(textId);
		return this;
	}

	private TextView addMessageView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, so vContent.addView gives it the LinearLayout's default
		// layout params.
		View vMsg = inflater.inflate(Res.getResourceId(mContext,"layout","customer_dialog_message"), null);
		TextView tvMsg = (TextView) vMsg.findViewById(Res.getResourceId(mContext,"id","tvMessage"));
		this.addContentView(vMsg);
		return tvMsg;
	}

	public CustomerDialog setMessageAlignLeft(String text) {
		addMessageViewAlignLeft().setText(text);
		return this;
	}

	public CustomerDialog setMessageAlignLeft(int textId) {
		addMessageViewAlignLeft().setText(textId);
		return this;
	}

	private TextView addMessageViewAlignLeft() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View vMsg = inflater.inflate(Res.getResourceId(mContext,"layout","customer_dialog_message"), null);
		TextView tvMsg = (TextView) vMsg.findViewById(Res.getResourceId(mContext,"id","tvMessage"));
		tvMsg.setGravity(Gravity.LEFT);
		// 15dp of side padding is converted per screen density, for example 30px at density 2.
		tvMsg.setPadding(DisplayUtil.dp2px(mContext, 15), 0, DisplayUtil.dp2px(mContext, 15), 0);
		this.addContentView(vMsg);
		return tvMsg;
	}

	public CustomerDialog setPositiveButton(String text,
			OnClickListener positiveListener) {
		return setPositiveButton(text, 0, positiveListener);
	}

	public CustomerDialog setPositiveButton(int textId,
			OnClickListener positiveListener) {
		return setPositiveButton(null, textId, positiveListener);
	}

	/**
	 * Non-null text wins; the String overload passes 0 as textId and the int overload passes null
	 * text.
	 */
	private CustomerDialog setPositiveButton(String text, int textId,
			OnClickListener positiveListener) {
		btnOk.setVisibility(View.VISIBLE);
		// A divider appears only next to buttons already visible when this runs, so call order
		// matters. For example, setNegativeButton followed by setPositiveButton shows only
		// vDividerLine1, because the negative call saw OK still hidden.
		if (btnCancel.getVisibility() == View.VISIBLE || btnNeutral.getVisibility() == View.VISIBLE) {
			vDividerLine1.setVisibility(View.VISIBLE);
		}
		if (text != null) {
			btnOk.setText(text);
		} else {
			btnOk.setText(textId);
		}
		this.onPositiveButtonClickListener = positiveListener;
		return this;
	}

	public CustomerDialog setNegativeButton(String text,
			OnClickListener negativeListener) {
		return setNegativeButton(text, 0, negativeListener);
	}

	public CustomerDialog setNegativeButton(int textId,
			OnClickListener negativeListener) {
		return setNegativeButton(null, textId, negativeListener);
	}

	private CustomerDialog setNegativeButton(String text, int textId,
			OnClickListener negativeListener) {
		btnCancel.setVisibility(View.VISIBLE);
		// vDividerLine pairs with the cancel button and vDividerLine1 with OK, and nothing here
		// hides either one again.
		if(btnOk.getVisibility() == View.VISIBLE || btnNeutral.getVisibility() == View.VISIBLE){
			vDividerLine.setVisibility(View.VISIBLE);
		}
		if (text != null) {
			btnCancel.setText(text);
		} else {
			btnCancel.setText(textId);
		}
		this.onNegativeButtonClickListener = negativeListener;
		return this;
	}

	public CustomerDialog setNeutralButton(String text,
			OnClickListener negativeListener) {
		return seNeutralButton(text, 0, negativeListener);
	}

	public CustomerDialog setNeutralButton(int textId,
			OnClickListener negativeListener) {
		return seNeutralButton(null, textId, negativeListener);
	}

	/**
	 * Checks OK and cancel separately, so a neutral button added last turns on both dividers when
	 * both other buttons are shown.
	 */
	private CustomerDialog seNeutralButton(String text, int textId,
			OnClickListener neutralListener) {
		btnNeutral.setVisibility(View.VISIBLE);
		if (btnOk.getVisibility() == View.VISIBLE) {
			vDividerLine1.setVisibility(View.VISIBLE);
		}
		if (btnCancel.getVisibility() == View.VISIBLE) {
			vDividerLine.setVisibility(View.VISIBLE);
		}
		if (text != null) {
			btnNeutral.setText(text);
		} else {
			btnNeutral.setText(textId);
		}
		this.onNeutralButtonClickListener = neutralListener;
		return this;
	}

	/**
	 * Appends to the vContent LinearLayout inside the layout rather than to the window, and takes
	 * a single argument, unlike Dialog's two-argument addContentView.
	 */
	public void addContentView(View v) {
		this.vContent.addView(v);
	}

	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The callback runs before dismiss, so it still sees the dialog showing.
			if (v.equals(btnOk)) {
				if (onPositiveButtonClickListener != null) {
					onPositiveButtonClickListener.onClick(CustomerDialog.this,
							DialogInterface.BUTTON_POSITIVE);
				}
				if(isBtnOkDismissDialog)
				CustomerDialog.this.dismiss();
			} else if (v.equals(btnCancel)) {
				if (onNegativeButtonClickListener != null) {
					onNegativeButtonClickListener.onClick(CustomerDialog.this,
							DialogInterface.BUTTON_NEGATIVE);
				}
				// Cancel and neutral always dismiss, whether or not a callback was set and
				// regardless of isBtnOkDismissDialog.
				CustomerDialog.this.dismiss();
			} else if (v.equals(btnNeutral)) {
				if (onNeutralButtonClickListener != null) {
					onNeutralButtonClickListener.onClick(CustomerDialog.this,
							DialogInterface.BUTTON_NEUTRAL);
				}
				CustomerDialog.this.dismiss();
			}
		}
	}
	
	/*
	 * 点击OK按钮后，CustomerDialog是否消失
	 */
	public void setIsbtnOkDismissDialog(boolean isbtnOkDismissDialog){
		this.isBtnOkDismissDialog = isbtnOkDismissDialog;
	}

}
