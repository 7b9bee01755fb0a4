/*
 * Helpers for the sharing SDK: they create the IWXAPI with the app's id and turn a Bitmap into PNG
 * bytes for a share payload.
 */
package com.mironor.ideliver.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class Util {

	public static IWXAPI getWXApi(Context context) {
		return WXAPIFactory.createWXAPI(context, AppShareView.Constants.APP_ID);
	}

	/** 图片转为 PNG 字节，needRecycle 为 true 时随后回收图片 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress has written every byte, since a recycled bitmap can no
		// longer be compressed.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
