/*
 * Builds a full-width bottom panel with three buttons: a friend share, a timeline share and
 * cancel. The panel is this class's own click listener. Every click first dismisses the panel.
 * Cancel stops there. Either share button pulls a ShareBean from the host's ShareListener and
 * sends it as a web page through WxClientApi, with the timeline flag true only for the timeline
 * button.
 */
package com.elnoren.share;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.share.document.ShareBean;
import com.gartetor.weixin.WxClientApi;

/**
 * 分享面板：分享到微信好友或朋友圈
 */
public class SharePopupWindow implements View.OnClickListener {

	/**
	 * Used to create the buttons, to anchor the panel to its window and to obtain the WxClientApi
	 * instance.
	 */
	private Activity activity;
	private ShareListener shareListener;
	private PopupWindow popupWindow;
	private Button btnWxTimeline;
	private Button btnCancel;

	public SharePopupWindow(Activity activity, ShareListener shareListener) {
		this.activity = activity;
		this.shareListener = shareListener;

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		// The friend button is not kept in a field, so onClick treats any button other than cancel
		// and timeline as a friend share.
		addButton(layout, "分享给微信好友");
		btnWxTimeline = addButton(layout, "分享到微信朋友圈");
		btnCancel = addButton(layout, "取消");

		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Giving the panel a background while making it outside-touchable lets a touch outside the
		// panel close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	private Button addButton(LinearLayout layout, String text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	public void show() {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the branch closes the panel for every button, cancel included.
		popupWindow.dismiss();
		if (v == btnCancel) {
			return;
		}
		// Content is fetched at click time, not at construction, so the host can supply what is
		// current when the user taps.
		ShareBean shareBean = shareListener.getShareBean();
		if (shareBean != null) {
			// The thumbnail is passed as null, and the last argument is true only for the timeline
			// button.
			WxClientApi.getInstance(activity).sendWebPage(shareBean.getUrl(), shareBean.getSubject(), null,
					shareBean.getContent(), v == btnWxTimeline);
		}
	}
}
