/*
 * Wraps one location client, created after injection with the singleton's root context and shared
 * by every caller. Every listener registered here receives the fixes that any caller's
 * startLocation produces.
 */
package com.mellenor.service.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 百度定位服务，全应用共用一个定位客户端
 */
@EBean(scope = EBean.Scope.Singleton)
public class BaiduLocationService {

	@RootContext
	Context mContext;

	private LocationClient mLocationClient;

	@AfterInject
	void init() {
		// mContext is set by injection before this method runs, which is why the client is built
		// here and not in a field initializer.
		mLocationClient = new LocationClient(mContext);
	}

	public void registerLocationListenner(BDLocationListener listener) {
		mLocationClient.registerLocationListener(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mLocationClient.unRegisterLocationListener(listener);
	}

	/** 开始定位，已在定位时再请求一次 */
	public void startLocation() {
		// A second call while the client is started asks for one new fix instead of starting the
		// client again.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	public void stop() {
		mLocationClient.stop();
	}

	/** 最近一次定位结果，未定位过时为 null */
	public BDLocation getLastLocation() {
		return mLocationClient.getLastKnownLocation();
	}
}
