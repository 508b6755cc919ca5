/*
 * Builds the list of storage locations offered to the import browser. The root "/" is always
 * added, followed by external storage and the sibling "sdcard2" and "usbdisk" folders when each is
 * readable. Each entry is a map with path, dev and discript keys, with labels taken from string
 * resources. putDevList also records short names that findDev checks, so findDev gives meaningful
 * answers only after putDevList has run.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.os.Environment;

import com.elnoren.core.Res;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备管理类
 * 现只支持 sdcard sdcard2 /(手机系统根目录) usbdisk
 * findDev()方法中的参数 "sdcard" "sdcard2" "/" "usbdisk"
 * putDevList()包含了对设备的可读性判断
 * List 中的Map 包含了如下几项信息
 * path 文件所在路径
 * dev 设备信息
 * discript	对设备的描述
 */
public class DeviceManager{
	
	/**
	 * Holds short names ("/", "sdcard", "sdcard2", "usbdisk"), not full paths. findDev must be
	 * given these names.
	 */
	private Set<String> mDevSet = new HashSet<String>();
	private Context mContext;

	public DeviceManager(Context context){
		this.mContext = context;
	}
	public void putDevList(List<Map<String,Object>> deviceList) {
		/**
		 * 现在是通过不可靠方法 获取文件系统中支持的存储设备信息
		 */
		File sdcardF = Environment.getExternalStorageDirectory();
		// The parent of external storage is the folder searched for siblings. For example,
		// /mnt/sdcard gives /mnt, so the method probes /mnt/sdcard2 and /mnt/usbdisk.
		File mntF = sdcardF.getParentFile();	
		// Only the name set is reset here. deviceList is appended to, so the caller must pass an
		// empty list to avoid duplicates.
		mDevSet.clear();
		Map<String, Object> devMap = new HashMap<String, Object>();
		devMap.put("path", "/");
		devMap.put("dev", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_dev")));
		devMap.put("discript", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_dev_discript")));
		deviceList.add(devMap);
		// The root entry is added without a readability check.
		mDevSet.add("/");
		
		if (sdcardF.canRead()) {
			devMap = new HashMap<String, Object>();
			devMap.put("path", sdcardF.getAbsolutePath());
			devMap.put("dev", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_sdcard")));
			devMap.put("discript", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_sdcard_discript")));
			deviceList.add(devMap);
			mDevSet.add("sdcard");
		}
		
		File sdcard2F = new File(mntF.getAbsolutePath() + File.separator + "sdcard2");
		if(sdcard2F.canRead()) {
			devMap = new HashMap<String, Object>();
			devMap.put("path", sdcard2F.getAbsolutePath());
			devMap.put("dev", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_sdcard2")));
			devMap.put("discript", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_sdcard_discript")));
			deviceList.add(devMap);
			mDevSet.add("sdcard2");
		}
		
		File usbF = new File(mntF.getAbsolutePath() + File.separator + "usbdisk");
		if(usbF.canRead()) {
			devMap = new HashMap<String, Object>();
			devMap.put("path", usbF.getAbsolutePath());
			devMap.put("dev", mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_usb")));
			devMap.put("discript",  mContext.getString(Res.getResourceId(mContext, "string", "dev_manager_usb_discript")));
			deviceList.add(devMap);
			mDevSet.add("usbdisk");
		}
	}
	
	public boolean findDev(String destDev){
		return mDevSet.contains(destDev);
	}
	
	public boolean readMountsFile() {
		File mountsF = new File("/proc/mounts");
		BufferedReader br = null;
		boolean founded = false;
		if(mountsF.exists()){
			try {
				br = new BufferedReader(new FileReader(mountsF));
				String line = null;
				while ((line = br.readLine()) != null) {
					// Any line containing the text matches, whatever column it sits in, and the
					// first match ends the scan.
					if(line.indexOf("/mnt/usbdisk") > -1) {
						founded = true;
						break;
					}
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if(br != null) {
					try {
						br.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		// Stays false when /proc/mounts is missing or reading it fails.
		return founded;
	}
}
