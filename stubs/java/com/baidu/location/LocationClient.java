// Stand-in for the Baidu location SDK (a device): the fix comes from a setting, see LocationClient.
package com.baidu.location;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Location client. No device is asked: each fix is read from the properties file
 * {@code <external storage>/baidu/location.properties} with the keys lat, lng, city and addr
 * (UTF-8). A missing file, or a missing or unreadable lat or lng, gives the failed fix.
 * <p>
 * start() and requestLocation() read the fix at that moment and deliver it later on the main
 * looper (one turn after a plain post) to every registered listener, but only while the client
 * is started.
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;
	private BDLocation lastLocation;

	/** The context is not needed: the fix comes from a file, not from a location service. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Reads the fix now and posts it to the listeners; does nothing while stopped. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation fix = readFix();
		lastLocation = fix;
		final Runnable deliver = new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				// A copy, because listeners often stop and unregister inside the callback.
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		};
		// A device's fix never comes at once: it comes one turn of the main looper later, after
		// the work the screens queued while starting and what that work queues in turn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.post(deliver);
			}
		});
	}

	/** The fix read by the last start() or requestLocation(), or null before the first one. */
	public BDLocation getLastKnownLocation() {
		return lastLocation;
	}

	private static BDLocation readFix() {
		File file = new File(Environment.getExternalStorageDirectory(), "baidu/location.properties");
		Properties p = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return failedFix();
		}
		String lat = p.getProperty("lat");
		String lng = p.getProperty("lng");
		if (lat == null || lng == null) {
			return failedFix();
		}
		try {
			return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
					p.getProperty("city"), p.getProperty("addr"));
		} catch (NumberFormatException e) {
			return failedFix();
		}
	}

	private static BDLocation failedFix() {
		return new BDLocation(BDLocation.FAILED, BDLocation.FAILED, null, null);
	}
}
