/*
 * Names the shop to load along with the user's id and coordinates as text. uId is sent without a
 * password, and every field starts as an empty string.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家详情的请求
 */
public class ShopDetailReq extends SuperBean {

	private String uId = "";
	private String sId = "";
	private String lat = "";
	private String lng = "";

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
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
}
