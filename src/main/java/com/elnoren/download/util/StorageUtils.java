/*
 * Checks whether external storage is mounted and whether its root directory can be written.
 */
package com.elnoren.download.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** SD卡是否存在 */
	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡是否可写 */
	public static boolean isSdCardWrittenable() {
		File sdcard = Environment.getExternalStorageDirectory();
		// Writable means mounted, a non-null storage root and canWrite true on that root.
		return isSDCardPresent() && sdcard != null && sdcard.canWrite();
	}
}
