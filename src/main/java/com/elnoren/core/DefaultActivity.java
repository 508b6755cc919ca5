/*
 * Registers each activity with the application while it lives, forwards start and stop to a shared
 * foreground tracker, and reapplies a saved screen brightness on start. Navigation is wrapped with
 * AnimationHelper transitions: the type comes from the launched intent when starting and from this
 * activity's own intent when finishing. startFragment reroutes an intent to
 * FragmentContainerActivity. The remaining helpers find or inflate views and look up resource ids
 * by name.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.AppRunningInBackground;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.elnoren.core.util.Util;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

public class DefaultActivity extends RoboActivity {

	@Inject 
	private LayoutInflater layoutInflater;
	
    /**
     * Obtained in onCreate; onStart and onStop use it without a null check, so they depend on
     * onCreate having run first.
     */
    private AppRunningInBackground appRunningInBackground;
    

	public <T extends View> T view(int resId) {
		return Util.v(this, resId);
	}
	
	public <T extends View> T view(View v, int resId) {
		return Util.v(v, resId);
	}
	
	/**
	 * Inflates without a parent, and the cast to T is unchecked, so a mismatched type fails with
	 * ClassCastException at the caller's assignment.
	 */
	public <T extends View> T create(int layoutId) {
		@SuppressWarnings("unchecked")
		T t = (T) layoutInflater.inflate(layoutId, null, false);
		return t;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((DroidApplication) getApplication()).addActivity(this);
        appRunningInBackground = AppRunningInBackground.getInstance(getApplicationContext());
        appRunningInBackground.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((DroidApplication) getApplication()).removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appRunningInBackground.onStart();
        float brightness = AppGlobalConfig.getScreenBrightness(this);
        // Only a non-negative stored value is applied; a negative value leaves the window
        // brightness untouched.
        if (brightness >= 0.0f) {
        	ScreenBrightnessTool.brightnessPreviewFromPercent(DefaultActivity.this, brightness);
        }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	appRunningInBackground.onStop();
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// The override is called right after finish() so it replaces this close's transition; -1
    	// matches no type, giving null and the default animation.
    	int animType = getIntent().getIntExtra(AnimationHelper.ANIM_TYPE, -1);
    	AnimationHelper.AnimPair animPair = AnimationHelper.obtainExitAnim(animType);
    	if (animPair != null) {
    		overridePendingTransition(animPair.enter, animPair.exit);
    	}
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    	int animType = intent.getIntExtra(AnimationHelper.ANIM_TYPE, -1);
    	AnimationHelper.AnimPair animPair = AnimationHelper.obtainEnterAnim(animType);
    	if (animPair != null) {
    		overridePendingTransition(animPair.enter, animPair.exit);
    	}
    }
    
    /**
	 * 打开Fragment，注意Intent必须指定一个ComponentName，并且ComponentName的ClassName必须是继承自
	 * android.support.v4.app.Fragment
	 * @param intent
	 */
	public void startFragment(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
		}
		// Keeps the target's package but swaps the class for the container; for example, a
		// component naming com.x and DetailFragment becomes com.x and FragmentContainerActivity,
		// with the "fragment" extra holding the DetailFragment class name.
		intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
		intent.putExtra("fragment", component.getClassName());
		startActivity(intent);
	}

	public int getId(String name) {
		return Res.getId(this, name);
	}
	
	public int getStringId(String name) {
		return Res.getStringId(this, name);
	}
	
	public int getLayoutId(String name) {
		return Res.getLayoutId(this, name);
	}
	
	public int getDrawableId(String name) {
		return Res.getDrawableId(this, name);
	}
	
	public int getAnimId(String name) {
		return Res.getAnimId(this, name);
	}

	public int getColorId(String name) {
		return Res.getColorId(this, name);
	}
	
	public int getDimenId(String name) {
		return Res.getDimenId(this, name);
	}
}
