/*
 * Stand-in for the proprietary licence/crypto library (native, not served by any registry). The licence calls always
 * refuse: no matching certificate auth code (MakeAuthCodeV2), no binding of a regcode, no library info; no key is made
 * here. Decode (QR codes) and MakeAuthCodeV1 (a content digest) are plain transforms.
 */
package com.elnoren.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 加解密与校验码(原为本地库)。
 * 书籍证书的校验码(MakeAuthCodeV2)、注册码的绑定信息(BindingInfo)与用户图书馆信息(UlibInfo)要用本地库里的密钥算，
 * 这里没有这些密钥：它们一律返回 null，证书与绑定的校验因此不会通过。
 */
public class Security {

	/**
	 * 解出二维码中的内容(如借书机二维码中的下载地址)：Base64 解码后逐字节与密钥异或，按 UTF-8 成文；解不出时返回 null。
	 * mode 0 为标准 Base64，1 为 URL 安全的 Base64。
	 */
	public String Decode(String data, String key, int mode) {
		if (data == null || key == null || key.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(data.trim(), mode == 1 ? Base64.URL_SAFE | Base64.NO_WRAP : Base64.DEFAULT);
			byte[] k = key.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) (bytes[i] ^ k[i % k.length]);
			}
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 内容的校验码(MD5，32 位小写十六进制)，用来判断书签等是否已上传 */
	public String MakeAuthCodeV1(String content) {
		if (content == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(content.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** 书籍证书的校验码：需要发证方的密钥，这里没有，返回 null(证书校验不通过) */
	public String MakeAuthCodeV2(String data) {
		return null;
	}

	/** 注册码在本机的绑定信息("uid=…&…")：需要发证方的密钥，这里没有，返回 null */
	public String BindingInfo(String regcode, int did) {
		return null;
	}

	/** 用户绑定的图书馆信息(XML)：需要发证方的密钥，这里没有，返回 null */
	public String UlibInfo(String libinfo, String userName, String uniqueId) {
		return null;
	}
}
