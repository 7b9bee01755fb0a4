/*
 * Parses numbers leniently and formats prices, distances and server dates. It also makes
 * submission timestamps, checks text for punctuation, symbols or digits, checks shop IDs against a
 * test list, decodes web-page messages with Gson, and logs the image cache size. Several methods
 * only forward to the shared utility classes.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.MD5Utils;
import com.mellenor.utils.ParseUtils;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.bean.WebData;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具：数字解析、格式化、校验
 */
public class Utils {
	private static final String TAG = "Utils";

	/** 标点或符号 */
	private static final Pattern PUNCTUATION = Pattern.compile("[\\p{P}\\p{S}]");
	private static final Pattern DIGIT = Pattern.compile("\\d");

	/** 解析整数，空或非数字时为 0 */
	public static int ParseInt(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		try {
			// Trimming lets " 42 " parse.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// Decimal text falls back to the float parse and is cut toward zero: "3.9" gives 3,
			// "-3.9" gives -3, and non-numeric text gives 0.
			return (int) ParseFloat(s);
		}
	}

	/** 解析小数，空或非数字时为 0 */
	public static float ParseFloat(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		try {
			// Also accepts forms such as "1e3".
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 价格保留两位小数并去掉末尾的 0，如 12.50 显示 12.5 */
	public static String formatPrice(double price) {
		// Same rounding as ParseUtils.String2Money, but from a double. For example, 2.005 becomes
		// "2.01".
		return ParseUtils.subZeroAndDot(new BigDecimal(String.valueOf(price))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
	}

	public static String formatPrice(float price) {
		return ParseUtils.String2Money(price);
	}

	public static String formatPrice(String price) {
		// Unparseable text becomes 0 and is shown as "0".
		return formatPrice(ParseFloat(price));
	}

	/** 距离(米)，digits 为小数位数，如 1500.4 -> "1500米" */
	public static String formatDistance(double distance, int digits) {
		// The locale is fixed, so the decimal separator is always a dot. Rounding is half-up, so
		// 1500.5 with 0 digits gives "1501" followed by the meter unit.
		return String.format(Locale.CHINA, "%." + digits + "f", distance) + "米";
	}

	/** 两点(字符串经纬度)之间的距离(米) */
	public static double getDistanceFromXtoY(String lat_a, String lng_a, String lat_b, String lng_b) {
		// Unparseable coordinates count as 0.
		return AddressUtil.getDistanceFromXtoY(ParseFloat(lat_a), ParseFloat(lng_a), ParseFloat(lat_b),
				ParseFloat(lng_b));
	}

	/** 服务器时间 "2014/05/06 12:30:00" 显示为 "2014-05-06 12:30"，无法解析时原样返回 */
	public static CharSequence formatDate(String date) {
		String[] patterns = { "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };
		// Tries the slash form first, then the dash form, and the first one that parses wins. The
		// output drops the seconds.
		for (String pattern : patterns) {
			try {
				// parse reads from the start and ignores trailing text, so a value with extra
				// fractional seconds still parses.
				Date d = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
			} catch (ParseException e) {
			}
		}
		return date;
	}

	/** 提交用的时间戳，防止重复提交 */
	public static String getDateStamp() {
		// Millisecond precision, so two calls within the same millisecond give the same stamp.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}

	/** 是否含有标点或符号 */
	public static boolean checkP(String s) {
		return s != null && PUNCTUATION.matcher(s).find();
	}

	/** 是否含有数字 */
	public static boolean hasDigit(String s) {
		return s != null && DIGIT.matcher(s).find();
	}

	/** 测试用商铺 */
	public static boolean isTest(String shopId) {
		// A null or empty ID never counts as a test shop.
		return !TextUtils.isEmpty(shopId) && Constant.TEST_SHOP_IDS.contains(shopId);
	}

	public static String md5(String s) {
		return MD5Utils.md5(s);
	}

	public static String getDeviceInfo(Context context) {
		return DeviceUtils.getDeviceInfo(context);
	}

	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 网页消息 {"data": {"messageType": ..., "params": {...}}} 转为对象
	 */
	public static <T> WebData<T> getObjFromJSMessage(Class<T> clazz, String message) throws JSONException {
		// The "data" value is read as a string and parsed again, so it may be either a nested
		// object or JSON text.
		JSONObject data = new JSONObject(new JSONObject(message).getString("data"));
		// A missing params entry gives null. messageType is required, and getString throws
		// JSONException when it is absent.
		T params = data.has("params") ? new Gson().fromJson(data.getString("params"), clazz) : null;
		return new WebData<T>(data.getString("messageType"), params);
	}

	/** 输出图片缓存目录和大小 */
	public static void LogImgCacheInfo(Context context) {
		File dir = StorageUtils.getCacheDirectory(context);
		long size = 0;
		// listFiles returns null when the directory cannot be read, which counts as zero files.
		// Only the directory's direct entries are summed.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		Log.i(TAG, "图片缓存: " + dir.getPath() + ", " + (files == null ? 0 : files.length) + " 个文件, " + size
				+ " 字节");
	}
}
