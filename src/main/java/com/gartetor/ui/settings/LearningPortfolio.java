/*
 * Web viewer screen that hides the inherited back button and shows a done button. The done button
 * and the system back key both close it, sliding the screen out to the bottom.
 */
package com.gartetor.ui.settings;

import android.view.View;
import android.widget.ImageView;

import com.gartetor.ui.WebAppWebViewer;
import com.belvoro.R;

public class LearningPortfolio extends WebAppWebViewer{

	private ImageView btnDone;
	
	
	@Override
	protected void injectViews() {
		super.injectViews();
		
		btnBack.setVisibility(View.GONE);		
		btnDone=(ImageView)findViewById(R.id.btnDone);
		btnDone.setVisibility(View.VISIBLE);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	
	
}
