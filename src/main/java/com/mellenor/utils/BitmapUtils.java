package com.mellenor.utils;

import android.content.Context;

/**
 * 图片工具
 */
public class BitmapUtils {

	private Context mContext;

	public BitmapUtils(Context context) {
		mContext = context;
	}
}
