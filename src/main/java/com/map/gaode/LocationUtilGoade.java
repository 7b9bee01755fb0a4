/*
 * Keeps a single shared location tracker built on the AMap LocationManagerProxy, which first asks
 * for a network ("lbs") fix and then always moves on to a GPS-style fix from the best enabled
 * provider. Each attempt is bounded by a Timer: the network attempt gives up after 10 s, and the
 * GPS attempt after 60 s. A fix, or the network timeout, hands control back to the Handler made in
 * startLocation. init must run before startLocation, and startLocation before any timer fires.
 * Each fix updates the shared location, notifies location listeners, and then geocodes on a worker
 * thread for address listeners.
 */
package com.map.gaode;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import com.amap.mapapi.location.LocationManagerProxy;
import com.map.AddressListener;
import com.map.LocationUpdateListener;
import com.map.LocationUtilInterface;
import com.map.MapUtils;
import com.map.MyAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationUtilGoade implements LocationUtilInterface {

	/**
	 * Last fix passed to onLocation or seeded by test; it stays null until one arrives, and
	 * address is written from background threads.
	 */
	public Location location;
	public MyAddress address;
	// 最小时间变化通知 ms
	private static final long mLocationUpdateMinTime = 1000 * 10;
	// 最小距离变化通知 m
	private static final float mLocationUpdateMinDistance = 50;
	/**
	 * Set only by init; every request, removal and provider query dereferences it, so init must
	 * come first.
	 */
	private LocationManagerProxy locationManager = null;
	private List<LocationUpdateListener> locationUpdateListeners = new ArrayList<LocationUpdateListener>();
	/**
	 * This list is copy-on-write because it is iterated on geocoding worker threads while add or
	 * remove may run on another thread.
	 */
	private List<AddressListener> addressUpdateListeners = new CopyOnWriteArrayList<AddressListener>();

	private static LocationUtilGoade instance;

	/**
	 * Created in startLocation on the calling thread, which therefore needs a Looper; the Timer
	 * callbacks post to it so the switch to GPS runs back on that thread.
	 */
	private Handler handler;

	private LocationUtilGoade() {
	}

	public static synchronized LocationUtilGoade getInstance() {
		if (instance == null) {
			instance = new LocationUtilGoade();
		}
		return instance;
	}

	/**
	 * Fakes a fix at the given coordinates one second later. It notifies location listeners on the
	 * caller's thread, then geocodes on a new thread and posts the address callbacks back through
	 * h.
	 */
	public void test(final double lat, final double lng) {

		final Handler h = new Handler();
		location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lng);

		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (LocationUpdateListener l : locationUpdateListeners) {
					l.onLocationUpdate(location);
				}

				new Thread() {
					public void run() {
						address = MapUtils.geocoder(lat, lng);

						h.post(new Runnable() {

							@Override
							public void run() {
								for (AddressListener l : addressUpdateListeners) {
									l.onAddress(address);
								}
							}
						});
					}
				}.start();

			}
		}, 1000);
	}

	/**
	 * Null and already-registered listeners (by equals) are ignored, so each listener is notified
	 * at most once per fix.
	 */
	public void addLocationUpdateListeners(LocationUpdateListener locationUpdateListener) {
		if (locationUpdateListener != null && !locationUpdateListeners.contains(locationUpdateListener))
			locationUpdateListeners.add(locationUpdateListener);
	}

	public void removeLocationUpdateListeners(LocationUpdateListener locationUpdateListener) {
		locationUpdateListeners.remove(locationUpdateListener);
	}

	public void addAddressUpdateListener(AddressListener addressUpdateListener) {
		if (addressUpdateListener != null && !addressUpdateListeners.contains(addressUpdateListener))
			addressUpdateListeners.add(addressUpdateListener);
	}

	public void removeAddressUpdateListener(AddressListener addressUpdateListener) {
		addressUpdateListeners.remove(addressUpdateListener);
	}

	private void networkLoaction() {
		locationManager.requestLocationUpdates("lbs", mLocationUpdateMinTime, mLocationUpdateMinDistance,
				networkLocationListener);
		// now records the listener currently registered, so stop() can unregister it.
		now = networkLocationListener;

		if (stop != null) {
			stop.cancel();
		}

		stop = new Timer();

		// Network timeout: after 10 s without a fix, it unregisters and pauses 100 ms on the timer
		// thread before posting the GPS attempt to handler.
		stop.schedule(new TimerTask() {

			@Override
			public void run() {
				locationManager.removeUpdates(networkLocationListener);
				now = null;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						gpsLoaction();
					}
				});

			}
		}, 1000 * 10);
	}

	/**
	 * Only one timeout is pending at a time; each new attempt cancels the previous Timer before
	 * scheduling its own.
	 */
	private Timer stop;
	private LocationListener now;

	private void gpsLoaction() {
		String provider = getBestProvider();
		locationManager.requestLocationUpdates(provider, mLocationUpdateMinTime, mLocationUpdateMinDistance, gpsLocationListener);
		now = gpsLocationListener;

		if (stop != null) {
			stop.cancel();
		}
		stop = new Timer();
		stop.schedule(new TimerTask() {

			@Override
			public void run() {
				locationManager.removeUpdates(gpsLocationListener);
				now = null;
			}
		}, 1000 * 60);
	}

	/**
	 * The first non-null network fix is delivered, ends the network attempt and cancels its
	 * timeout, then starts GPS 100 ms later, so GPS is tried on both the success path and the
	 * timeout path.
	 */
	private LocationListener networkLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			if (location != null) {
				onLocation(location);
				locationManager.removeUpdates(this);
				now = null;

				if (stop != null) {
					stop.cancel();
				}

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						gpsLoaction();

					}
				}, 100);

			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * The first non-null GPS fix is delivered, and the attempt ends with no further fallback.
	 */
	private LocationListener gpsLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {

			if (location != null) {
				onLocation(location);

				if (stop != null) {
					stop.cancel();
					stop = null;
				}
				locationManager.removeUpdates(this);
				now = null;

			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Asks for fine accuracy at low power with cost allowed, from enabled providers only; the
	 * result may be a provider other than "gps".
	 */
	private String getBestProvider() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return locationManager.getBestProvider(criteria, true);
	}

	@Override
	public void startLocation() {
		handler = new Handler();
		// If "lbs" is enabled, the chain starts with the network step. If only "gps" is enabled,
		// it skips straight to GPS. If neither is enabled, nothing is requested.
		List<String> providers = locationManager.getProviders(true);
		if (providers.contains("lbs")) {
			networkLoaction();
		} else if (providers.contains("gps")) {
			gpsLoaction();
		}

	}

	@Override
	public void init(Context context) {
		locationManager = LocationManagerProxy.getInstance(context);

	}

	@Override
	public void stop() {
		if (stop != null) {
			stop.cancel();
			stop = null;
		}
		if (now != null) {
			locationManager.removeUpdates(now);
		}
	}

	private void onLocation(final Location location) {
		this.location = location;

		for (int i = 0; i < locationUpdateListeners.size(); i++) {
			LocationUpdateListener listener = locationUpdateListeners.get(i);
			listener.onLocationUpdate(location);
		}

		// 利用线程获取地址信息
		if (addressUpdateListeners.size() > 0) {
			// Geocoding runs off the calling thread only when someone is listening; each fix
			// spawns its own thread.
			new Thread() {
				public void run() {
					final MyAddress myAddress = MapUtils.geocoder(location.getLatitude(), location.getLongitude());
					LocationUtilGoade.this.address = myAddress;
					// Address callbacks arrive on this worker thread, not on handler.
					for (AddressListener l : addressUpdateListeners) {
						l.onAddress(myAddress);
					}
				}
			}.start();
		}
	}

}
