/*
 * Collects the user's id and password, the city name, a device description and type, the
 * coordinates as text and the app's version code for an update check. Every string starts as an
 * empty string, so a field left unset reads as "" rather than null.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 检查版本更新的请求
 */
public class CheckUpdateReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String cityName = "";
	private String deviceInfo = "";
	private String deviceType = "";
	private String lat = "";
	private String lng = "";
	/**
	 * versionCode starts at 0 and nothing here fills it. The caller must set the installed build
	 * number before the request is used; otherwise 0 goes out.
	 */
	private int versionCode;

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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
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

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
