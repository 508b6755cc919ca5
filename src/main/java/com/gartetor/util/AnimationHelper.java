/*
 * Static helpers that close an activity with a named pair of transition animations, or play a
 * loaded animation on a view. Each finish variant calls finish() first and then
 * overridePendingTransition, since the transition applies to the finish just requested. The
 * animation ids are looked up by type "anim" and by name through Res.getResourceId.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elnoren.core.Res;

public class AnimationHelper {
    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(Res.getResourceId(activity, "anim", "scale_in_left"), Res.getResourceId(activity, "anim", "slide_out_right"));
    }
    
    public static void finishWithAnimationBottom(Activity activity) {
    	activity.finish();
    	activity.overridePendingTransition(Res.getResourceId(activity, "anim", "hold"), Res.getResourceId(activity, "anim", "slide_out_bottom"));
    }
    
    public static void finishWithAnimationZoom(Activity activity){
    	activity.finish();
    	activity.overridePendingTransition(Res.getResourceId(activity, "anim", "hold"), Res.getResourceId(activity, "anim", "alpha_in"));
    }
    
    /**
     * Plays the animation on the view without changing its visibility; the listener callbacks do
     * nothing.
     */
    public static void viewInWithAnimation(final View view,int animId) {
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), animId);
	
		anim.setAnimationListener(new AnimationListenerImpl(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.startAnimation(anim);
	}

    /**
     * Unlike viewInWithAnimation, hides the view with GONE once the animation ends, so the view
     * stays visible while the animation runs.
     */
    public static void viewOutWithAnimation(final View view,int animId) {
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), animId);

		anim.setAnimationListener(new AnimationListenerImpl(){
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}

}
