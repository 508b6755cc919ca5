/*
 * One test launches the splash activity with a launcher intent and follows start-up through to
 * YuTuMainActivity. It checks the files and preference that start-up prepares, and the tile that
 * opens a library page.
 */
package com.belvoro.zhangshangyutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnoren.util.ConstantModule;
import com.gartetor.school.dao.SqliteSchoolsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/** The app starts from its launcher: splash, library list into the schools DB, then the main screen whose tiles find their libraries. Also the README's start command. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startsFromTheLauncherToTheMainScreen() throws Exception {
		final Application app = Host.prepare();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Robolectric.buildActivity(LogoYuTuActivity.class, launcher).setup();
		// Waits first until the splash screen has requested its next activity, then until the
		// application's isLoadSchools flag turns true.
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Host.waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return BelvoroYuTuGarteTorRoboApplication.isLoadSchools;
			}
		});
		YuTuMainActivity main = Host.startNext(YuTuMainActivity.class);

		assertTrue(new File(ConstantModule.homeFolder, ".nomedia").exists());
		assertTrue(new File(ConstantModule.homeFolder, "webCache/CXJSBridge.js").exists());
		// The font and the skin folder can appear later than the files checked above, so they are
		// polled instead of asserted.
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return new File(ConstantModule.homeFolder, "resources/fonts/fzxh_GBK.ttf").exists()
						&& new File(ConstantModule.homeFolder, "skin_res").isDirectory();
			}
		});
		main.findViewById(R.id.tvBb).performClick();
		Intent tile = shadowOf(main).getNextStartedActivity();
		assertEquals(SubscriptionActivity.class.getName(), tile.getComponent().getClassName());
		// Tile tvBb must open school 7313, passing the OPAC URL stored for that school in the
		// schools database, and that URL must not be null.
		assertEquals("7313", tile.getStringExtra("schoolId"));
		assertEquals(SqliteSchoolsDao.getInstance(app).get(7313).getOpacUrl(), tile.getStringExtra("opacUrl"));
		assertNotNull(tile.getStringExtra("opacUrl"));
		Host.waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				// first_launch_time reads 0 until it is recorded, so a positive value shows the
				// first launch was saved.
				return app.getSharedPreferences("gartetor", 0).getLong("first_launch_time", 0) > 0;
			}
		});

		System.out.println("main screen: " + Host.texts(main));
		System.out.println("screenshot: " + Host.screenshot(main, "main"));
		assertEquals(main.getClass(), YuTuMainActivity.class);
	}
}
