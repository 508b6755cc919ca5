/*
 * Static helpers for files, streams, images and the task list: recursive deletion, turning a Uri
 * into a file path, reading a whole stream as UTF-8 text, writing a Bitmap as PNG, extracting a
 * zip stream under a folder, and finding the running task of a package. The methods share no
 * state. Each closes what it opens and reports failure by returning false or null rather than
 * throwing.
 */
package com.gartetor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件、图片、流的常用操作
 */
public class Utils {

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deleteFiles(String path) {
		if (path == null) {
			return false;
		}
		return deleteFile(new File(path));
	}

	/**
	 * Deletion is depth-first: children go before the directory, because a non-empty directory
	 * cannot be deleted. Child results are ignored, so if one fails, the parent's delete fails and
	 * false comes back. A missing file also gives false.
	 */
	private static boolean deleteFile(File file) {
		if (!file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the directory cannot be read, so only the directory's
			// own delete is tried.
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}

	/**
	 * 由 Uri (content:// 或 file://) 取得文件路径
	 */
	public static String getFilePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Schemes other than file are asked for the MediaStore DATA column. Any exception,
			// such as a missing column, is printed and leaves path null.
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A Uri with no scheme counts as a bare path, so "/sdcard/a.png" comes back unchanged. A
		// content Uri with no row gives null.
		if (path == null && uri.getScheme() == null) {
			path = uri.getPath();
		}
		return path;
	}

	/**
	 * 读出流中的全部文本(UTF-8)，并关闭流
	 */
	public static String getStringFromInputStream(InputStream is) {
		if (is == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			// Closing the reader also closes is. If the reader could not be built, the finally
			// block closes is directly instead.
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			char[] buf = new char[4096];
			int len;
			while ((len = reader.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				} else {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	public static boolean savePNG(Bitmap bitmap, String path) {
		return savePNG(bitmap, path, 100);
	}

	/**
	 * 把图片存成 png 文件
	 */
	public static boolean savePNG(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		// Missing parent folders are created first. If mkdirs fails, FileOutputStream throws
		// below, and the method returns false.
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把 zip 流解压到目录中
	 */
	public static boolean unzip(InputStream in, String folder) {
		if (in == null || folder == null) {
			return false;
		}
		ZipInputStream zis = new ZipInputStream(in);
		try {
			File root = new File(folder);
			// Canonical paths resolve ".." and symbolic links, so an entry such as "../x" maps
			// outside rootPath and is rejected. That IOException ends the whole extraction with
			// false and leaves files already written in place.
			String rootPath = root.getCanonicalPath();
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				String targetPath = target.getCanonicalPath();
				// Adding the separator stops a sibling such as "/data/out2" from matching root
				// "/data/out".
				if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					// zis.read returns -1 at the end of the current entry, not of the archive, so
					// each file receives only its own bytes.
					while ((len = zis.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 取本应用(包名为 packageName)所在的任务，没有时返回 null
	 */
	public static ActivityManager.RunningTaskInfo getAppTaskInfo(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || packageName == null) {
			return null;
		}
		// Checks up to 100 tasks and returns the first, in the order getRunningTasks gives, whose
		// base activity is in packageName.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks == null) {
			return null;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
				return task;
			}
		}
		return null;
	}
}
