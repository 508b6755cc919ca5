/*
 * Application class that fills shared configuration fields (folders, intent actions,
 * content-provider URIs, feature flags) when the class loads. In onCreate it sets the network user
 * agent and registers callbacks with the bookshelf, scholarship and statistics managers. It also
 * extracts bundled web scripts to external storage and starts a background lookup of the
 * first-launch time. The static block runs once at class load, before any instance method, so
 * values such as ConstantModule.homeFolder are already set when onCreate uses them. exit() clears
 * web caches before handing off to the base class.
 */
package com.gartetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.core.util.StrictModeUtil;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.push.PushConfig;
import com.gartetor.resource.ResourceManager;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.statistics.StatisticsManager;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class GarteTorRoboApplication extends BaseRoboApplication {	
	private static final String TAG = GarteTorRoboApplication.class.getSimpleName();
	
	static {
		// Several assignments below are built from earlier ones, so their order inside this block
		// matters.
		ProductConfig.version = "6.2";
		ProductConfig.clientType = "androidphone";
		
		//应用配置参数
		ApplicationConfig.isShowNewsNavigationActivity = true;
		ApplicationConfig.isVisibleHomeButton = false;
		ConstantModule.isReisterShuCangShow = true;
		
		//微博参数配置
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://api.library.example/apis/other/apk.jspx?apkid=com.belvoro";
		
		//应用目录参数
		ConstantModule.subFolderRelativePath = "elnoren/iLibrary";
		// Needs subFolderRelativePath from the line above; the external-storage path is resolved
		// once, at class load, and is not checked again later.
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), ConstantModule.subFolderRelativePath);
		
		
		ConstantModule.USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER = "android2.2_SSREADER/4.0.0.0001";
		ConstantModule.provider_package_name = "com.gartetor.dao";
		
		//更新版本
		ApplicationConfig.isUpdateVersion = true;
		
		ApplicationConfig.loadNextPageAction = "com.belvoro.loadNextPageAction";
		ApplicationConfig.notifyDataAction = "com.belvoro.notifyDataAction";
		
		//更改为添加到收藏夹
		ScholarshipConfig.isAddResourceToFavorite = true;
		
		
		ConstantModule.ReaderExAction = "com.gartetor.reader.ReaderEx";
		ConstantModule.packageName = "com.belvoro";
		ConstantModule.PathRequestActivityAction = "com.elnoren.pathserver.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.elnoren.bookshelf.BookShelf";
		ConstantModule.HttpServerAction = "com.gartetor.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.gartetor.SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = "com.gartetor.SsreaderBookUploadManager";
		// Copies the bookshelf action string, so it must stay after that assignment.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ConstantModule.RSSDownloadServiceAction = "com.gartetor.logic.RssDownloadService";
		// Each provider URI here is built by string concatenation from provider_package_name, so
		// that field must be set first; the all-books URI, for example, ends in /books under that
		// authority.
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/bookpath");
		ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/book/md5/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://"+ConstantModule.provider_package_name+"/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://"+ConstantModule.provider_package_name+"/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://"+ConstantModule.provider_package_name+"/shelf/book/");

		
		//为每个用户分别创建目录  Users/xxxx_username/xxxxx
		ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath() + "/Users/";
		ConstantModule.isAutoRetryDownload = false;
		
		//所有用户只用创建一个数据库
		ConstantModule.oneUserDb = true;
		
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath() + "/video";
		
		//推送配置
		PushConfig.APP_MAIN_ACTIVITY = "com.gartetor.ui.MainActivity";
		
		//统计配置
		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
		
		//Activity生命周期事件
		AppGlobalConfig.STARTACTIVITY = "com.belvoro.startactivity";
		AppGlobalConfig.STOPACTIVITY = "com.belvoro.stopactivity";
		
		ScholarshipConfig.isUseAction4TitledWebviewer = true;
		// Built from packageName, which is assigned above; the result is packageName followed by
		// .WebAppViewer.
		ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName + ".WebAppViewer";
	}

	public void onCreate() {
		// Runs before super.onCreate(), so NetUtil.USER_AGENT already holds the app-specific
		// string while the base class start-up code runs.
		initUserAgent(this);
		
		DisplayUtil.getDensity(this.getApplicationContext());
		
		StrictModeUtil.enableStrictMode();
		
		super.onCreate();
		
		L.i(TAG, "GarteTorRoboApplication onCreate");
		
		//初始化书架管理器
		initBookShelf();
		
		//文献模块回调（收藏、用户信息）
		ScholarshipManager.getInstance().setScholarshipActionCallback(new ScholarshipActionCallbackImpl(this));
		
		//初始化统计管理器
		initStatisticsManager();
		
		//解压网页脚本到SD卡
		unzipJSBridgeToSd();
		
		//获取首次启动时间
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any failure, including network or JSON errors, is swallowed here. Nothing is
				// stored on failure, so the lookup is simply tried again on the next start.
				try {
					getFirstLaunchTime();
				} catch (Exception e) {
				}
			}
		}).start();
		
		//异常崩溃处理
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(this);  
		
		ResourceManager.getInstance().init(ConstantModule.homeFolder);
	}
	
	protected void initBookShelf(){
		BookShelfManager bsm = BookShelfManager.getInstance();
		bsm.setCallBack(new BookShelfActionCallBackInstance());
	}
	
	private void initStatisticsManager() {
		StatisticsManager statisticsManager = StatisticsManager.getInstance(this.getApplicationContext());
		statisticsManager.setStatisticsCallBack(new StatisticsCallBackImpl());
	}
	
	/**
	 * 初始化User-Agent
	 * @param context
	 */
	public static void initUserAgent(Context context){
		// With a productId of 5, versionName 6.2 and versionCode 62, the string becomes
		// Mobilelibrary_5_6.2_android_phone_62. If the package lookup fails, USER_AGENT keeps its
		// previous value.
		try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            NetUtil.USER_AGENT = String.format(
                    "Mobilelibrary_%d_%s_android_phone_%d",
                    ProductConfig.productId,pi.versionName, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void initGlobalVariables() {
	}
	
	@Override
	public void exit() {
		// The exit is reported to statistics and the web caches are cleared before the base class
		// runs its own exit.
		com.gartetor.util.StatWrapper.onExitApplication(this.getApplicationContext());
		
		deleteWebCache();
		
		super.exit();
	}
	
	/**
	 * Returns true only when both script files were already present. If either one is missing,
	 * both are deleted and the bundled zip is extracted again, so a half-present pair is replaced
	 * rather than topped up.
	 */
	private boolean unzipJSBridgeToSd(){
		File cacheDir = new File(ConstantModule.homeFolder,"webCache");
		if(!cacheDir.exists()){
			// mkdirs also creates missing parent folders, so the single-level mkdir inside unzip
			// finds this folder already in place.
			cacheDir.mkdirs();
		}
		boolean isAlreadyExists = false;
		File jsbridge = new File(cacheDir,"CXJSBridge.js");
		File jsquery = new File(cacheDir,"jquery.js");
		
		if(!(jsquery.exists() && jsbridge.exists()))
		{
			jsquery.delete();
			jsbridge.delete();

			InputStream ins = getResources().openRawResource(com.belvoro.R.raw.webcache);
			this.unzip(ins, cacheDir.getAbsolutePath());	
		}else{
			isAlreadyExists = true;
		}
		
		return isAlreadyExists;
	}
	
	/**
	 * Writes each zip entry under outputDirectory, using the entry name as a relative path.
	 * Directory entries get a single mkdir, so a file's folder exists only if the archive lists
	 * that folder first. An IOException is printed and ends the extraction.
	 */
	private void unzip(InputStream inputStream, String outputDirectory)
	{
        try
        {
            ZipInputStream in = new ZipInputStream(inputStream);

            File file = new File(outputDirectory);
            if (!file.exists())
            {
                    file.mkdir();
            }

            ZipEntry entry = in.getNextEntry();
            while (entry != null)
            {
                    if (!entry.isDirectory())
                    {
                            File files = new File(outputDirectory + File.separator
                                            + entry.getName());
                            // create file
                            files.createNewFile();
                            FileOutputStream out = new FileOutputStream(files);
                            // read
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            // read returns -1 at the end of the current entry, not the whole
                            // archive, so this loop copies exactly one entry.
                            while ((len = in.read(buffer)) != -1)
                            {
                                    out.write(buffer, 0, len);
                            }

                            out.close();
                    }
                    else
                    {
                            String name = entry.getName();
                            // Drops the trailing slash of a directory entry name before creating
                            // the folder; for example, images/ becomes images.
                            name = name.substring(0, name.length() - 1);
                            File files = new File(outputDirectory + File.separator + name);
                            files.mkdir();
                    }
                    entry = in.getNextEntry();
            }
            in.close();
        }
        catch (FileNotFoundException e)
        {
                e.printStackTrace();
        }
        catch (IOException e)
        {
                e.printStackTrace();
        }
}
	
	/**
	 * 获取客户端首次连接服务器的时间
	 * @return 返回首次启动时间（服务器时间），返回0表示获取失败
	 * @throws Exception
	 */
	public synchronized long getFirstLaunchTime() throws Exception {
		// Stays 0 unless a positive stored or fetched time is found, so 0 means unknown. The
		// method is synchronized, so a second caller waits and then sees any value the first one
		// saved.
		long time4result = 0;
		
		// The first positive time is cached in this private preferences file under
		// first_launch_time, and once it is saved later calls skip the network.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("gartetor", Context.MODE_PRIVATE);
		long firstLaunchTime = sp.getLong("first_launch_time",  0);
		if (firstLaunchTime > 0) {
			time4result = firstLaunchTime;
		} else {
			//本地没有记录，网络请求（用于记录服务器时间）
			String url = "http://api.library.example/apis/common/common.jspx";
			// This call blocks, and onCreate calls this method from a worker thread. Only a reply
			// with result 1 and msg.time above 0 is used; any other JSON reply returns 0 and
			// stores nothing. Text that is not JSON makes the JSONObject constructor throw.
			String result = NetUtil.getString(url);
			
			if (result != null && !result.trim().equals("")) {
				JSONObject joResult = new JSONObject(result);
				
				int r = joResult.optInt("result", 0);
				if (r == 1) {
					JSONObject joMsg = joResult.optJSONObject("msg");
					if (joMsg != null) {
						firstLaunchTime = joMsg.optLong("time", 0);
						
						if (firstLaunchTime > 0) {
							//获取成功，保存到本地
							sp.edit().putLong("first_launch_time", firstLaunchTime).commit();
							time4result = firstLaunchTime;
						}
					}
				}
			}
		}
		
		return time4result;
	}
	
	/**
	 * 删除网页缓存数据
	 */
	public void deleteWebCache() {
		// Removes the app cache directory, the Cache folder inside the app's webview directory,
		// and the two WebView database files.
		FileManager fm = new FileManager();
		
		fm.delDir(getCacheDir());
		
		// getDir creates the webview directory if it is missing.
		File webViewDir = getDir("webview", 0);
		File webViewCacheDir = new File(webViewDir, "Cache");
		fm.delDir(webViewCacheDir);
		
		deleteDatabase("WebView.db");
		deleteDatabase("WebViewCache.db");
	}
	
}
