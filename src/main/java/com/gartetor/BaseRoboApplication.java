/*
 * Sets up process-wide state when the application starts and tears part of it down on exit.
 * onCreate fills ConstantModule paths, actions and content URIs, gets or creates a stored random
 * number, hashes a device identifier, creates the home folder with a .nomedia marker, and then
 * unpacks bundled zip resources on a background thread when the local copy is missing or older.
 * The resource check reads and writes a "version" file inside the resources folder, and unzip
 * reports success through the unzipOk field. exit stops each service named in serviceNamePool,
 * starts a DeleteDatedIconTask and clears the static context.
 */
package com.gartetor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.webkit.CookieSyncManager;

import com.elnoren.ReaderApplication;
import com.elnoren.document.Global;
import com.elnoren.util.ConstantModule;
import com.gartetor.logic.DeleteDatedIconTask;
import com.gartetor.util.L;
import com.gartetor.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class BaseRoboApplication extends ReaderApplication {

	private static final String TAG = BaseRoboApplication.class.getSimpleName();

	/**
	 * Nonzero number kept in the "ssreader" preferences and assigned during onCreate, so it reads
	 * 0 until then.
	 */
	public static int HDD_INFO;
	/**
	 * Decimal text of a hashCode, not the raw MAC or device id.
	 */
	public static String UNIQUE_ID;

	public static final String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.2("
			+ android.os.Build.MODEL
			+ ","
			+ android.os.Build.VERSION.SDK
			+ ","
			+ android.os.Build.VERSION.RELEASE
			+ ")";

	/**
	 * Set in onCreate and cleared in exit, so getContext returns null before startup and after
	 * exit.
	 */
	private static Context context;

	/**
	 * Written by unzip and read by the extraction thread right after unzip returns; it is true
	 * only if the whole archive was read without an IOException.
	 */
	private boolean unzipOk;

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this;
		CookieSyncManager.createInstance(getApplicationContext());
		// initGlobalVariables must come before initHomeFolder and unZipFontFile, because both
		// dereference ConstantModule.homeFolder, which is assigned there.
		initGlobalVariables();
		initModulesGlobalVariables();
		initHomeFolder();
		unZipFontFile();
		initGlobal();
	}

	private void initHomeFolder(){
		if( ! ConstantModule.homeFolder.exists() ){
			ConstantModule.homeFolder.mkdirs();
		}
		
		// An empty .nomedia file tells the Android media scanner to skip this folder.
		File nomedia = new File(ConstantModule.homeFolder, ".nomedia");
		if( !nomedia.exists() ){
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initModulesGlobalVariables(){
		HDD_INFO = getHDDInfo();
		UNIQUE_ID = getDeviceUniqueId();
		L.i(TAG, "HDDINFO:" + HDD_INFO + ", uniqueId.hashCode() :" + UNIQUE_ID);
	}
	
	/**
	 * Prefers the Wi-Fi MAC and falls back to the telephony device id, returning the hashCode of
	 * whichever is chosen as a string.
	 */
	private String getDeviceUniqueId() {
		String uniqueId = "";
		String mac = getLocalMacAddress();
		if (!TextUtils.isEmpty(mac)) {
			// matches() must cover the whole string, so "00:00:00:00:00:00" is rejected as a
			// placeholder while "00:00:00:00:00:01" is kept.
			String reg = "[0:]+";
			Pattern pattern = Pattern.compile(reg);
			Matcher matcher = pattern.matcher(mac);
			if (matcher.matches()) {
				mac = null;
			}
		}
		
		if (!TextUtils.isEmpty(mac)) {
			uniqueId = mac;
		} else {
			String devId = getDeviceId_2();
			if (devId != null && devId.length() > 0) {
				uniqueId = devId;
			}
		}
		
		return (uniqueId.hashCode()) + "";
	}
	
	// 随机生成一个非零ID并保存，之后复用
	private int getHDDInfo(){

		SharedPreferences preferences = getSharedPreferences("ssreader", 0);
		int HDDINFO = preferences.getInt("HDDINFO", 0);
		if(HDDINFO == 0){
			Random r = new Random(System.nanoTime());
			// getInt returns 0 for a missing key, so 0 marks "not yet generated"; nextInt can
			// return 0, and the loop draws again until the value is nonzero.
			while(HDDINFO == 0){
				HDDINFO = r.nextInt();
			}
			// commit writes synchronously, so the value is on disk before onCreate continues.
			preferences.edit().putInt("HDDINFO", HDDINFO).commit();
			return HDDINFO; 
		}else{
			return HDDINFO;
		}
	}
	
	/**
	 * Protected so subclasses can point the constants elsewhere; an override still has to set
	 * homeFolder for the later startup steps.
	 */
	protected void initGlobalVariables() {
		ConstantModule.homeFolder = new File(
				Environment.getExternalStorageDirectory(),"elnoren/iLibrary");
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";

		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";// 阅读器入口点
		ConstantModule.packageName = "com.belvoro";

		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.HostActivityAction = "com.gartetor.ui.LocalResourceHostActivity";

		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.gartetor.dao/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://com.gartetor.dao/shelf/simple/book/");

		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://com.gartetor.dao/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://com.gartetor.dao/shelf/book/");

	}
	
	/**
	 * Returns "" when there is no Wi-Fi service or no connection info; otherwise it returns
	 * whatever getMacAddress gives.
	 */
	private String getLocalMacAddress() {
		String retVal = "";
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			retVal = "";
		} else {
			WifiInfo info = wifi.getConnectionInfo();
			if (info == null) {
				retVal = "";
			} else {
				retVal = info.getMacAddress();
			}
		}
		return retVal;
	}

	private String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String mDeviceId = tm.getDeviceId();
		return mDeviceId;
	}

	// 资源或皮肤目录缺失或版本过旧时，后台解压资源到主目录
	private void unZipFontFile() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			final File configFileDir = new File(ConstantModule.homeFolder,
					"resources");
			
			final File skinFileDir = new File(ConstantModule.homeFolder,
					"skin_res");
			final int newVersion = Integer.valueOf(getResources().getString(
					R.string.resources_version));
			
			int localVer = 0; 
			if (configFileDir.exists() && configFileDir.isDirectory()) {
				localVer = getLocalResVersion(configFileDir.getAbsolutePath());
			}
			
			// Extraction is skipped only when both folders exist and the recorded version is at
			// least the bundled one; for example, local 3 against bundled 4 unpacks again.
			if(configFileDir.exists() && configFileDir.isDirectory() && 
					skinFileDir.exists() && skinFileDir.isDirectory() && localVer >= newVersion){	
				return;
			}
			// Runs off the main thread, so onCreate returns before the files are written.
			Thread thread = new Thread() {
				public void run() {
					InputStream dataSource = getResources().openRawResource(
							R.raw.resources);
					if (dataSource != null) {
						float startTime = SystemClock.currentThreadTimeMillis();
						unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
						float endTime = SystemClock.currentThreadTimeMillis();
						// The version is recorded only after a complete extraction, so a failed
						// run is retried on the next start.
						if (unzipOk) {
							setLocalResVersion(configFileDir.getAbsolutePath(),
									newVersion);
						}
					}
					
					// The skin archive is unpacked whenever this thread runs, whatever the first
					// unzip's result, and its own outcome is not checked.
					copyDefaultReadBk();
				}
			};
			thread.start();
		}
	}

	private void copyDefaultReadBk() {
		InputStream dataSource = getResources().openRawResource(
				R.raw.skin_res);
		if (dataSource != null) {
			unzip(dataSource, ConstantModule.homeFolder.getAbsolutePath());
		}		
	}
	
	/**
	 * Overwrites the file with msg in the platform default charset and returns 0 on success or -1
	 * on any exception.
	 */
	public int writeFileSdcard(String fileName, String msg) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = msg.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Sizes the buffer from available() and returns "" if anything throws.
	 */
	public String readFileSdcard(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the write result, 0 or -1, but also returns 0 when the file could not be created and
	 * nothing was written.
	 */
	private int setLocalResVersion(String resDir, int newVer) {
		int rtVer = 0;
		String conDir = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			rtVer = writeFileSdcard(conDir, String.valueOf(newVer));
		}
		return rtVer;
	}

	/**
	 * Creates an empty version file if none exists; empty content yields 0, so any positive
	 * bundled version triggers extraction.
	 */
	private int getLocalResVersion(String resDir) {
		int rtVer = 0;
		String conDir = resDir + "/version";
		File configFile = new File(resDir, "version");
		if (!configFile.exists() || !configFile.isFile()) {
			try {
				configFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (configFile.exists() && configFile.isFile()) {
			String sVer = readFileSdcard(conDir);
			if (!sVer.equals("")) {
				rtVer = Integer.valueOf(sVer);
			} else {
				rtVer = 0;
			}
		}
		return rtVer;
	}

	/**
	 * Each entry is written under outputDirectory by its entry name, and a file's parent folders
	 * must already exist, because createNewFile throws otherwise and ends extraction with unzipOk
	 * still false.
	 */
	private void unzip(InputStream zipFileName, String outputDirectory) {
		unzipOk = false;
		try {
			ZipInputStream in = new ZipInputStream(zipFileName);
			File file = new File(outputDirectory);
			if (!file.exists()) {
				file.mkdir();
			}
			ZipEntry entry = in.getNextEntry();
			while (entry != null) {
				if (!entry.isDirectory()) {
					File file1 = new File(outputDirectory + File.separator
							+ entry.getName());
					file1.createNewFile();
					FileOutputStream out = new FileOutputStream(file1);
					int len = 0;
					byte[] buffer = new byte[1024];
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((len = in.read(buffer)) != -1) {
						// 写到输出流
						out.write(buffer, 0, len);
					}
					out.close();
				} else {
					// 取到文件夹名
					String name = entry.getName();
					// Drops the trailing '/' that zip directory entries carry; mkdir creates only
					// one level.
					name = name.substring(0, name.length() - 1);
					// 在输出目录下创建文件夹
					File file1 = new File(outputDirectory + File.separator
							+ name);
					file1.mkdir();
				}
				entry = in.getNextEntry();
			}
			in.close();
			unzipOk = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void checkUpdate(){
		Thread thread = new Thread() {
			public void run() {
			}
		};

		thread.start();
	}	

	private void initGlobal() {
		try {
			// serverVersion is fixed at 1, and if getPackageInfo throws, the earlier Global values
			// are left as they were.
			Global.localVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			Global.localVerName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			Global.serverVersion = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void exit(){
		// Each name in serviceNamePool is resolved with Class.forName; a name that does not
		// resolve is logged and skipped, and the remaining services are still stopped.
		super.exit();

		for(String serviceName : serviceNamePool){
			try {
				stopService(new Intent(this, Class.forName(serviceName)));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		DeleteDatedIconTask task = new DeleteDatedIconTask();
		task.execute();
		
		// Cleared last, after the service and cleanup calls that run on this instance.
		context = null;
	}
	
	public static Context getContext(){
		return context;
	}
}
