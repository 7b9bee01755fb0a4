/*
 * Callback that receives each new Android Location from the location source.
 */
package com.map;

import android.location.Location;

public interface LocationUpdateListener {
	public void onLocationUpdate(Location loca);
}
