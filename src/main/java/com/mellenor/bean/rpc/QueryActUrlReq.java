/*
 * Carries the order id, the user's phone, the coordinates and a city code for the post-order
 * activity page query.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询下单后活动页面的请求
 */
public class QueryActUrlReq extends SuperBean {

	private String oId = "";
	private String uPhone = "";
	private String lat = "";
	private String lng = "";
	/**
	 * cityCode starts as an empty string here, while the same field in ShopTypeReq starts null.
	 * The two requests therefore differ when the code is never set.
	 */
	private String cityCode = "";

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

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

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
