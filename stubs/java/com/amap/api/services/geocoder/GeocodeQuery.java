// Stand-in for the AMap search SDK (a server): an address (or place name) to find in a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName == null ? "" : locationName;
		this.city = city;
	}
}
