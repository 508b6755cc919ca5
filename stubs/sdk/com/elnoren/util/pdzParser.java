/*
 * Stand-in for the proprietary pdz (pdf edition) and online pdg licence engine (a native library, not served by any
 * registry). It always refuses: no certificate, no book auth, no pages; no key is made here.
 */
package com.elnoren.util;

/**
 * pdf 版 pdz 与在线 pdg 的解析(原为本地库)。
 * 证书、元数据、InfoRule.dat 的页信息与页面都要本地库和发证方的密钥才能取出；这里没有，也不造密钥：
 * 一律取不到(返回 null / -1)，书因此按阅读器自己的提示不能打开。
 */
public class pdzParser {

	/** 打开书：没有解析库，返回 -1 */
	public int StartPdf(String filePath, String a, String b, int[] status, int[] pageNum, String cachePath) {
		if (status != null && status.length > 0) {
			status[0] = -1;
		}
		if (pageNum != null && pageNum.length > 0) {
			pageNum[0] = 0;
		}
		return -1;
	}

	public void EndPdf() {
	}

	public void SetBookAuth(String bookAuth) {
	}

	public String getCert(String filePath, String userId, String uniqueId) {
		return null;
	}

	public String getMetaData() {
		return null;
	}

	public int[] getPageInfo() {
		return null;
	}

	/** InfoRule.dat 中的各页类型页数：读不了，返回 null */
	public int[] getPdgPageInfo(String infoRulePath) {
		return null;
	}

	public String getPdgFileName(String infoRulePath, int pageType, int pageNo) {
		return null;
	}

	public String getInFileName(int pageType, int pageNo) {
		return null;
	}

	public int getNumberInFile(int pageType, int pageNo) {
		return -1;
	}

	/** 解出一页到缓存目录：没有解析库，返回 -1，不写文件 */
	public int preparePage(int pageType, int pageNo) {
		return -1;
	}

	public void setBindingInfo(String bindingInfo) {
	}

	public void setDid(String did) {
	}

	public void setUserName(String userName) {
	}
}
