/*
 * Deletes files in the "icon" resource directory whose last modification is more than five days
 * old, as a background task with no input, progress or result.
 */
package com.gartetor.logic;

import com.gartetor.resource.ResourceManager;
import com.gartetor.task.MyAsyncTask;

import java.io.File;

public class DeleteDatedIconTask extends MyAsyncTask<Void, Void, Void> {

	// 删除大于5天的缓存文件
	private final long DATED_MILL = 5 * (long) 24 * 3600 * 1000;
	
	@Override
	protected Void doInBackground(Void... params) {
		String iconDirPath = ResourceManager.getInstance()
				.getResourceDirectoryByType("icon")
				.toString();
		File iconDir = new File(iconDirPath);
		if (iconDir.exists()) {
			File[] files = iconDir.listFiles();
			// listFiles returns null when the path is not a listable directory, so the scan stops
			// there.
			if(files == null) 
				return null;
			for (File f : files) {
				if (System.currentTimeMillis() - f.lastModified() > DATED_MILL)
					f.delete();
			}
		}
		return null;
	}
}
