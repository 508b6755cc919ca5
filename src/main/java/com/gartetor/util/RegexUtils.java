/*
 * Static regex checks for email, phone, ISBN and URL strings. The check methods need the whole
 * string to match through Pattern.matches. The get methods return the first matching substring
 * found by find(), or null. Email and phone test only for null, while the others use
 * TextUtils.isEmpty, so an empty string also gives false or null.
 */
package com.gartetor.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

	public static boolean checkEmail(String email) {
		boolean result = false;
		if (email == null) {
			result = false;
		} else {
			String reg = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
			result = Pattern.matches(reg, email);
		}
		return result;
	}

	public static boolean checkPhone(String phone) {
		boolean result = false;
		if (phone == null) {
			result = false;
		} else {
			// Accepts exactly 11 digits, the first of which is 1.
			String reg = "^(1)\\d{10}$";
			result = Pattern.matches(reg, phone);
		}
		return result;
	}

	public static boolean checkISBN(String s) {
		boolean result = false;
		if(TextUtils.isEmpty(s)){
			result = false;
		}else{
		// One to five digits, then three groups of one to seven digits, each with an optional
		// leading hyphen, then an optional hyphen and a final digit or X. For example,
		// "978-7-111-12345-6" splits as 978, -7, -111, -12345, -6.
		String reg = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
			result = Pattern.matches(reg, s);
		}
		return result;

	}
	
	/**
	 * 从字符串中提取ISBN，未找到时返回null
	 */
	public static String getISBN(String s) {
		String result;
		if(TextUtils.isEmpty(s)){
			result = null;
		}else{
			String reg = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
			Pattern pat = Pattern.compile(reg);  
			Matcher mat = pat.matcher(s);  
			if(mat.find()){
				result = mat.group();
			}else{
				result = null;
			}
		}
		return result;

	}
	
	public static boolean checkUrl(String url){
		boolean result;
		if(TextUtils.isEmpty(url)){
			result = false;
		}else{
			String regex = "^((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?$";
			result = Pattern.matches(regex, url);
		}
		return result;
	}
	
	public static String getUrl(String s) {
		String url;
		if(TextUtils.isEmpty(s)){
			url = null;
		}else{
			// The same pattern without anchors, so it can be found inside longer text.
			String reg = "((http[s]?:\\/\\/)|www\\.)([\\w-]+\\.)+[\\w-]+([\\w-.:/?%&=]*)?";
			Pattern pat = Pattern.compile(reg);  
			Matcher mat = pat.matcher(s);  
			if(mat.find()){
				url = mat.group();
			}else{
				url = null;
			}
		}
		return url;
	}
}
