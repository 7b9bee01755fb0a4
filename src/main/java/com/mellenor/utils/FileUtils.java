/*
 * Path helpers for external storage and for the Picasso image disk cache. Size and clear act only
 * on the direct entries of the cache directory.
 */
package com.mellenor.utils;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/** 服务器地址覆盖配置文件 */
	private static final String CONFIG_FILE = "ideliver/config.properties";

	/**
	 * 配置文件路径，SD卡不可用时为 null
	 */
	public static String getConfigFilePath() {
		// Returns null unless external storage is mounted, so callers must check before using the
		// path.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new File(Environment.getExternalStorageDirectory(), CONFIG_FILE).getPath();
	}

	/** 图片缓存目录（Picasso 的磁盘缓存） */
	private static File getImageCacheDir(Context context) {
		// Directory named picasso-cache inside the app's cache directory.
		return new File(context.getCacheDir(), "picasso-cache");
	}

	/** 图片缓存大小，如 "1.20 MB" */
	public static String getDiskCacheSize(Context context) {
		long size = 0;
		// listFiles returns null when the directory is missing, which gives a size of 0.
		File[] files = getImageCacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				// Only direct entries are summed; files inside subdirectories are not counted.
				size += file.length();
			}
		}
		// Turns the byte count into readable text for the device locale.
		return Formatter.formatFileSize(context, size);
	}

	/** 清除图片缓存 */
	public static void clearDiskCache(Context context) {
		File[] files = getImageCacheDir(context).listFiles();
		if (files != null) {
			for (File file : files) {
				// Deletes direct entries only, and failed deletes are ignored.
				file.delete();
			}
		}
	}
}
