// Stand-in for the legacy AMap location SDK (a device): hands the calls to the platform's LocationManager.
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * The platform's providers are the only ones; the SDK's own network provider ("lbs") is not
 * rebuilt, so it is never listed.
 */
public class LocationManagerProxy {
	private final LocationManager manager;

	private LocationManagerProxy(LocationManager manager) {
		this.manager = manager;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	public List<String> getProviders(boolean enabledOnly) {
		return manager.getProviders(enabledOnly);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
