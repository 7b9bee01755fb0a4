/*
 * Plain serializable holder for one place; every field is public and set directly by whoever
 * builds it, with no checks.
 */
package com.map;

import java.io.Serializable;

/**
 * 定位或解析得到的地址。Lat/Lng 为经纬度(度)，isZhixia 表示直辖市(城市与省同名)，
 * isOld 表示从本地保存中读出的地址。
 */
public class MyAddress implements Serializable {
	/**
	 * A fixed version id lets a stored copy still deserialize after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	public String country;
	public String province;
	public String city;
	public String cityCode;
	public String address;
	public boolean isZhixia;
	public boolean isOld;
	public double Lat;
	public double Lng;
}
