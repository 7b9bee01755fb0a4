/*
 * Passes reads and key removals on to SharedpreferncesUtil.
 */
package com.mellenor.utils;

import android.content.Context;

/**
 * 读取 1.9 之前版本保存的数据
 */
public class CompatiblePreferncesUtil {

	public static Object readObj(Context context, String key) {
		return SharedpreferncesUtil.readObj(context, key);
	}

	/**
	 * Parameters are in the order (key, context), the reverse of the call it passes on to.
	 */
	public static void clearByKey(String key, Context context) {
		SharedpreferncesUtil.clearByKey(context, key);
	}
}
