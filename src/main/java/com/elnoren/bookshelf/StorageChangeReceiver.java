/*
 * Finds book library folders on removable storage. The constructor lists directories beside the
 * primary external storage whose names start with sd or usb, and keeps those holding an
 * ssreader_ext subfolder in the shared static extInfoDirs. getExtInfoDirs returns the first match,
 * or a fixed default path when there is none.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

@Singleton
public class StorageChangeReceiver{
	
	private final static String TAG = StorageChangeReceiver.class.getSimpleName();
	private final static String BOOK_LIBRARY_EXT = "ssreader_ext";
	static final int CHANGED = 2;
	volatile int mFlag = 0;
	private File[] extDirs;
	static File[] extInfoDirs;
	
	Context context;
	
	public StorageChangeReceiver(){
		storageLocaltion();
		scanSD();
	}
	
	protected void storageLocaltion(){
		File sd = Environment.getExternalStorageDirectory();
		extDirs = (sd.getParentFile()).listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					String name = pathname.getName();
					if(name.startsWith("sd") || name.startsWith("usb")){
						return true;
					}
				}
				return false;
			}
		});
	}
	
	private void scanSD(){
		// listFiles returns null when the parent cannot be listed; then extInfoDirs keeps whatever
		// an earlier scan stored.
		if (extDirs==null || extDirs.length==0) {
			return;
		}
		ArrayList<File> l = new ArrayList<File>();
		for(File d:extDirs){
			File f = new File(d,BOOK_LIBRARY_EXT);
			if (f.exists() && f.isDirectory()) {
				Log.i(TAG, f+" is ssreader ext data.");
				l.add(f);
			}
		}
		extInfoDirs = l.toArray(new File[]{});
	}
	
	public String getExtInfoDirs(){
		if(extInfoDirs != null && extInfoDirs.length > 0){
			return extInfoDirs[0].toString();
		}
		return "/mnt/sdcard/ssreader";
	}

}
