// Stand-in for the AMap search SDK (a server): one place of the data file amap/places.json.
package com.amap.api.services.core;

public class PoiItem {
	private final String title;
	private final String snippet;
	private final String adName;
	private final String cityName;
	private final LatLonPoint latLonPoint;

	PoiItem(String title, String snippet, String adName, String cityName, LatLonPoint latLonPoint) {
		this.title = title;
		this.snippet = snippet;
		this.adName = adName;
		this.cityName = cityName;
		this.latLonPoint = latLonPoint;
	}

	/** The place's name. */
	public String getTitle() {
		return title;
	}

	/** The place's street address. */
	public String getSnippet() {
		return snippet;
	}

	/** The district. */
	public String getAdName() {
		return adName;
	}

	public String getCityName() {
		return cityName;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	/** A keyword search has no centre point, so there is no direction to it. */
	public String getDirection() {
		return "";
	}

	/** A keyword search has no centre point, so there is no distance to it (-1). */
	public int getDistance() {
		return -1;
	}
}
