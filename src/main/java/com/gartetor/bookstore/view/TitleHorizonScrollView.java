/*
 * A vertical group header for the store. It binds its child views in onFinishInflate and forwards
 * taps on the more button, together with the stored HotBookInfo, to a HotBookMoreListener. The
 * getters hand out the icon, title, button, divider and book container. This class never fills
 * them itself, so callers set the text, icon and books.
 */
package com.gartetor.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.document.HotBookInfo;

/**
 * 书城的一组图书：图标、标题、"更多"按钮、彩色分隔线和可横向滑动的书列表
 */
public class TitleHorizonScrollView extends LinearLayout implements View.OnClickListener {

	private ImageView bookIcon;
	private TextView tvTitle;
	private View btnCheckMore;
	private View lineDivider;
	private LinearLayout llContainer;
	private HotBookInfo hotBookInfo;
	private HotBookMoreListener listener;

	public TitleHorizonScrollView(Context context) {
		this(context, null);
	}

	public TitleHorizonScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflates the default layout only when the XML did not already supply the book container.
		if (findViewById(R.id.store_llBooks) == null) {
			inflate(getContext(), R.layout.store_title_horizon_scroll, this);
		}
		bookIcon = (ImageView) findViewById(R.id.store_ivGroupIcon);
		tvTitle = (TextView) findViewById(R.id.store_tvGroupTitle);
		btnCheckMore = findViewById(R.id.store_btnGroupMore);
		lineDivider = findViewById(R.id.store_vGroupLine);
		llContainer = (LinearLayout) findViewById(R.id.store_llBooks);
		// Only the more button gets this listener; taps elsewhere on the view are not handled
		// here.
		btnCheckMore.setOnClickListener(this);
	}

	public ImageView getBook_icon() {
		return bookIcon;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public View getBtnCheckMore() {
		return btnCheckMore;
	}

	public View getLineDivider() {
		return lineDivider;
	}

	public LinearLayout getLlcontainer() {
		return llContainer;
	}

	public void setHotBookInfo(HotBookInfo hotBookInfo) {
		this.hotBookInfo = hotBookInfo;
	}

	public void setListener(HotBookMoreListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Both the group data and a listener must be set first, or the tap does nothing.
		if (v == btnCheckMore && listener != null && hotBookInfo != null) {
			listener.onOpenMore(hotBookInfo);
		}
	}

	public interface HotBookMoreListener {
		void onOpenMore(HotBookInfo hotBookInfo);
	}
}
