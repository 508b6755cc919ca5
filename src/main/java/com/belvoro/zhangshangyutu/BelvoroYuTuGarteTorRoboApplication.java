/*
 * Sets up product-wide static configuration for this library app when the application class loads,
 * before any instance or activity runs. The static block writes flags, intent action names,
 * storage paths, content-provider URIs and service endpoints into static fields of shared config
 * holders, which the shared framework then reads. Several values are built from ones set earlier
 * in the same block, so the order of the assignments matters. At run time the only instance
 * behaviour is the bookshelf hook, which installs this app's callback on the shared bookshelf
 * manager.
 */
package com.belvoro.zhangshangyutu;

import android.net.Uri;
import android.os.Environment;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.core.util.AppGlobalConfig;
import com.elnoren.share.Constants;
import com.elnoren.util.ConstantModule;
import com.elnoren.util.StatWrapper;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.GarteTorRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.push.PushConfig;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.util.ProductConfig;
import com.gartetor.weibo.WeiboApplicationConfig;

import java.io.File;

public class BelvoroYuTuGarteTorRoboApplication extends GarteTorRoboApplication {
	static {		
		ProductConfig.version = "6.2.5";		
		
		ApplicationConfig.isAreaLibrary = true;
		ProductConfig.productId = 101;
		ProductConfig.clientType= "androidphone";
		ApplicationConfig.isShowNewsNavigationActivity = false;
		ApplicationConfig.isShowSchoolsNearBy = false;
		ApplicationConfig.isVisibleHomeButton=false;
		ConstantModule.isReisterShuCangShow=true;
		
		WeiboApplicationConfig.APP_DOWNLOAD_URL = "http://portal.example/apis/other/apk.jspx?apkid=com.belvoro.zhangshangyutu";
		
		ConstantModule.subFolderRelativePath = "elnoren/belvoroZhangShangyutu";
		// Must come after subFolderRelativePath is set, because the home folder is the external
		// storage root plus that relative path; the user directory and video folder further down
		// are in turn built from this folder.
		ConstantModule.homeFolder = new File(Environment.getExternalStorageDirectory(), ConstantModule.subFolderRelativePath);
		ConstantModule.USER_AGENT="SSREADER/3.9.4.2010_ANDROID_2.6";
		ConstantModule.SS_VER="android2.2_SSREADER/4.0.0.0001";
				
		ConstantModule.provider_package_name = "com.belvoro.zhangshangyutu.dao";
		ApplicationConfig.isUpdateVersion=true;
		ApplicationConfig.loadNextPageAction = "com.belvoro.zhangshangyutu.loadNextPageAction";
		ApplicationConfig.notifyDataAction   = "com.belvoro.zhangshangyutu.notifyDataAction";
		
		ScholarshipConfig.isAddResourceToFavorite = true;
		ConstantModule.ReaderExAction = "com.belvoro.zhangshangyutu.reader.ReaderEx";
		
		ConstantModule.packageName = "com.belvoro.zhangshangyutu";
		ConstantModule.PathRequestActivityAction = "com.belvoro.zhangshangyutu.PathRequestActivity";
		ConstantModule.BookShelfAction = "com.belvoro.zhangshangyutu.BookShelf";
		ConstantModule.HttpServerAction = "com.belvoro.zhangshangyutu.HttpAsyncService";
		ConstantModule.BookDownloadManagerAction = "com.belvoro.zhangshangyutu.SsreaderBookDownloadManager";
		ConstantModule.BookUploadManagerAction = "com.belvoro.zhangshangyutu.SsreaderBookUploadManager";
		// Chains the host action and then the home action to the bookshelf action, so the
		// bookshelf screen serves as the app's home; the bookshelf action has to be assigned first
		// or these would copy its earlier value.
		ConstantModule.HostActivityAction = ConstantModule.BookShelfAction;
		ProductConfig.homeAction = ConstantModule.HostActivityAction;
		ConstantModule.RSSDownloadServiceAction = "com.belvoro.zhangshangyutu.logic.RssDownloadService";

		// Every provider URI uses provider_package_name as its authority, so these must follow its
		// assignment; the by-id and by-md5 forms end with a slash, so a key concatenated onto them
		// becomes the last path segment.
		ConstantModule.BooksProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/books");
		ConstantModule.BooksProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/book/");
		ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/bookpath");
		ConstantModule.BooksProviderModel_BOOK_BY_MD5_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/book/md5/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/simple/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/simple/book/");
		ConstantModule.ShlefProviderModel_ALL_BOOKS_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/books");
		ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI = Uri.parse("content://" + ConstantModule.provider_package_name + "/shelf/book/");

		ConstantModule.USER_ROOT_DIR = ConstantModule.homeFolder.getAbsolutePath() + "/Users/";
		ConstantModule.isAutoRetryDownload = false;
		ConstantModule.oneUserDb = true;
		
		WebInterfaces.URL_SCHOOLCOUNT = "http://portal.example/apis/unit/schools4Area.jspx?areaId=571&vs=true";
		WebInterfaces.URL_SCHOOLLIST = "http://portal.example/apis/unit/schools4Area.jspx?areaId=571";
		
		Constants.APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
		
		VideoModuleConfig.videoFolderPath = ConstantModule.homeFolder.getAbsolutePath() + "/video";
		
		PushConfig.APP_MAIN_ACTIVITY = "com.gartetor.ui.MainActivity";
		// LoginAction is assigned again further down; since the block runs top to bottom, the
		// later value is the one that stays.
		ApplicationConfig.LoginAction = "com.gartetor.ui.LoginActivity";

		StatWrapper.proxy = com.gartetor.util.StatWrapper.class;
		
		AppGlobalConfig.STARTACTIVITY = "com.belvoro.zhangshangyutu.startactivity";
		AppGlobalConfig.STOPACTIVITY = "com.belvoro.zhangshangyutu.stopactivity";
		
		ApplicationConfig.SelectSchoolAction = "com.belvoro.zhangshangyutu.SelectLibActivity";
		ApplicationConfig.LoginAction = "com.belvoro.zhangshangyutu.YuTuLoginActivity";
		
		ScholarshipConfig.isUseAction4TitledWebviewer=true;
		// Built from packageName, which is assigned earlier in this block.
		ScholarshipConfig.titledWebviewerAction = ConstantModule.packageName + ".WebAppViewer";
	}
	public static boolean isLoadSchools=false;

	/**
	 * Framework hook for bookshelf setup; it registers this app's callback on the shared
	 * BookShelfManager singleton, so bookshelf actions are routed to that callback.
	 */
	@Override
	protected void initBookShelf() {
		BookShelfManager manager=BookShelfManager.getInstance();
		manager.setCallBack(new YuTuBookShelfActionCallBackInstance());
		
	}
}
