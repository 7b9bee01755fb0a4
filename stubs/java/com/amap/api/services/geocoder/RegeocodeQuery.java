// Stand-in for the AMap search SDK (a server): a point whose address is wanted.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * The radius (metres) and the coordinate type are taken as given; the data file holds a few
 * places only, so the nearest place is reported whatever the radius.
 */
public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
