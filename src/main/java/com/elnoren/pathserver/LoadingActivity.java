/*
 * Shows a full-screen loading layout while a subclass's process runs on an injected Executor;
 * loading must be called to start it. The task stores process's return code and Intent as the
 * activity result, on the parent activity when there is one, and then finishes. The back key is
 * ignored in the meantime.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.elnoren.core.Res;
import com.google.inject.Inject;

import java.util.concurrent.Executor;

import roboguice.activity.RoboActivity;

public abstract class LoadingActivity extends RoboActivity {
	@Inject Executor executor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Res.getResourceId(this, "layout", "loading_path"));
	}
	
	public void loading() {
		executor.execute(new Task());
	}
	
	private class Task implements Runnable {

		@Override
		public void run() {
			Intent data = new Intent();
			int result = process(data);
			
			Activity parent = getParent();
			if (null == parent) {
				setResult(result, data);
			}
			else {
				parent.setResult(result, data);
			}
			
			finish();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		//do nothing!
	}
	
	protected abstract int process(Intent data);

}
