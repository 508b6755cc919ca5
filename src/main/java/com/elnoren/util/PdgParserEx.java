package com.elnoren.util;

import com.elnoren.reader.document.BookCertInfo;

/**
 * pdz/pdzx/pdg 书籍解析(原为本地库)。
 * 这些格式是加密的：读书的证书、元数据与页面都要本地库和发证方的密钥才能取出。这里没有本地库，也不造密钥：
 * 证书、元数据与页面一律取不到(返回 null / -1)，书因此按阅读器自己的提示不能打开。
 * 书的类型按扩展名给出(.pdzx 为 5，其它为 1 图像版 pdz)。
 */
public class PdgParserEx {

	private int mOutputWidth;
	private int mOutputHeight;
	private int mZoomType;
	private int mReadMode;
	private String mBindingInfo;
	private String mDid;
	private String mUserName;

	/** 书的类型：1 图像 pdz，5 pdzx */
	public int getBookType(String filePath) {
		if (filePath != null && filePath.toLowerCase().endsWith(".pdzx")) {
			return 5;
		}
		return 1;
	}

	/** 书籍证书：取不到，返回 null */
	public String getCert(String filePath, String userId, String uniqueId) {
		return null;
	}

	/** 书籍证书(新版)：取不到，返回 null */
	public BookCertInfo getCertEx(String filePath, String a, String b, String c, String d, String classPath) {
		return null;
	}

	/** 书的绑定用户：取不到，返回 null */
	public String getBindingInfo(String pdgPath) {
		return null;
	}

	public String getMetaData() {
		return null;
	}

	public String getMetaDataEx(String filePath) {
		return null;
	}

	/** 各页类型的页数：取不到，返回 null */
	public int[] getPageInfo() {
		return null;
	}

	public String getImgInfo(int pageType, int pageNo) {
		return null;
	}

	/** 用书钥解出书的内容到 outPath：没有解密库，返回 -1，不写文件 */
	public int getOutputFile(String filePath, String outPath, String bookKey) {
		return -1;
	}

	public int getOutputFileEx(String filePath, String outPath, String bookKey) {
		return -1;
	}

	public byte[] parsePdzBuffer(String filePath, String bookKey, int pageType, int pageNo, int a, int b) {
		return null;
	}

	public byte[] parsePdg1Buffer(String pdgPath, int pageType, int pageNo, int[] a, int[] b) {
		return null;
	}

	public byte[] parsePdg1BufferEx(byte[] data, int pageType, int pageNo, String key) {
		return null;
	}

	/** 在线读 pdg 的请求签名：需要密钥，返回 null */
	public String getSSAuth(String uri, String userAccount, int uniqueId) {
		return null;
	}

	public void setBindingInfo(String bindingInfo) {
		mBindingInfo = bindingInfo;
	}

	public void setDid(String did) {
		mDid = did;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setOutputWidth(int width) {
		mOutputWidth = width;
	}

	public void setOutputHeight(int height) {
		mOutputHeight = height;
	}

	public void setZoomType(int zoomType) {
		mZoomType = zoomType;
	}

	public void setReadMode(int mode) {
		mReadMode = mode;
	}
}
