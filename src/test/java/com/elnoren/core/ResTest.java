/*
 * Checks that Res finds a layout, a view id, a string and an animation by name and returns the
 * same ids as the generated R constants, and that a name matching nothing gives zero.
 */
package com.elnoren.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belvoro.zhangshangyutu.HostRunner;
import com.belvoro.zhangshangyutu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The lookups by name that the shared screens use instead of R. */
@RunWith(HostRunner.class)
public class ResTest {

	@Test
	public void namesResolveToTheAppsResourcesAndUnknownNamesToZero() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.yutu_main_activity, Res.getLayoutId(app, "yutu_main_activity"));
		assertEquals(R.id.fl_main, Res.getId(app, "fl_main"));
		assertEquals(R.string.hint_app_exit, Res.getStringId(app, "hint_app_exit"));
		assertEquals(R.anim.slide_in_right, Res.getResourceId(app, "anim", "slide_in_right"));
		// Zero is the not-found result callers must test for, because Android never gives a real
		// resource that id.
		assertEquals(0, Res.getDrawableId(app, "no_such_drawable"));
	}
}
