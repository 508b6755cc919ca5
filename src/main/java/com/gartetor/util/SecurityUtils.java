/*
 * Wraps DES-CBC and RSA encryption, RSA public-key parsing and a file checksum in static helpers.
 * The DES methods share getBytesDES, with two-argument overloads passing a null IV so the built-in
 * default is used, and the _Base64 variants adding Base64 encoding on top. RSA encryption goes
 * through getBytesRSA with a key that getPublicKey can build from Base64 text. getFileMD5CheckNum
 * hashes a file through createMD5Checksum and renders the digest as hex.
 */
package com.gartetor.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 提供加密、解密等算法的封装
 *
 */
public class SecurityUtils {

	public static String encrytDES(String encryptString, String encryptKey) {
		return encrytDES(encryptString, encryptKey, null);
	}

	public static String encrytDES(String encryptString, String encryptKey, byte[] iv) {
		// The plaintext is turned into bytes with the platform default charset, and the cipher
		// output is turned back into a String the same way.
		byte[] encrytedData = getBytesDES(Cipher.ENCRYPT_MODE, encryptString.getBytes(), encryptKey, iv);
		return encrytedData != null ? new String(encrytedData) : null;
	}

	private static byte[] getBytesDES(int mode, byte[] encryptData, String encryptKey, byte[] iv) {
		// A null IV selects this fixed 8-byte default, which matches the DES block size, so
		// decryption only recovers the text when it is given the same IV as encryption.
		byte[] ivBytes = iv == null ? new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 } : iv;
		IvParameterSpec zeroIv = new IvParameterSpec(ivBytes);
		// The key is the key string's default-charset bytes; a key the cipher rejects raises
		// InvalidKeyException, which is caught below.
		SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(mode, key, zeroIv);
			return cipher.doFinal(encryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// Every caught crypto failure, such as a wrong key or bad padding on decryption, ends here
		// as a null result; unchecked exceptions, such as those from null arguments, still
		// propagate.
		return null;
	}

	public static String decryptDES(String encryptedString, String encryptKey) {
		return decryptDES(encryptedString, encryptKey, null);
	}

	public static String decryptDES(String encryptedString, String encryptKey, byte[] iv) {
		byte[] decrytedData = getBytesDES(Cipher.DECRYPT_MODE, encryptedString.getBytes(), encryptKey, iv);
		return decrytedData != null ? new String(decrytedData) : null;
	}

	public static String encryptDES_Base64(String encryptString, String encryptKey) {
		return encryptDES_Base64(encryptString, encryptKey, null);
	}

	public static String encryptDES_Base64(String encryptString, String encryptKey, byte[] iv) {
		byte[] encryptedData = getBytesDES(Cipher.ENCRYPT_MODE, encryptString.getBytes(), encryptKey, iv);
		// Base64.DEFAULT inserts line breaks into long output and ends it with a newline.
		return encryptedData != null ? Base64.encodeToString(encryptedData, Base64.DEFAULT) : null;
	}

	public static String decryptDES_Base64(String decryptString, String encryptKey) {
		return decryptDES_Base64(decryptString, encryptKey, null);
	}

	public static String decryptDES_Base64(String decryptString, String encryptKey, byte[] iv) {
		// Malformed Base64 input throws an unchecked exception from decode, which is not caught
		// here.
		byte[] decryptData = Base64.decode(decryptString.getBytes(), Base64.DEFAULT);
		decryptData = getBytesDES(Cipher.DECRYPT_MODE, decryptData, encryptKey, iv);
		return decryptData != null ? new String(decryptData) : null;
	}

	public static String encryptRSA(String encryptString, PublicKey publicKey) {
		byte[] encryptData = getBytesRSA(encryptString, publicKey);
		return encryptData != null ? new String(encryptData) : null;
	}

	private static byte[] getBytesRSA(String encryptString, PublicKey publicKey) {
		try {
			// With PKCS#1 padding the input may be at most the key size in bytes minus 11, for
			// example 245 bytes with a 2048-bit key; longer input raises IllegalBlockSizeException
			// and yields null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(encryptString.getBytes());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encryptRSA_Base64(String encryptString, PublicKey publicKey) {
		byte[] encryptData = getBytesRSA(encryptString, publicKey);
		return encryptData != null ? Base64.encodeToString(encryptData, Base64.DEFAULT) : null;
	}

	public static PublicKey getPublicKey(String key) {
		// The key text must be Base64 of a DER X.509 SubjectPublicKeyInfo; an invalid spec yields
		// null.
		byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getFileMD5CheckNum(File file) throws Exception {
		String result = "";
		// A null, missing or non-regular file gives an empty string rather than an exception.
		if (file == null || !file.exists() || !file.isFile()) {
			return result;
		}
		FileInputStream fis = new FileInputStream(file);
		byte[] md5Data = createMD5Checksum(fis);
		for (int i = 0; i < md5Data.length; i++) {
			// Adding 256 forces three hex digits, and the leading 1 is dropped to get a
			// zero-padded pair; byte 0x0a gives 266, then "10a", then "0a".
			result += Integer.toString((md5Data[i] & 0xff) + 256, 16).substring(1);
		}
		return result;
	}

	/**
	 * 计算文件MD5值的快速办法：大文件只取首尾两段，并加入文件大小
	 */
	private static byte[] createMD5Checksum(InputStream fis) throws Exception {
		byte[] buffer = new byte[512 * 1024];
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The size used for both the sampling choice and the final digest input comes from
		// available() rather than the file length.
		long size = fis.available();
		// For a 3 MiB file, the first 512 KiB are hashed, then 2 MiB are skipped to reach offset
		// 2.5 MiB, and the last 512 KiB are hashed; a file of exactly 1 MiB takes the full-read
		// branch.
		if (size > 1024 * 1024) {
			fis.read(buffer);
			md5.update(buffer);
			fis.skip(size - 1024 * 1024);
			fis.read(buffer);
			md5.update(buffer);
		} else {
			int numRead = 0;
			do {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					md5.update(buffer, 0, numRead);
				}
			} while (numRead != -1);
		}
		// Appending the size as hex, for example "100000" for 1048576 bytes, makes files whose
		// sampled ends match but whose sizes differ hash differently.
		md5.update(Long.toHexString(size).getBytes()); // 加入文件大小信息
		fis.close();
		return md5.digest();
	}

}
