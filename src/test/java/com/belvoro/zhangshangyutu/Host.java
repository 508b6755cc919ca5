package com.belvoro.zhangshangyutu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.util.ConstantModule;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What Android does for the app on a phone and Robolectric leaves to the test: a mounted SD card, a Wi-Fi
 * connection, services that run when they are bound or started, activities that run when they are started,
 * and the stand-in server behind every remote host.
 */
public class Host {

	/**
	 * Every service built by bindServices. They stay referenced for the whole JVM.
	 */
	private static final List<Service> services = new ArrayList<Service>();

	/** Call first in a test (run by HostRunner, which starts the server): SD card mounted, Wi-Fi on, the app's services bindable. */
	public static Application prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Many screens check for a connection first; without an active network they show an
		// offline state.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// an activity the manifest cannot resolve fails to start, as on a phone
		shadowOf(app).checkActivities(true);
		outsideScreens(app);
		bindServices(app);
		// the SD card outlives a test in this JVM: no book downloaded by an earlier test
		for (String dir : new String[] { "99000001", "99000002", "queue" }) {
			// Test books are stored under these folders of homeFolder. A download left by an
			// earlier test would change what a later one sees.
			Utils.deleteFiles(new File(ConstantModule.homeFolder, dir).getPath());
		}
		return app;
	}

	/** The outside apps' screens every phone has that the app starts: the image picker (GET_CONTENT image/*). */
	private static void outsideScreens(Application app) {
		try {
			ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
			IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers each service of the manifest so that bindService, by class or by an action of its filters, connects to it. */
	private static void bindServices(Application app) {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			ShadowApplication shadowApp = shadowOf(app);
			// The same service instance and binder answer every intent that can reach it. The app
			// may bind by component, by action with its package, or by action alone.
			for (ServiceInfo si : info.services) {
				ComponentName name = new ComponentName(app.getPackageName(), si.name);
				List<Intent> intents = new ArrayList<Intent>();
				intents.add(new Intent().setComponent(name));
				for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
					for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext();) {
						String action = it.next();
						intents.add(new Intent(action).setPackage(app.getPackageName()));
						intents.add(new Intent(action));
					}
				}
				IBinder binder = null;
				for (Intent intent : intents) {
					if (binder == null) {
						// The service is built once, on its first intent.
						Service service = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class), intent).create().get();
						services.add(service);
						binder = service.onBind(intent);
						// A service that returns no binder gets no registration at all: the break
						// skips its remaining intents.
						if (binder == null) {
							break;
						}
					}
					shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the services the app has started since the last call, as Android would. */
	public static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains the queue, including services started by the services run here.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				String cls = intent.getComponent() != null ? intent.getComponent().getClassName()
						: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
				// Runs onStartCommand with flags 0 and start id 1, as for a first start.
				Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The launcher starts the splash, which loads the library list and opens the main screen. */
	public static YuTuMainActivity startApp() {
		final Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Robolectric.buildActivity(LogoYuTuActivity.class, launcher).setup();
		waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the splash asked for the next screen, and the library list is
				// loaded.
				return shadowOf(app).peekNextStartedActivity() != null && BelvoroYuTuGarteTorRoboApplication.isLoadSchools;
			}
		});
		return startNext(YuTuMainActivity.class);
	}

	/** Starts the next activity the app asked for, as Android would, and returns it. */
	public static <T extends Activity> T startNext(Class<T> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		String cls = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// An activity-alias in the manifest is started as its targetActivity, so the comparison
		// uses that class.
		android.content.pm.ActivityInfo alias = aliasOf(cls);
		if (alias != null) {
			cls = alias.targetActivity;
		}
		// Fails the test when the app started a different screen than expected.
		if (!cls.equals(expected.getName())) {
			throw new AssertionError("started " + cls + ", not " + expected.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		idle();
		return controller.get();
	}

	/** The manifest's activity-alias of that name (it starts its targetActivity), or null. */
	private static android.content.pm.ActivityInfo aliasOf(String name) {
		try {
			android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), name), 0);
			// A plain activity has no targetActivity, or one equal to its own name; neither counts
			// as an alias.
			return info.targetActivity != null && !info.targetActivity.equals(name) ? info : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Rows of a list, its header and footer views left out. */
	public static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return a == null ? 0 : a.getCount();
	}

	public static void waitRows(final ListView lv, final int n) {
		waitFor(15, new Callable<Boolean>() { public Boolean call() { return rows(lv) == n; } });
	}

	/** Lets posted work run; the background threads are real, so this also waits a little for them. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (at most the given seconds of real time) until the condition holds, running the main looper meanwhile. */
	public static void waitFor(int seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			// The condition is checked before the first sleep, so a condition already true returns
			// at once. Each round sleeps 50 ms of real time for background threads, then advances
			// the main looper by 50 ms.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the activity shows the text. */
	public static void waitText(int seconds, final Activity a, final String text) {
		waitFor(seconds, new Callable<Boolean>() {
			public Boolean call() {
				return texts(a).toString().contains(text);
			}
		});
	}

	/** The first view of a type in a view tree (depth first), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The visible view that shows exactly this text (depth first), or null. */
	public static View withText(View v, String text) {
		// Invisible views and their whole subtrees never match; only exact text counts.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Logs in to a library on the YuTu login screen, started by its action as the app starts it. */
	public static YuTuLoginActivity login(final int schoolId, String username, String password) {
		final Application app = RuntimeEnvironment.getApplication();
		// The library list loads asynchronously, so the school must be in the DB before its area
		// can be read.
		waitFor(30, new Callable<Boolean>() {
			public Boolean call() {
				return SqliteSchoolsDao.getInstance(app).get(schoolId) != null;
			}
		});
		SaveLoginInfo.saveSchoolId(app, schoolId);
		SaveLoginInfo.saveAreaId(app, SqliteSchoolsDao.getInstance(app).get(schoolId).getAreaId());
		app.startActivity(new Intent(ApplicationConfig.LoginAction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return login(username, password);
	}

	/** Logs in on the login screen the app just started; returns when it closed or shows an error. */
	public static YuTuLoginActivity login(String username, String password) {
		YuTuLoginActivity login = startNext(YuTuLoginActivity.class);
		((EditText) login.findViewById(R.id.etUsername)).setText(username);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.tvLogin).performClick();
		waitLoginDone(login);
		return login;
	}

	/** Waits until the login screen closes or shows an error dialog. */
	public static void waitLoginDone(final Activity login) {
		// The latest dialog at the start of the wait is the baseline. Only a newer dialog that is
		// showing counts as an error.
		final Dialog before = ShadowDialog.getLatestDialog();
		waitFor(20, new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** The text of the latest toast, also where the app shows it in a view of its own (ToastManager). */
	public static String lastToast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// ToastManager puts its text in a TextView of its own; a plain toast's text is read from
		// the shadow.
		if (toast.getView() instanceof TextView) {
			return ((TextView) toast.getView()).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts an activity shows, in screen order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view tree shows, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Whitespace-only texts are skipped; the rest are trimmed.
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into target/screens/<name>.png and returns the file. */
	public static File screenshot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out is drawn at 480 × 800.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}
