/*
 * Installs itself as the process-wide default uncaught-exception handler through the singleton's
 * init, remembering whichever handler was set before. When a thread dies, uncaughtException builds
 * a plain-text report, logs it and writes it to a new file under a crash folder. It then passes
 * the same exception on to the remembered handler. The report holds the time, app version, device
 * model, SDK level, thread name and stack trace. init must run before a crash can be recorded, and
 * the application it stores is used both for the version lookup and as the fallback folder.
 */
package com.gartetor;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.elnoren.util.ConstantModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入 homeFolder/crash 下的日志文件，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	private Application application;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that two threads calling this for the first time at once still share one
	 * instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Application application) {
		this.application = application;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this object is already installed keeps defaultHandler from pointing at
		// itself, which would make uncaughtException call itself endlessly; a second init
		// therefore only replaces application.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			Log.e(TAG, "save crash info failed", e);
		}
		// When no handler was installed before init, nothing runs after the report is saved.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		pw.println("time=" + time);
		if (application != null) {
			// If this lookup throws, the exception leaves the method before Log.e, so the report
			// reaches neither logcat nor a file.
			PackageInfo pi = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
			pw.println("versionName=" + pi.versionName);
			pw.println("versionCode=" + pi.versionCode);
		}
		pw.println("model=" + Build.MODEL);
		pw.println("sdk=" + Build.VERSION.SDK_INT);
		pw.println("thread=" + thread.getName());
		ex.printStackTrace(pw);
		pw.flush();
		String info = sw.toString();
		Log.e(TAG, info);

		File folder = ConstantModule.homeFolder;
		// Falls back to the app's private files folder when homeFolder is unset; with neither
		// folder, the report is only logged.
		if (folder == null && application != null) {
			folder = application.getFilesDir();
		}
		if (folder == null) {
			return;
		}
		File crashDir = new File(folder, "crash");
		if (!crashDir.exists()) {
			crashDir.mkdirs();
		}
		// The millisecond time in the name gives each crash its own file rather than overwriting
		// an earlier one.
		File file = new File(crashDir, "crash-" + System.currentTimeMillis() + ".log");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(info.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
