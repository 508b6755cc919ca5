/*
 * Holds one resource entry (ids, name, URLs, icon and logo strings, integer flags and a message)
 * as a mutable bean that Android can pass through a Parcel. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order, and CREATOR rebuilds instances
 * through that constructor. equals compares a subset of fields using a null-aware string helper,
 * while hashCode uses only id.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class WebAppInfo implements IResourceInfo {
	private String id;
	private String name;
	private String url;
	private String loginUrl;
	private String properties;
	private String phoneIcon;
	private String phoneLogo;
	private int available;
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int bind;
	private int focus;
	private int addState;
	private String appId;
	private boolean isWebApp;
	private int productId;
	private int unitId;
	private int useClientTool;
	private String msg;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, starting with appId and then
	 * id. Adding, removing or reordering a field on only one side shifts every later read onto the
	 * wrong value.
	 */
	public WebAppInfo(Parcel source) {
		this.appId = source.readString();
		this.id = source.readString();
		this.name = source.readString();
		this.available = source.readInt();
		this.url = source.readString();
		this.phoneIcon = source.readString();
		this.phoneLogo = source.readString();
		this.needLogin = source.readInt();
		this.needRegist = source.readInt();
		this.loginUrl = source.readString();
		// The flag is written as a one-element boolean array, so the destination array here must
		// also have length 1 to match it.
		boolean[] bools = new boolean[1];
		source.readBooleanArray(bools);
		this.isWebApp = bools[0];
		this.productId = source.readInt();
		this.unitId = source.readInt();
		this.accountId = source.readInt();
		this.properties = source.readString();
		this.bind = source.readInt();
		this.focus = source.readInt();
		this.addState = source.readInt();
		this.useClientTool = source.readInt();
		this.msg = source.readString();
	}

	/**
	 * Leaves every String null, every int 0 and isWebApp false until the setters are called.
	 */
	public WebAppInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.appId);
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.available);
		dest.writeString(this.url);
		dest.writeString(this.phoneIcon);
		dest.writeString(this.phoneLogo);
		dest.writeInt(this.needLogin);
		dest.writeInt(this.needRegist);
		dest.writeString(this.loginUrl);
		// Wraps the single flag in an array because the constructor reads it back with
		// readBooleanArray into a length-1 array.
		dest.writeBooleanArray(new boolean[]{this.isWebApp});
		dest.writeInt(this.productId);
		dest.writeInt(this.unitId);
		dest.writeInt(this.accountId);
		dest.writeString(this.properties);
		dest.writeInt(this.bind);
		dest.writeInt(this.focus);
		dest.writeInt(this.addState);
		dest.writeInt(this.useClientTool);
		dest.writeString(this.msg);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR to unparcel instances. newArray only allocates the
	 * array, and its slots stay null.
	 */
	public static final Parcelable.Creator<WebAppInfo> CREATOR = new Creator<WebAppInfo>() {

		@Override
		public WebAppInfo[] newArray(int size) {
			return new WebAppInfo[size];
		}

		@Override
		public WebAppInfo createFromParcel(Parcel source) {
			return new WebAppInfo(source);
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getNeedRegist() {
		return needRegist;
	}

	public void setNeedRegist(int needRegist) {
		this.needRegist = needRegist;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	/**
	 * Null-aware comparison that is true when both strings are null or both are non-null and
	 * equal. For example, (null, null) gives true, while (null, "a") and ("a", "b") give false.
	 */
	private boolean stringEqual(String str1, String str2) {
		boolean result = str1 != null && str2 != null && str1.equals(str2);
		if (!result) {
			result = str1 == null && str2 == null;
		}
		return result;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isWebApp() {
		return isWebApp;
	}

	public void setWebApp(boolean isWebApp) {
		this.isWebApp = isWebApp;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getUnitId() {
		return unitId;
	}

	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getBind() {
		return bind;
	}

	public void setBind(int bind) {
		this.bind = bind;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	public String getPhoneIcon() {
		return phoneIcon;
	}

	public void setPhoneIcon(String phoneIcon) {
		this.phoneIcon = phoneIcon;
	}

	public String getPhoneLogo() {
		return phoneLogo;
	}

	public void setPhoneLogo(String phoneLogo) {
		this.phoneLogo = phoneLogo;
	}

	/**
	 * Stops at the first mismatch. It compares only id, name, url, phoneLogo, available, loginUrl,
	 * needLogin, needRegist, useClientTool and msg. Two objects that differ only in appId,
	 * phoneIcon, isWebApp, productId, unitId, accountId, properties, bind, focus or addState count
	 * as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WebAppInfo)) {
			return false;
		} else {
			WebAppInfo w = (WebAppInfo) o;
			boolean result = stringEqual(id, w.id);
			result = result && stringEqual(name, w.name);
			result = result && stringEqual(url, w.url);
			result = result && stringEqual(phoneLogo, w.phoneLogo);
			result = result && available == w.available;
			result = result && stringEqual(loginUrl, w.loginUrl);
			result = result && needLogin == w.needLogin;
			result = result && needRegist == w.needRegist;
			result = result && useClientTool == w.useClientTool;
			result = result && stringEqual(msg, w.msg);
			return result;
		}
	}

	/**
	 * Uses only id, which equals also compares, so equal objects always share a hash. A null id
	 * hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * useClientTool is both parceled and compared in equals, unlike most of the later-added int
	 * fields.
	 */
	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * msg takes part in equals but not in hashCode, so changing it leaves the hash unchanged.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
}
