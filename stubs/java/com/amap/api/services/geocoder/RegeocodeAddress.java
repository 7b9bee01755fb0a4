// Stand-in for the AMap search SDK (a server): the address found for a point (that of the nearest place).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
	private final PoiItem place;

	RegeocodeAddress(PoiItem place) {
		this.place = place;
	}

	/** City, district and street, e.g. "深圳市南山区深南大道9037号". */
	public String getFormatAddress() {
		return GeocodeSearch.format(place);
	}
}
