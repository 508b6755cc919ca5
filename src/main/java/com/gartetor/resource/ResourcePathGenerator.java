/*
 * Builds local file paths for cached covers, images and icons. Each path joins a directory, looked
 * up by resource type from the ResourceManager singleton, with a file name made from the given id
 * or from an MD5 digest of a URL. Every method first returns null for an empty or blank key, and
 * none creates a file. The directory is fetched on each call. Before init has registered a type,
 * the lookup yields null and the bare file name comes back as a relative path.
 */
package com.gartetor.resource;

import com.elnoren.util.Md5Util;
import com.gartetor.util.TextUtils;

import java.io.File;

/**
 * 资源路径生成类。
 */
public class ResourcePathGenerator{

	/**
	 * Held once, at class load. getInstance always hands back the same object after the first
	 * call, so this reference sees the directories that init registers later.
	 */
	private static ResourceManager mResourceManager = ResourceManager.getInstance();
	
	private ResourcePathGenerator() {
		
	}
	
	public static String getLocalOpdsCoverPath(String ssid) {
		if(TextUtils.isEmpty(ssid)) {
			return null;
		}

		File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_OPDS_COVER);
		// Example: ssid 42 gives home/images/cover_42, in the same folder as the resource_ and
		// img_ files.
		return new File(imageTypeDirectory, "cover_" + ssid).toString();
	}
	
	public static String getLocalResourceCoverPath(String dxid) {
		if(TextUtils.isBlank(dxid)) {
			return null;
		}

		File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_RESOURCE_COVER);
		return new File(imageTypeDirectory, "resource_" + dxid).toString();
	}
	
	public static String getLocalImagePathByUrlMd5(String url) {
		if(TextUtils.isBlank(url)) {
			return null;
		}
		
		File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
		return new File(imageTypeDirectory, "img_" + Md5Util.strToMd5_32(url)).toString();
	}
	
	public static String getLocalImagePathByEncodeUrlMd5(String url) {
		String localPath = null; 
		if(!TextUtils.isBlank(url)) {
			// The digest is taken of the encoded form. For the same URL, this name differs from
			// getLocalImagePathByUrlMd5 whenever encoding changes the text. A blank encoding
			// yields null.
			String encodeUrl = TextUtils.encodeUrl(url);
			if(!TextUtils.isBlank(encodeUrl)) {
				File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
				localPath = new File(imageTypeDirectory, "img_" + Md5Util.strToMd5_32(encodeUrl)).toString();
			}
		}
		return localPath; 
	}
	
	public static String getLocalImagePathByUrlMd5WithPrefix(String url, String prefix) {
		if(TextUtils.isBlank(url)) {
			return null;
		}
		
		File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
		
		// Declared as Object so it can hold either a String or a StringBuilder; both become the
		// file name through toString.
		Object fileName = null;
		// With a blank prefix the name is the bare digest, with no img_ part, so it matches
		// neither other naming scheme.
		if (TextUtils.isBlank(prefix)) {
			fileName = Md5Util.strToMd5_32(url);
		} else {
			fileName = new StringBuilder(prefix).append(Md5Util.strToMd5_32(url));
		}
		return new File(imageTypeDirectory, fileName.toString()).toString();
	}
	
	public static String getLocalImagePathById(String id) {
		if(TextUtils.isBlank(id)) {
			return null;
		}
		
		File imageTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_IMAGE);
		// The id becomes the file name unchanged, so an id containing separators reaches into
		// subfolders.
		return new File(imageTypeDirectory, id).toString();
	}
	
	public static String getLocalSiteCoverPath(String siteId) {
		if(TextUtils.isBlank(siteId)) {
			return null;
		}

		File siteCoverDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_SITE_COVER);
		return new File(siteCoverDirectory, siteId).toString();
	}
	
	public static String getLocalIconPathByUrlMd5(String url) {
		if(TextUtils.isBlank(url)) {
			return null;
		}
		
		File iconTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_ICON);
		// Icon names are the bare digest, with no prefix.
		return new File(iconTypeDirectory, Md5Util.strToMd5_32(url)).toString();
	}
	
	public static String getLocalIconPathById(String id) {
		if(TextUtils.isBlank(id)) {
			return null;
		}
		
		File iconTypeDirectory = mResourceManager.getResourceDirectoryByType(ResourceManager.TYPE_ICON);
		return new File(iconTypeDirectory, id).toString();
	}
	
}
