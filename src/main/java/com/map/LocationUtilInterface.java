/*
 * Contract for a location source: it is initialized with a Context, started and stopped, and lets
 * code register or remove listeners for raw locations and for resolved addresses.
 */
package com.map;

import android.content.Context;

public interface LocationUtilInterface {

	public void init(Context context);

	public void stop();
	public void startLocation();

	public void addLocationUpdateListeners(
			final LocationUpdateListener locationUpdateListener);

	public void removeLocationUpdateListeners(
			final LocationUpdateListener locationUpdateListener);

	public void addAddressUpdateListener(
			final AddressListener addressUpdateListener);

	public void removeAddressUpdateListener(
			final AddressListener addressUpdateListener);

}
