// Stand-in for the AMap 2D map SDK (a renderer): records the camera, markers and circles instead of drawing them.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private CameraUpdate camera;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CircleOptions> circles = new ArrayList<CircleOptions>();

	AMap() {
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	/** Removes every marker and circle; the camera stays where it is. */
	public void clear() {
		markers.clear();
		circles.clear();
	}

	/** The last camera move, or null. */
	public CameraUpdate getCamera() {
		return camera;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<CircleOptions> getCircles() {
		return circles;
	}
}
