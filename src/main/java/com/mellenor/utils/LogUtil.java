/*
 * Forwards debug, info and error messages to the Android log only while the app-wide debug flag is
 * on. When the flag is off, each call does nothing.
 */
package com.mellenor.utils;

import android.util.Log;

import com.mellenor.Constant;

/**
 * 日志输出, 只在 Constant.DBG 为 true 时打印。
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (Constant.DBG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constant.DBG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constant.DBG) {
			Log.e(tag, msg);
		}
	}
}
