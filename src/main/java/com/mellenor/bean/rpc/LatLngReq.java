/*
 * Carries only a pair of coordinates as doubles, unlike the string coordinates in the other
 * requests here, so callers pass numbers straight in.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 只带坐标的请求
 */
public class LatLngReq extends SuperBean {

	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
