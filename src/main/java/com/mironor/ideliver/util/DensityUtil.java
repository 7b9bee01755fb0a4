/*
 * Converts dp to pixels and pixels to sp, using the display metrics' density and font scale.
 */
package com.mironor.ideliver.util;

import android.content.Context;

/**
 * dp、sp 与像素换算
 */
public class DensityUtil {

	/** dp 转像素 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. At density 1.5, 10 dp gives 15 px and 11 dp
		// gives 16.5 + 0.5, which becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 像素转 sp */
	public static float px2sp(float pxValue, Context context) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return pxValue / fontScale;
	}
}
