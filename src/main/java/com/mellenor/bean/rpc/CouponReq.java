/*
 * Carries the user's id and password, the coordinates as text and a filter code for a coupon
 * query. Every string starts as an empty string.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询优惠券的请求
 */
public class CouponReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String lat = "";
	private String lng = "";
	/**
	 * filter starts at 0 and is stored without any range check.
	 */
	private int filter;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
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

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}
}
