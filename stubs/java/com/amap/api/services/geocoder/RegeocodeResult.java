// Stand-in for the AMap search SDK (a server): the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	/** Null when the data file holds no place at all. */
	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
