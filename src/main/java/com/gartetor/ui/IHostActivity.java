/*
 * A host that can hide or show a view on top, in a given direction.
 */
package com.gartetor.ui;

import android.view.View;

public interface IHostActivity {
	
	public void hideViewOnTop(View aView, int direction);
	
	public void showViewOnTop(View aView, int direction);

}
