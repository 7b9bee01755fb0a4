/*
 * Static string checks on input, mostly by regex. The regex checks return false for null, while
 * isEmpty and allowMaxLenthOfString treat null as empty or short enough.
 */
package com.mellenor.utils;

import java.util.regex.Pattern;

/**
 * 输入字符校验
 */
public class CharCheckUtil {

	/** 为空或只有空白字符 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean isPhoneNum(String str) {
		// The pattern allows exactly 11 characters: a leading 1 and ten digits.
		return str != null && Pattern.matches("^1\\d{10}$", str);
	}

	public static boolean isAllDigit(String str) {
		return str != null && Pattern.matches("^\\d+$", str);
	}

	/** 姓名：只含汉字、字母、数字和空格 */
	public static boolean CheckStrType(String str) {
		return str != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9 ]+$", str);
	}

	/** 字符串长度不超过 max */
	public static boolean allowMaxLenthOfString(String str, int max) {
		// Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// as 2.
		return str == null || str.length() <= max;
	}
}
