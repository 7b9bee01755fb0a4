// Stand-in for the AMap search SDK (a server): a place found for an address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class GeocodeAddress {
	private final PoiItem place;

	GeocodeAddress(PoiItem place) {
		this.place = place;
	}

	/** City, district and street, e.g. "深圳市南山区深南大道9037号". */
	public String getFormatAddress() {
		return GeocodeSearch.format(place);
	}

	public String getCity() {
		return place.getCityName();
	}

	public LatLonPoint getLatLonPoint() {
		return place.getLatLonPoint();
	}
}
