/*
 * Map view that lets the map handle each touch first. When a listener is set, it then reports the
 * current map centre for down, move and up events and claims those events.
 */
package com.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;

/**
 * 地图视图：按下、拖动、抬起时把地图中心点报告给监听者
 */
public class TapControlledMapView extends MapView {

	public interface OnTouchEventListener {
		void onPointerDown(GeoPoint geoPoint);

		void onPointerMove(GeoPoint geoPoint);

		void onPointerUP(GeoPoint geoPoint);
	}

	private OnTouchEventListener mListener;

	public TapControlledMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds one listener only: a new call replaces the old one, and null turns reporting off.
	 */
	public void setOnMapViewChangedListener(OnTouchEventListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The map's own handling runs before the listener reads the centre. Its result is returned
		// only for other actions, or when no listener is set.
		boolean handled = super.onTouchEvent(event);
		if (mListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mListener.onPointerDown(getMapCenter());
				// Returning true for the down event keeps the later move and up events coming to
				// this view, even when the map itself did not claim the gesture.
				return true;
			case MotionEvent.ACTION_MOVE:
				mListener.onPointerMove(getMapCenter());
				return true;
			case MotionEvent.ACTION_UP:
				mListener.onPointerUP(getMapCenter());
				return true;
			}
		}
		return handled;
	}
}
