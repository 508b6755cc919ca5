/*
 * Callback contract for a school-list screen, through which loading code feeds it school data and
 * index letters and switches its progress and network-error states.
 */
package com.gartetor.school;

import com.gartetor.school.document.SchoolInfo;

import java.util.List;

public interface SchoolsChangeLisenter {
	public void findNewVersionReloading();
	/**
	 * 加载数据
	 * @param schools
	 */
	public boolean insertSchools(List<SchoolInfo> schools);
	/**网络错误*/
	public void noNetWork();
	/**显示等待*/
	public void pbShow();
	/**结束等待*/
	public void pbDismiss();
	/**增加索引字母*/
	public boolean addLetter(char letter);
	/**清理索引字母*/
	public void clearLetters();
}
