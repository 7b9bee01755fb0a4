/*
 * A process-wide singleton that passes location work to the LocationUtilBaidu instance and keeps
 * the last address in shared preferences. The listener, start and stop calls go straight through
 * to that instance. Address reads prefer its live address and fall back to the saved copy. init
 * must run before startLocation and before the provider checks, because it both initializes the
 * delegate and fetches the system LocationManager that those checks query.
 */
package com.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.map.baidu.LocationUtilBaidu;

public class LocationUtils implements LocationUtilInterface {

	/**
	 * Static, but assigned in the private constructor, so it is set once getInstance has run.
	 */
	private static LocationUtilBaidu baidu;

	private static LocationUtils instance;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized LocationUtils getInstance() {
		if (instance == null) {
			instance = new LocationUtils();
		}
		return instance;
	}

	private LocationUtils() {
		baidu = LocationUtilBaidu.getInstance();
	}

	/**
	 * Each call that finds a live address saves it, so the saved copy tracks the newest fix. When
	 * the delegate has none yet, the last saved address is returned, which may be null.
	 */
	public MyAddress getMyAddress(Context context) {
		MyAddress address = null;
		if (baidu.address != null) {
			SharedpreferncesUtil.saveAddress(baidu.address, context);
			address = baidu.address;
		} else {
			address = SharedpreferncesUtil.getAddress(context);
		}
		return address;
	}

	public void clearMyAddress() {
		// After this, getMyAddress falls back to the saved copy until the delegate sets a new
		// address.
		baidu.address = null;
	}

	public Location getLocation() {
		return baidu.location;
	}

	public String getLatitude(Context context) {
		// Reads only the saved copy, never the live one, so the value reflects the last
		// getMyAddress call that found a live address. With nothing saved the result is the empty
		// string.
		MyAddress addr = SharedpreferncesUtil.getAddress(context);
		String Lat = "";
		if (addr != null) {
			Lat = addr.Lat + "";
		}
		return Lat;
	}

	public String getLongitude(Context context) {
		MyAddress addr = SharedpreferncesUtil.getAddress(context);
		String Long = "";
		if (addr != null) {
			Long = addr.Lng + "";
		}
		return Long;
	}

	@Override
	public void stop() {
		baidu.stop();
	}

	@Override
	public void addLocationUpdateListeners(
			LocationUpdateListener locationUpdateListener) {
		baidu.addLocationUpdateListeners(locationUpdateListener);
	}

	@Override
	public void removeLocationUpdateListeners(
			LocationUpdateListener locationUpdateListener) {
		baidu.removeLocationUpdateListeners(locationUpdateListener);
	}

	@Override
	public void addAddressUpdateListener(AddressListener addressUpdateListener) {
		baidu.addAddressUpdateListener(addressUpdateListener);
	}

	@Override
	public void removeAddressUpdateListener(
			AddressListener addressUpdateListener) {
		baidu.removeAddressUpdateListener(addressUpdateListener);
	}

	/**
	 * Null until init has run; all four provider checks below dereference it.
	 */
	private LocationManager locationManager;

	public boolean isGPSOpen() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkOpen() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean isNetworkSupport() {
		return locationManager.getAllProviders().contains(
				LocationManager.NETWORK_PROVIDER);
	}

	public boolean isGPSSupport() {
		return locationManager.getAllProviders().contains(
				LocationManager.GPS_PROVIDER);
	}

	@Override
	public void startLocation() {
		baidu.startLocation();
	}

	@Override
	public void init(Context context) {
		baidu.init(context);
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void test(double lat, double lng) {
		baidu.test(lat,lng);
	}

}
