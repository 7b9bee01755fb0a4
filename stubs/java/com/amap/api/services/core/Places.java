// Stand-in for the AMap search SDK (a server): the places both searches look in, read once from amap/places.json.
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data file is a JSON array of objects with the keys title, snippet, adName, cityName, lat
 * and lng, on the class path at amap/places.json.
 */
public final class Places {
	private static final String FILE = "amap/places.json";
	private static List<PoiItem> all;

	private Places() {
	}

	public static synchronized List<PoiItem> all() {
		if (all == null) {
			all = Collections.unmodifiableList(load());
		}
		return all;
	}

	/**
	 * Whether the place lies in the city. No city means every city; otherwise one name must
	 * contain the other, so "深圳" and "深圳市" both name 深圳市.
	 */
	public static boolean inCity(PoiItem place, String city) {
		if (city == null || city.trim().isEmpty()) {
			return true;
		}
		String c = city.trim();
		return place.getCityName().contains(c) || c.contains(place.getCityName());
	}

	private static List<PoiItem> load() {
		InputStream in = Places.class.getClassLoader().getResourceAsStream(FILE);
		if (in == null) {
			throw new IllegalStateException(FILE + " is not on the class path");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			List<PoiItem> places = new ArrayList<PoiItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				places.add(new PoiItem(o.getString("title"), o.getString("snippet"), o.getString("adName"),
						o.getString("cityName"), new LatLonPoint(o.getDouble("lat"), o.getDouble("lng"))));
			}
			return places;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
	}
}
