/*
 * Asks the package manager whether at least one default-category activity can take a given intent,
 * so callers can check before starting it.
 */
package com.mellenor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 安装相关工具
 */
public class InstallUtils {

	/** 是否有应用能处理这个 Intent */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
