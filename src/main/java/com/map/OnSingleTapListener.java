/*
 * Callback for single taps on a map, returning a boolean to the caller.
 */
package com.map;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	/**
	 * 点击地图
	 */
	public boolean onSingleTap(MotionEvent point);
}
