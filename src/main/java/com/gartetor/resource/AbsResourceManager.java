/*
 * Keeps two string-keyed registries for subclasses: child managers by module name, and directories
 * by resource type. Subclasses fill the directory registry through addResourceDirectory while they
 * run init, and each directory is created on disk as it is registered. Callers then look
 * directories up by type. In both registries the first entry for a key wins and later ones are
 * ignored.
 */
package com.gartetor.resource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源管理器的抽象方法
 */
public abstract class AbsResourceManager {
	
	/** 子类中提供了资源管理器，父类通过HashMap管理。*/
	private Map<String, AbsResourceManager> mResourceManagerMap = new HashMap<String, AbsResourceManager>();
	private Map<String, File> mResourceDirectory = new HashMap<String, File>();
	
	public AbsResourceManager getResourceManager(String moudle) {
		return mResourceManagerMap == null ? null : mResourceManagerMap.get(moudle);
	}
	
	public void addResourceManager(String moudle, AbsResourceManager manager) {
		if(mResourceManagerMap == null) {
			mResourceManagerMap = new HashMap<String, AbsResourceManager>();
		}
		
		// A second manager under a module name already present is dropped, not swapped in.
		if(!mResourceManagerMap.containsKey(moudle)) {
			mResourceManagerMap.put(moudle, manager);
		}
	}
	
	public Map<String, AbsResourceManager> getAllResourceManager() {
		return mResourceManagerMap;
	}
	
	public File getResourceDirectoryByType(String type) {
		return (type == null || mResourceDirectory == null) ? null : mResourceDirectory.get(type);
	}
	
	public abstract void init(File moudleHome);
	
	public abstract void release();
	
	/** 释放所有的资源文件。 */
	public abstract void releaseAllResources();

	/** 
	 *	获得释放资源文件的文件夹。 
	 */
	public abstract List<File> getReleaseDirectorys();
	
	protected void addResourceDirectory(String type, File file) {
		if(file == null) {
			return ;
		}
		
		if(mResourceDirectory == null) {
			mResourceDirectory = new HashMap<String, File>();
		}
		
		// Only the first registration of a type touches the disk; a repeat with another file
		// leaves both the map and the file system as they were.
		if(!mResourceDirectory.containsKey(type)) {
			mResourceDirectory.put(type, file);
			// 目录不存在时创建
			if(!file.isDirectory()) {
				file.mkdirs();
			}
		}
	}
}
