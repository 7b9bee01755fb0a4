// Stand-in for the AMap 2D map SDK (a renderer): the image of a marker; nothing is drawn, so it holds nothing.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
