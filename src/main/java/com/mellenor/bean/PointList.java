/*
 * Bean for one coordinate point, with latitude and longitude held as floats.
 */
package com.mellenor.bean;

/**
 * 配送范围的坐标点
 */
public class PointList extends SuperBean {

	/**
	 * A float holds about seven significant digits, so a value like 30.123456 may not come back
	 * exactly.
	 */
	private float lat;
	private float lng;

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}
}
