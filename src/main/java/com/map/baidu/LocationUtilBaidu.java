/*
 * Wraps one location client behind a lazily created singleton. init creates the client once and
 * routes every fix to onLocation. onLocation drops failed fixes, turns the rest into an Android
 * Location and a MyAddress, and hands both to deliver. deliver stores them in the public fields,
 * then notifies the location listeners and after them the address listeners. test feeds a made-up
 * fix through the same deliver path.
 */
package com.map.baidu;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.map.AddressListener;
import com.map.LocationUpdateListener;
import com.map.LocationUtilInterface;
import com.map.MyAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位：每次定位成功时更新 location 和 address，并通知位置和地址监听者。
 * init 须在 startLocation 之前调用。
 */
public class LocationUtilBaidu implements LocationUtilInterface {

	/**
	 * Last delivered values; both stay null until the first fix is delivered, and each delivery
	 * replaces them.
	 */
	public Location location;
	public MyAddress address;

	private static LocationUtilBaidu instance;

	private LocationClient mLocationClient;
	/**
	 * Plain lists with no locking; add, remove and deliver are expected to run on one thread.
	 */
	private List<LocationUpdateListener> locationUpdateListeners = new ArrayList<LocationUpdateListener>();
	private List<AddressListener> addressUpdateListeners = new ArrayList<AddressListener>();

	private LocationUtilBaidu() {
	}

	public static synchronized LocationUtilBaidu getInstance() {
		if (instance == null) {
			instance = new LocationUtilBaidu();
		}
		return instance;
	}

	@Override
	public void init(Context context) {
		// A repeated init keeps the first client and its single registered callback, so fixes are
		// never reported twice.
		if (mLocationClient == null) {
			// The application context is used so the client does not keep a shorter-lived context
			// alive.
			mLocationClient = new LocationClient(context.getApplicationContext());
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation bdLocation) {
					onLocation(bdLocation);
				}
			});
		}
	}

	@Override
	public void startLocation() {
		// Once the client is running, this asks for one more fix. Otherwise it starts the client.
		// In both cases the result arrives later through onLocation, not as a return value.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	@Override
	public void stop() {
		mLocationClient.stop();
	}

	/** 1 秒后以给定的经纬度作为定位结果 */
	public void test(final double lat, final double lng) {
		// new Handler() binds to the calling thread's Looper, so test must be called on a thread
		// that has one, and deliver then runs on that thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Location loc = new Location("baidu");
				loc.setLatitude(lat);
				loc.setLongitude(lng);
				// The fake address carries coordinates only; city and address stay null.
				MyAddress addr = new MyAddress();
				addr.Lat = lat;
				addr.Lng = lng;
				deliver(loc, addr);
			}
		}, 1000);
	}

	/** 定位失败(经纬度为 Double.MIN_VALUE)时不通知 */
	private void onLocation(BDLocation bdLocation) {
		if (bdLocation == null || bdLocation.getLatitude() == Double.MIN_VALUE
				|| bdLocation.getLongitude() == Double.MIN_VALUE) {
			return;
		}
		Location loc = new Location("baidu");
		loc.setLatitude(bdLocation.getLatitude());
		loc.setLongitude(bdLocation.getLongitude());
		MyAddress addr = new MyAddress();
		// replace removes every occurrence of that character, not only a trailing one. A null city
		// stays null.
		addr.city = bdLocation.getCity() == null ? null : bdLocation.getCity().replace("市", "");
		addr.address = bdLocation.getAddrStr();
		addr.Lat = bdLocation.getLatitude();
		addr.Lng = bdLocation.getLongitude();
		deliver(loc, addr);
	}

	private void deliver(Location loc, MyAddress addr) {
		// The fields are updated before any callback runs, so a listener that reads location or
		// address sees the new values.
		location = loc;
		address = addr;
		// Iterating over a copy lets a listener add or remove itself during its callback without a
		// ConcurrentModificationException.
		for (LocationUpdateListener l : new ArrayList<LocationUpdateListener>(locationUpdateListeners)) {
			l.onLocationUpdate(loc);
		}
		for (AddressListener l : new ArrayList<AddressListener>(addressUpdateListeners)) {
			l.onAddress(addr);
		}
	}

	@Override
	public void addLocationUpdateListeners(LocationUpdateListener locationUpdateListener) {
		// Null and duplicate listeners are ignored, so each registered listener is called once per
		// delivery.
		if (locationUpdateListener != null && !locationUpdateListeners.contains(locationUpdateListener))
			locationUpdateListeners.add(locationUpdateListener);
	}

	@Override
	public void removeLocationUpdateListeners(LocationUpdateListener locationUpdateListener) {
		// Removing a listener that was never added does nothing.
		locationUpdateListeners.remove(locationUpdateListener);
	}

	@Override
	public void addAddressUpdateListener(AddressListener addressUpdateListener) {
		if (addressUpdateListener != null && !addressUpdateListeners.contains(addressUpdateListener))
			addressUpdateListeners.add(addressUpdateListener);
	}

	@Override
	public void removeAddressUpdateListener(AddressListener addressUpdateListener) {
		addressUpdateListeners.remove(addressUpdateListener);
	}
}
