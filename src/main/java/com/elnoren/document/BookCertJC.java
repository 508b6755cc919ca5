package com.elnoren.document;

/**
 * 书籍证书(新版)：各项内容与校验码 auth
 */
public class BookCertJC {

	private String createDate;
	private String certExpdate;
	private String userName;
	private String userId;
	private String ssid;
	private String bookKey;
	private int downloadPermission;
	private int printPermission;
	private int copyPermission;
	private int spreadPermission;
	private long availableTime;
	private int encrypt;
	private int binddingType;
	private String auth;

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCertExpdate() {
		return certExpdate;
	}

	public void setCertExpdate(String certExpdate) {
		this.certExpdate = certExpdate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public int getDownloadPermission() {
		return downloadPermission;
	}

	public void setDownloadPermission(int downloadPermission) {
		this.downloadPermission = downloadPermission;
	}

	public int getPrintPermission() {
		return printPermission;
	}

	public void setPrintPermission(int printPermission) {
		this.printPermission = printPermission;
	}

	public int getCopyPermission() {
		return copyPermission;
	}

	public void setCopyPermission(int copyPermission) {
		this.copyPermission = copyPermission;
	}

	public int getSpreadPermission() {
		return spreadPermission;
	}

	public void setSpreadPermission(int spreadPermission) {
		this.spreadPermission = spreadPermission;
	}

	public long getAvailableTime() {
		return availableTime;
	}

	public void setAvailableTime(long availableTime) {
		this.availableTime = availableTime;
	}

	public int getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(int encrypt) {
		this.encrypt = encrypt;
	}

	public int getBinddingType() {
		return binddingType;
	}

	public void setBinddingType(int binddingType) {
		this.binddingType = binddingType;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
