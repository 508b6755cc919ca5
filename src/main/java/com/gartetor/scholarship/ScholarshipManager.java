/*
 * A process-wide singleton through which scholarship code reaches the host. Each method forwards
 * to the registered ScholarshipActionCallback. While no callback is set, a method returns a fixed
 * fallback (null, -1 or false) or does nothing. The callback is the only shared state and is set
 * through setScholarshipActionCallback. It can be replaced at any time, and calls made before it
 * is set get the fallbacks.
 */
package com.gartetor.scholarship;

import com.elnoren.core.util.StringUtil;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;

public class ScholarshipManager {

	private static ScholarshipManager instance;
	
	/**
	 * Read afresh on every forwarding call, so replacing it redirects all later calls.
	 */
	private ScholarshipActionCallback scholarshipActionCallback;
	
	private ScholarshipManager() {
	}
	
	public synchronized static ScholarshipManager getInstance() {
		return instance == null ? (instance = new ScholarshipManager()) : instance;
	}
	
	public String getUsername() {
		return scholarshipActionCallback != null ? scholarshipActionCallback.getUsername() : null;
	}
	
	public int getSchoolId() {
		// -1 stands for "no callback registered", not a real school.
		return scholarshipActionCallback != null ? scholarshipActionCallback.getSchoolId() : -1;
	}
	
	public String getEmail() {
		return scholarshipActionCallback != null ? scholarshipActionCallback.getEmail() : null;
	}

	public boolean completeUserInfo(Object...args){
		return scholarshipActionCallback != null ? scholarshipActionCallback.completeUserInfo(args) : false;
	}
	
	public DocumentTransferInfo completeEmail(Object...args) {
		return scholarshipActionCallback != null ? scholarshipActionCallback.completeEmail(args) : null;
	}
	
	/**
	 * Builds the reader-side user key. Example: school 12 with user alice gives 12_alice. No
	 * callback, an empty name or guest give unRegister. The school id comes from a second callback
	 * call, made only when a real name was found.
	 */
	public String getUsername4BookReader() {
		String userName = getUsername();
		
		if(StringUtil.isEmpty(userName) || userName.equals("guest")) {
			userName = "unRegister";
		} else {
			userName = getSchoolId() + "_" + userName;
		}

		return userName;
	}
	
	/**
	 * 加入我的收藏操作
	 * 
	 * @param rssFavoriteInfo
	 */
	public void add2Favorite(RssFavoriteInfo rssFavoriteInfo) {
		if(scholarshipActionCallback != null ){
			scholarshipActionCallback.onAdd2Favorite(rssFavoriteInfo);
		}
	}
	
	/**
	 * 从我的收藏移除操作
	 * 
	 * @param rssFavoriteInfo
	 */
	public void deleteFromFavorite(RssFavoriteInfo rssFavoriteInfo) {
		if(scholarshipActionCallback != null ){
			scholarshipActionCallback.onDeleteFromFavorite(rssFavoriteInfo);
		}
	}
	
	/**
	 * 书籍下载回调接口
	 */
	public void onBookDownload(int schoolId, String resTitle, String bookTitle, String bookUrl) {
		if(scholarshipActionCallback!=null){
			scholarshipActionCallback.onBookDownload(schoolId, resTitle, bookTitle, bookUrl);
		}
	}
	
	/**
	 * 判断资源是否已在我的收藏中
	 * 
	 * @param dxid
	 * @return boolean
	 */
	public  boolean isInFavorite(String dxid) {
		// With no callback, every resource counts as not in favorites.
		return scholarshipActionCallback != null ? scholarshipActionCallback.isInFavorite(dxid) : false;
	}
	
	public ScholarshipActionCallback getScholarshipActionCallback() {
		return scholarshipActionCallback;
	}

	public void setScholarshipActionCallback(ScholarshipActionCallback scholarshipActionCallback) {
		this.scholarshipActionCallback = scholarshipActionCallback;
	}
}
