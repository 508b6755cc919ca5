/*
 * Contract the host supplies to the scholarship module. It covers user details, completing the
 * profile and email, download notices and favorites. ScholarshipManager forwards its calls to this
 * interface.
 */
package com.gartetor.scholarship;

import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;

/**
 * 提供给文献模块的回调接口
 */
public interface ScholarshipActionCallback {
	
	/** 获取用户名 */
	public String getUsername();
	
	/** 获取学校id */
	public int getSchoolId();
	
	/** 获取邮箱 */
	public String getEmail();
	
	/** 完善用户信息 */
	public boolean completeUserInfo(Object...args);
	
	/** 完善邮箱信息 */
	public DocumentTransferInfo completeEmail(Object...args);
	
	/** 下载资源后的回调 */
	public void onBookDownload(int schoolId, String bookTitle, String bookUrl, String resTitle);
	
	/** 判断资源是否已存在于我的资源夹中 */
	public boolean isInFavorite(String resId);
	
	/**
	 * Receives the same object that ScholarshipManager.add2Favorite is given.
	 */
	public void onAdd2Favorite(RssFavoriteInfo rssFavoriteInfo);
	
	public void onDeleteFromFavorite(RssFavoriteInfo rssFavoriteInfo);
}
