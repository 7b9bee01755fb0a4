/*
 * Serializable wrapper of a ShopItem array with the target address and its coordinates as strings.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class ShopListMap implements Serializable {

	private static final long serialVersionUID = -1446111953692025007L;
	public ShopItem ShopList[];
	public String ToAddress;
	public String ToLat;
	public String ToLng;
}
