/*
 * A process-wide singleton that lays out resource directories under one module home. init creates
 * the home if it is missing and registers one directory per resource type, and some types share
 * the same folder. ResourcePathGenerator reads these directories back by type, so init must run
 * before its paths point anywhere useful. The release methods here do nothing.
 */
package com.gartetor.resource;

import java.io.File;
import java.util.List;

/** 此类管理资源文件，目前主要是图片和图标资源 */
public class ResourceManager extends AbsResourceManager {
	
	public final static String TYPE_IMAGE = "images";
	public final static String TYPE_ICON = "icon"; 
	public final static String TYPE_OPDS_COVER = "opds_cover";  /**< 资源封面 */
	public final static String TYPE_RESOURCE_COVER = "resource_cover"; /**< 资源封面 */
	public final static String TYPE_SITE_COVER = "site_cover"; /**< 站点图标 */
	public final static String TYPE_BEAUTIFUL_LIBRARY_PHOTO = "beautiful_library_photo";
	
	private static ResourceManager mResourceManager = null;
	private File mMoudleHome;
	
	private ResourceManager() {
		
	}
	
	public static synchronized ResourceManager getInstance() {
		return mResourceManager == null ? (mResourceManager = new ResourceManager()) : mResourceManager;
	}
	
	@Override
	public void init(File moudleHome) {
		if(moudleHome == null) {
			return ;
		}
		
		if(!moudleHome.isDirectory()) {
			moudleHome.mkdirs();
		}
		
		mMoudleHome = moudleHome;
		addResourceDirectory(TYPE_IMAGE, new File(mMoudleHome, TYPE_IMAGE));
		// Both cover types share the images folder, so their files are told apart only by the
		// cover_ and resource_ name prefixes used in ResourcePathGenerator.
		addResourceDirectory(TYPE_OPDS_COVER, new File(mMoudleHome, TYPE_IMAGE));
		addResourceDirectory(TYPE_RESOURCE_COVER, new File(mMoudleHome, TYPE_IMAGE));
		addResourceDirectory(TYPE_SITE_COVER, new File(mMoudleHome, "covers"));
		addResourceDirectory(TYPE_ICON, new File(mMoudleHome, "icons"));
		// This reads back the images entry registered above, so it must stay after that step; the
		// result is home/images/pho.
		addResourceDirectory(TYPE_BEAUTIFUL_LIBRARY_PHOTO, new File(getResourceDirectoryByType(TYPE_IMAGE),"pho"));
	}

	@Override
	public void release() {
		
	}
	

	@Override
	public List<File> getReleaseDirectorys() {
		return null;
	}

	@Override
	public void releaseAllResources() {
		
	}
}
