/*
 * Formats amounts to two decimals with half-up rounding, trims trailing zeros, strips whitespace
 * and formats millisecond times.
 */
package com.mellenor.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 金额、时间格式化
 */
public class ParseUtils {

	/** 金额保留两位小数，去掉末尾的 0 和小数点，如 12.50 显示 12.5，3.00 显示 3 */
	public static String String2Money(float money) {
		// Going through String.valueOf keeps the float's short decimal form. For example, 12.345f
		// rounds to 12.35 and stays "12.35", while 3.0f gives "3.00" and then "3".
		return subZeroAndDot(new BigDecimal(String.valueOf(money)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	/** 价格保留两位小数 */
	public static String formatPrice(float price) {
		return new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 价格四舍五入到两位小数 */
	public static float formatPrice1(float price) {
		// The rounded value is turned back into a float, so the result is only the nearest float
		// to the two-decimal value.
		return new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** 去掉小数末尾的 0 和小数点 */
	public static String subZeroAndDot(String s) {
		// Only strings with a dot after the first character are trimmed, so "100" keeps its zeros
		// and ".5" is left as it is.
		if (s != null && s.indexOf(".") > 0) {
			// Anchored at the end, this removes the whole run of trailing zeros: "12.500" becomes
			// "12.5", and "3.00" becomes "3." before the next line drops the dot.
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/** 去掉空格、制表符和换行 */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s*|\t|\r|\n", "");
	}

	/** 毫秒时间按格式输出 */
	public static String convertTime(long time, String pattern) {
		// Each call builds its own formatter, so no formatter is shared between threads. The
		// output uses the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
