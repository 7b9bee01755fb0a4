// Stand-in for the Baidu location SDK (a device): one location fix, read from a setting by LocationClient.
package com.baidu.location;

/**
 * One location fix. A failed fix reports latitude and longitude {@link Double#MIN_VALUE}
 * (printed "4.9E-324"), and no city or address.
 */
public class BDLocation {
	static final double FAILED = Double.MIN_VALUE;

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
