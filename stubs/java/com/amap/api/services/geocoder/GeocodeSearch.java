// Stand-in for the AMap search SDK (a server): address <-> point lookups in the places of amap/places.json.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding finds the places of the query's city whose name or street contains the address, or
 * is contained in it. Reverse geocoding reports the nearest place. Both answer on the main looper
 * with result code 0 (success).
 */
public class GeocodeSearch {
	private OnGeocodeSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
				String name = query.locationName;
				for (PoiItem p : Places.all()) {
					if (Places.inCity(p, query.city) && !name.isEmpty()
							&& (p.getTitle().contains(name) || p.getSnippet().contains(name)
									|| name.contains(p.getTitle()) || name.contains(p.getSnippet()))) {
						found.add(new GeocodeAddress(p));
					}
				}
				l.onGeocodeSearched(new GeocodeResult(found), 0);
			}
		});
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				PoiItem nearest = null;
				double best = Double.MAX_VALUE;
				for (PoiItem p : Places.all()) {
					double d = distance(query.point, p.getLatLonPoint());
					if (d < best) {
						best = d;
						nearest = p;
					}
				}
				l.onRegeocodeSearched(new RegeocodeResult(nearest == null ? null : new RegeocodeAddress(nearest)), 0);
			}
		});
	}

	static String format(PoiItem place) {
		return place.getCityName() + place.getAdName() + place.getSnippet();
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
