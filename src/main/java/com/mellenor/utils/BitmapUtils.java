/*
 * Decodes image bytes at a reduced power-of-two sample size and rotates bitmaps with a Matrix.
 */
package com.mellenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class BitmapUtils {

	private Context mContext;

	public BitmapUtils(Context context) {
		mContext = context;
	}

	/** 按大约 width x height 的大小解码图片数据(只缩小，按 2 的倍数采样) */
	public Bitmap decodeBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample while halving again would still cover both targets. A 1000×800 image
		// with a 200×200 target goes 1 → 2 → 4, then stops because 125 < 200, giving about
		// 250×200.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 顺时针旋转 degrees 度(负数为逆时针) */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
