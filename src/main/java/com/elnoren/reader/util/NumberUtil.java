package com.elnoren.reader.util;

/**
* @ClassName: NumberUtil.java
* @Description: 数字转值类
*/
public class NumberUtil {
	/**
	 * @Title: string2float
	 * @Description: 将字符串转换为float值, 如果给定的值为null, 或者为长度为0的字符串, 则返回默认值.
	 * @return float
	 */
	public static float string2float(final String str){
		if (str != null && !str.equals("")){
			return Float.parseFloat(str);
		}
		return 0.f;
	}
	
	public static int string2int(final String str){
		if (str != null && !str.equals("")){
			return Integer.parseInt(str);
		}
		return 0;
	}
}
