/*
 * Carries the coordinates and a city code for a shop-category query.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家分类的请求
 */
public class ShopTypeReq extends SuperBean {

	private String lat = "";
	private String lng = "";
	/**
	 * cityCode starts null, unlike the coordinates, and this class gives it only a setter.
	 */
	private String cityCode;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
