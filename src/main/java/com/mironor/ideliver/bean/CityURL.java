/*
 * Plain, non-serializable city record adding address, zoom and center coordinates, all strings.
 */
package com.mironor.ideliver.bean;

/**
 * 城市查询接口返回网址
 *
 */
public class CityURL {

	public String Address;
	public String CityCode;
	public String CityName;
	public String Zoomper;
	public String Centerlat;
	public String Centerlng;

}
