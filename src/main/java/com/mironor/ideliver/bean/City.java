/*
 * Serializable pair of a city's display name and its code, both strings.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

/**
 * 城市
 * 
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;
	public String CityName;
	public String CityCode;

}
