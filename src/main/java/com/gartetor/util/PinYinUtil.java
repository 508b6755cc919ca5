/*
 * Turns Chinese text into lowercase, toneless pinyin through pinyin4j, either as full syllables or
 * as initial letters only, for search and initial-letter lookup. Both public methods share one
 * convert loop and one output format, which the static block sets up once.
 */
package com.gartetor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(用于按拼音搜索、按首字母定位学校/地区)
 */
public class PinYinUtil {

	/**
	 * Shared by every call; the static block fixes lowercase, no tones and "v" for ü, so 绿 gives
	 * "lv".
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，如 "浙江图书馆" -> "zhejiangtushuguan"；非汉字原样保留(字母转小写)
	 */
	public static String getPinYin(String src) {
		return convert(src, false);
	}

	/**
	 * 拼音首字母，如 "浙江图书馆" -> "zjtsg"
	 */
	public static String getPinYinHeadChar(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean headOnly) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return "";
		}
		for (char c : src.toCharArray()) {
			String[] pinyins = null;
			// Only characters above 128 are looked up; ASCII, and any character pinyin4j has no
			// reading for, fall through to the letter-or-digit branch.
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				// When a character has several readings, the first one is used; head mode keeps
				// only its first letter, so 图书 gives "ts".
				sb.append(headOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else if (Character.isLetterOrDigit(c)) {
				// Letters and digits are kept in lowercase, while spaces and punctuation are
				// dropped, so "A-1 馆" gives "a1guan".
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
