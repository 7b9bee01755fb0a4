package com.mellenor.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class Configure {

	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
	}
}
