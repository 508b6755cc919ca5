/*
 * Menu entry parsed from JSON with an icon URL, fallback text, a JS action, a show flag and nested
 * children. loadIconImage serves the icon from a local file named after the URL. On a miss, it
 * downloads through SSImageLoader, passes the image to the callback and saves it as a PNG for
 * later calls.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.gartetor.image.loader.SSImageLoader;
import com.gartetor.image.loader.SimpleOnLoadingListener;
import com.gartetor.resource.ResourcePathGenerator;
import com.gartetor.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppIcon {
	
	private String iconUrl;	//图标url
	
	private String menuName; //如果没有图标则显示的字符串
	
	private String jsOption; //js操作
	
	private List<WebAppIcon> children; //子菜单项
	
	/**
	 * Read with optInt, so it is 0 when absent.
	 */
	private int show; //是否显示
	
	private final SSImageLoader mImageLoader = SSImageLoader.getInstance();
	
	protected WebAppIcon() {
		
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	/**
	 * When the icon is cached, the decoded bitmap is returned and also passed to the callback.
	 * Otherwise null is returned and the image arrives later through the callback. With a null
	 * iconUrl the callback is never called.
	 */
	public Bitmap loadIconImage(final WebAppIconCallback callback) {
		if (iconUrl == null) {
			return null;
		}
		final File iconFile = new File(ResourcePathGenerator
				.getLocalImagePathByEncodeUrlMd5(iconUrl));
		File iconDir = iconFile.getParentFile();
		// Creates the cache directory so the later savePNG has a place to write.
		if (!iconDir.isDirectory()) {
			iconDir.mkdirs();
		}
		if (iconFile.isFile()) {
			Bitmap image = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
			if (image != null) {
				callback.afterLoadIcon(image);
				return image;
			} else {
				// A file that does not decode is removed and downloaded again below.
				iconFile.delete();
			}
		}
		downloadIcon(iconUrl, iconFile, callback);
		return null;
	}
	
	public String getMenuName() {
		return menuName;
	}

	public String getJsOption() {
		return jsOption;
	}

	public List<WebAppIcon> getChildren() {
		return children;
	}

	public int getShow() {
		return show;
	}
	
	public void setShow(int show) {
		this.show = show;
	}
	
	/**
	 * Returns null when the text is not a valid JSON object.
	 */
	public static WebAppIcon fromJson(String jsonvalue) {
		WebAppIcon webAppIcon = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonvalue);
			webAppIcon = fromJson(jsonObject);
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}
		return webAppIcon;
	}
	
	/**
	 * Scalar fields are read first, so when "children" is absent, getJSONArray throws and the
	 * exception is caught. The entry is still returned with children left null. Children are
	 * parsed recursively.
	 */
	public static WebAppIcon fromJson(JSONObject jsonObject) {
		WebAppIcon webAppIcon = new WebAppIcon();
		try {
			webAppIcon.iconUrl = jsonObject.optString("icon");
			webAppIcon.menuName = jsonObject.optString("menu");
			webAppIcon.jsOption = jsonObject.optString("option");
			webAppIcon.show = jsonObject.optInt("show");
			JSONArray joChildren = jsonObject.getJSONArray("children");
			if (joChildren != null && joChildren.length() > 0) {
				webAppIcon.children = new ArrayList<WebAppIcon>();
				for (int i = 0; i < joChildren.length(); i++) {
					WebAppIcon wai = WebAppIcon.fromJson(joChildren.getJSONObject(i));
					if (wai != null) {						
						webAppIcon.children.add(wai);
					}
				}
			}
		} catch (JSONException e) {
			Log.w("cx", "fromJson error!", e);
		}
		
		return webAppIcon;
	}
	
	public void downloadIcon(String url, final File filePath, final WebAppIconCallback callback) {
		mImageLoader.loadImage(url, new SimpleOnLoadingListener() {
			
			@Override
			public void onComplete(String imageUri, View view,
					final Bitmap loadedImage) {
				// The callback runs before the file is written; a null bitmap is neither reported
				// nor saved.
				if (loadedImage != null) {
					callback.afterLoadIcon(loadedImage);
					Utils.savePNG(loadedImage,
									filePath.getAbsolutePath());
				}
			}
		});
	}
}
