// Stand-in for the legacy AMap map SDK (a renderer): a blank view whose controller records centre and zoom.
package com.amap.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

/** Base for a map view in a layout (e.g. the app's com.map.TapControlledMapView). */
public class MapView extends View {
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/** Nothing is drawn, so there is no map style to switch. */
	public void setSatellite(boolean satellite) {
	}

	/** Nothing is drawn, so there are no zoom buttons to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The point the controller last centred the map on, or null. */
	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public int getZoomLevel() {
		return controller.getZoom();
	}
}
