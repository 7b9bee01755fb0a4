// Stand-in for the AMap 2D map SDK (a renderer): makes marker images; nothing is drawn, so the resource is not loaded.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
