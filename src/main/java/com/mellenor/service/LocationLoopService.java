/*
 * Polls the location client at a fixed interval on the main thread, reports a changed position to
 * one listener, and holds the address the user picked by hand. startLocation starts the client and
 * schedules requestTask, which re-posts itself while running is true. stop clears the flag and the
 * pending task. clear also forgets the chosen address, the last fix and the listener.
 */
package com.mellenor.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mellenor.bean.MyAddress;

/**
 * 前台位置轮询：按间隔定位，位置变化时通知；同时保存用户手动选择的地址
 */
public class LocationLoopService implements BDLocationListener {

	private static LocationLoopService instance;

	private final LocationClient mLocationClient;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationChangeListener mLocationChangeListener;
	private MyAddress chosenAddr;
	private BDLocation lastLocation;
	/**
	 * Poll interval in milliseconds: 60000 means one request a minute, with the first one a minute
	 * after start.
	 */
	private int locationUpdateMinTime = 60000;
	private boolean running;

	private final Runnable requestTask = new Runnable() {
		@Override
		public void run() {
			// Re-posting only while running lets stop end the loop.
			if (running) {
				mLocationClient.requestLocation();
				mHandler.postDelayed(this, locationUpdateMinTime);
			}
		}
	};

	private LocationLoopService(Context context) {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
	}

	public static synchronized LocationLoopService getInstance(Context context) {
		if (instance == null) {
			instance = new LocationLoopService(context);
		}
		return instance;
	}

	public void startLocation() {
		if (running) {
			return;
		}
		running = true;
		mLocationClient.start();
		mHandler.postDelayed(requestTask, locationUpdateMinTime);
	}

	public void stop() {
		running = false;
		mHandler.removeCallbacks(requestTask);
		mLocationClient.stop();
	}

	/** 清理：停止轮询并清除选择的地址 */
	public void clear() {
		stop();
		chosenAddr = null;
		lastLocation = null;
		mLocationChangeListener = null;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A fix whose latitude is Double.MIN_VALUE counts as no fix and is ignored, so it never
		// replaces lastLocation.
		if (location == null || location.getLatitude() == Double.MIN_VALUE) {
			return;
		}
		BDLocation old = lastLocation;
		lastLocation = location;
		// The first fix after start or clear only seeds lastLocation. For example, fixes at (30.1,
		// 120.2) and then (30.1, 120.3) notify once, on the second fix.
		if (old != null && mLocationChangeListener != null
				&& (old.getLatitude() != location.getLatitude() || old.getLongitude() != location.getLongitude())) {
			mLocationChangeListener.locationChange(location);
		}
	}

	public void setLocationUpdateMinTime(int minTime) {
		locationUpdateMinTime = minTime;
		if (running) {
			// Rescheduling from now means that changing the interval from 60000 to 10000 takes
			// effect within 10 seconds instead of after the rest of the old minute.
			mHandler.removeCallbacks(requestTask);
			mHandler.postDelayed(requestTask, locationUpdateMinTime);
		}
	}

	public void setLocationChangeListener(LocationChangeListener listener) {
		mLocationChangeListener = listener;
	}

	public MyAddress getChosenAddr() {
		return chosenAddr;
	}

	public void setChosenAddr(MyAddress chosenAddr) {
		this.chosenAddr = chosenAddr;
	}

	public interface LocationChangeListener {
		void locationChange(BDLocation location);
	}
}
