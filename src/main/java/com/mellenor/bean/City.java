/*
 * Plain bean for a city name and its code; nothing is validated or derived.
 */
package com.mellenor.bean;

/**
 * 城市名称与区号
 */
public class City extends SuperBean {

	private String city;
	private String cityCode;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
