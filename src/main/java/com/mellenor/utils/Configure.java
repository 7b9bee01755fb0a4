/*
 * Static screen size, density and SDK level, filled by init from an activity. Until init runs
 * every value is 0, so getScrollViewHeight returns 0.
 */
package com.mellenor.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 屏幕参数
 */
public class Configure {

	public static int screenHeight;
	public static int screenWidth;
	public static int densityDpi;
	/** 系统版本(SDK_INT) */
	public static int version;

	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Pixel sizes in the orientation current at the time init is called.
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		densityDpi = dm.densityDpi;
		version = Build.VERSION.SDK_INT;
	}

	/** 弹出的可滚动列表的最大高度：屏幕高度的一半 */
	public static int getScrollViewHeight() {
		return screenHeight / 2;
	}
}
