/*
 * Turns a coordinate into a MyAddress by reverse geocoding over HTTP, and falls back to a city
 * lookup service when the geocoder reports a status other than 200. geocoder reads the whole JSON
 * reply and walks the first placemark's nested address details into the address fields. It returns
 * null on an empty reply, on no placemark, or on any exception, including a missing JSON key.
 * getCityURL fills the configured city URL template with the coordinates and maps the reply to a
 * CityURL, returning null on failure.
 */
package com.map;

import android.text.TextUtils;

import com.mironor.ideliver.Constant;
import com.mironor.ideliver.bean.CityURL;
import com.mellenor.utils.HttpUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapUtils {

	public static MyAddress geocoder(double lat, double lng) {
		try {
			String api = "http://ditu.google.cn/maps/geo?output=json&key=abcdef&q=%f,%f";
			// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so 31.2
			// becomes 31.200000.
			String url = String.format(Locale.US, api, lat, lng);
			URL myURL = new URL(url);
			URLConnection httpsConn = myURL.openConnection();
			if (httpsConn != null) {
				InputStreamReader insr = new InputStreamReader(
						httpsConn.getInputStream());
				BufferedReader br = new BufferedReader(insr);
				StringBuffer sb = new StringBuffer();
				String data = null;
				try {
					// Lines are joined without separators, which the JSON parser does not need.
					while ((data = br.readLine()) != null) {
						sb.append(data);
					}
				} finally {
					insr.close();
				}
				String strResult = sb.toString();
				// An empty reply skips parsing and ends at the final return null.
				if (strResult.length() != 0) {
					JSONObject json = new JSONObject(strResult);
					int state = json.getJSONObject("Status").getInt("code");
					if (state == 200) {
						JSONArray ja = json.getJSONArray("Placemark");
						if (ja.length() > 0) {
							// Only the first placemark is used, and the coordinates passed in, not
							// the placemark's own, are stored in Lat and Lng.
							JSONObject row = ja.getJSONObject(0);
							MyAddress myAddress = new MyAddress();
							JSONObject detail = row
									.getJSONObject("AddressDetails");
							JSONObject Country = detail
									.getJSONObject("Country");
							String CountryName = Country
									.getString("CountryName");
							myAddress.country = CountryName;

							JSONObject AdministrativeArea = Country
									.getJSONObject("AdministrativeArea");
							String AdministrativeAreaName = AdministrativeArea
									.getString("AdministrativeAreaName");

							myAddress.province = AdministrativeAreaName;

							JSONObject Locality = AdministrativeArea
									.getJSONObject("Locality");
							String LocalityName = Locality
									.getString("LocalityName");
							myAddress.city = LocalityName;
							// The comparison runs before the suffix is stripped: with city and
							// province both "A市", the flag is set and city becomes "A".
							if (TextUtils.equals(myAddress.city,
									myAddress.province)) {
								myAddress.isZhixia = true;
							}
							myAddress.city = myAddress.city.replace("市", "");

							myAddress.address = "";
							// Thoroughfare sits under DependentLocality when that is present
							JSONObject thoroughfareParent = Locality;
							if (Locality.has("DependentLocality")) {
								JSONObject DependentLocality = Locality
										.getJSONObject("DependentLocality");
								String DependentLocalityName = DependentLocality
										.getString("DependentLocalityName");
								myAddress.address = DependentLocalityName;
								thoroughfareParent = DependentLocality;
							}
							JSONObject Thoroughfare = thoroughfareParent
									.getJSONObject("Thoroughfare");
							String ThoroughfareName = Thoroughfare
									.getString("ThoroughfareName");
							// Names are joined with no separator; without a DependentLocality the
							// address is just the thoroughfare name.
							myAddress.address = myAddress.address
									+ ThoroughfareName;
							myAddress.Lat = lat;
							myAddress.Lng = lng;
							return myAddress;
						} else {
							return null;
						}

					} else {
						// Coordinates become strings by concatenation, not %f, so 31.2 stays
						// "31.2". This branch leaves Lat, Lng, country and province unset.
						CityURL cityUrl = getCityURL(lat + "", lng + "");
						if (cityUrl == null) {
							return null;
						}

						MyAddress myAddress = new MyAddress();
						myAddress.city = cityUrl.CityName;
						myAddress.address = cityUrl.Address;
						myAddress.cityCode = cityUrl.CityCode;
						return myAddress;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public static CityURL getCityURL(String lat, String lng) {
		CityURL cityUrl = null;
		try {
			String api = Constant.CITY_URL;
			// The template receives lat as its first argument and lng as its second.
			String url = String.format(api, lat, lng);
			cityUrl = HttpUtil.httpObject(url, CityURL.class);
			return cityUrl;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityUrl;
	}
}
