package com.mellenor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具。接口中的时间戳以秒为单位, 日期格式为 yyyy-MM-dd, 时间格式为 HH:mm, 均按本地时区显示。
 */
public class DateUtils {

	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "HH:mm";

	/**
	 * 当前时间 (秒), 用作请求签名的 timeStamp。
	 */
	public static long _getGMTime() {
		return System.currentTimeMillis() / 1000L;
	}

	/** 今天的日期, yyyy-MM-dd */
	public static String getTodayDate() {
		return format(new Date(), DATE);
	}

	/** 昨天的日期, yyyy-MM-dd */
	public static String getYestoryDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format(calendar.getTime(), DATE);
	}

	/** 秒级时间戳的日期, yyyy-MM-dd */
	public static String formatDate(long timeStamp) {
		return format(new Date(timeStamp * 1000L), DATE);
	}

	/** 秒级时间戳的时间, HH:mm */
	public static String getTime(long timeStamp) {
		return format(new Date(timeStamp * 1000L), TIME);
	}

	/** 秒级时间戳的日期和时间, yyyy-MM-dd HH:mm */
	public static String timeStampToStr(long timeStamp) {
		return format(new Date(timeStamp * 1000L), DATE + " " + TIME);
	}

	/**
	 * 从秒级时间戳到现在经过的整分钟数。
	 */
	public static String StandardFormatStr(long timeStamp) {
		long minutes = (System.currentTimeMillis() / 1000L - timeStamp) / 60L;
		return String.valueOf(minutes);
	}

	/**
	 * "yyyy-MM-dd HH:mm" (seconds may follow) to milliseconds; 0 when the text does not parse.
	 */
	public static long strTime2LongTime(String time) {
		try {
			return new SimpleDateFormat(DATE + " " + TIME, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
