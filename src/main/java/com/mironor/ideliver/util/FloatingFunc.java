/*
 * Keeps at most one view added to the window manager, remembered in static fields. show first
 * removes any previous view through close, and close clears both fields so later calls see no
 * window.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮动窗口：在当前界面之上显示一个视图(提示框等)，同一时间只显示一个
 */
public class FloatingFunc {

	private static View sView;
	private static WindowManager sWindowManager;

	/** 显示视图，已有浮动窗口时先关闭 */
	public static void show(Context context, View view) {
		close(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSLUCENT);
		wm.addView(view, params);
		// The fields are set only after addView returns, so a failed add leaves nothing recorded.
		sWindowManager = wm;
		sView = view;
	}

	/** 关闭浮动窗口，没有时不做任何事 */
	public static void close(Context context) {
		if (sView != null) {
			try {
				sWindowManager.removeView(sView);
			} catch (IllegalArgumentException e) {
				// 所在界面已销毁，视图已随之移除
			}
			// Cleared even when removal threw, so the next show starts fresh.
			sView = null;
			sWindowManager = null;
		}
	}
}
