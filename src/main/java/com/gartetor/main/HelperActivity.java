/*
 * Full-screen hint overlay. onCreate inflates the layout, looks up the hint images, then shows the
 * one chosen by the intent's helperCode extra. A tap on the root view or the back key closes it
 * with the same hold/fade-out transition.
 */
package com.gartetor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.R;

public class HelperActivity extends Activity implements View.OnClickListener {
	public static final int HELPER_ADD 					= 0;
	public static final int HELPER_SLIDE_CHANGE_PAGE 	= 1;
	public static final int HELPER_EDIT_ITEM 			= 2;
	public static final int HELPER_BACK_HOME 			= 3;
	public static final int HELPER_LEFT_RiGHT_CHANGE_PAGE = 4;
	private View helperView;
	private ImageView ivAdd;
	private ImageView ivSlideChangePage;
	private ImageView ivEditItem;
	private ImageView ivBackHome;
	private ImageView ivLeftRightChangePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		injectViews();
		helperView.setOnClickListener(this);
		Intent intent = getIntent();
		if(null!=intent){
			// A missing extra defaults to 0, which is HELPER_ADD, so the add hint shows when no
			// code is given.
			int helperCode = intent.getIntExtra("helperCode", 0);
			showHelperView(helperCode);
		}
	}

	/**
	 * This must run before showHelperView and before the click listener is set, because both use
	 * these fields.
	 */
	private void injectViews(){
		helperView = findViewById(R.id.rlHelperView);
		ivAdd = (ImageView) findViewById(R.id.iv_add_helper);
		ivSlideChangePage = (ImageView) findViewById(R.id.iv_slide_change_page_helper);
		ivEditItem = (ImageView) findViewById(R.id.iv_edit_item_helper);
		ivBackHome = (ImageView) findViewById(R.id.iv_right_back_home_helper);
		ivLeftRightChangePage = (ImageView) findViewById(R.id.iv_left_right_change_page_helper);
	}
	
	private void showHelperView(int helperCode){
		switch (helperCode) {
		case HELPER_ADD:
			ivAdd.setVisibility(View.VISIBLE);
			break;
		case HELPER_SLIDE_CHANGE_PAGE:
			ivSlideChangePage.setVisibility(View.VISIBLE);
			break;
		case HELPER_EDIT_ITEM:
			ivEditItem.setVisibility(View.VISIBLE);
			break;
		case HELPER_BACK_HOME:
			ivBackHome.setVisibility(View.VISIBLE);
			break;
		case HELPER_LEFT_RiGHT_CHANGE_PAGE:
			ivLeftRightChangePage.setVisibility(View.VISIBLE);
			break;
		// Unknown codes leave every hint image in whatever visibility the layout gives it.
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		finish(); 
		// The transition is overridden right after finish(), so the exit uses these animations
		// instead of the default.
		this.overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
}
