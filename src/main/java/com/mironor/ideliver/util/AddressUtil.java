/*
 * Converts Android Address, AMap GeocodeAddress and PoiItem results into MyAddress records, starts
 * AMap geocode, reverse-geocode and POI searches, and measures the distance between two
 * coordinates. It also keeps the current GPS position, the city code and a search box around that
 * position in static fields. init must run before any search method: searchAddress2 and
 * regeoCodeSearch use the shared GeocodeSearch it creates, and poiSearch uses the Context it
 * stores. Search results reach callers only through the listeners they pass in.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.mironor.ideliver.BiandangAPP;
import com.map.MyAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址解析辅助类
 */
public class AddressUtil {
	// 查询半径
	private static final double detaGPS = 0.6;
	// 经纬度范围
	private static double minSearchLat = 0;
	/**
	 * These bounds describe a square of ±detaGPS degrees around the GPS fix. They are rewritten by
	 * setGpsLat and setGpsLng.
	 */
	private static double maxSearchLat = 0;
	private static double minSearchLng = 0;
	private static double maxSearchLng = 0;

	/**
	 * Both values stay -1 until the setters below are first called.
	 */
	private static double GpsLat = -1;
	private static double GpsLng = -1;
	private static String GpsAddress;

	public static MyAddress tempAddr = null;
	private static GeocodeSearch geocodeSearch;
	private static PoiSearch poiSearch;
	private static Context mContext;
	/**
	 * This value is changed only through setCityCode, which ignores empty or unchanged codes.
	 */
	private static String cityCode = "0754";
	private static List<Address> returnList;

	/**
	 * 反地址解析
	 */
	public static List<MyAddress> transformation(List<Address> res) {
		// Builds one MyAddress per input, in input order. An empty input gives an empty list.
		List<MyAddress> list = new ArrayList<MyAddress>();
		for (Address addr : res) {
			MyAddress ma = new MyAddress();
			ma.address = getStrAddr(addr);
			ma.city = addr.getAdminArea();
			ma.Lat = addr.getLatitude();
			ma.Lng = addr.getLongitude();
			list.add(ma);
		}
		return list;
	}

	public static List<MyAddress> transformation2(List<GeocodeAddress> res) {
		List<MyAddress> list = new ArrayList<MyAddress>();
		for (GeocodeAddress addr : res) {
			MyAddress ma = new MyAddress();
			ma.address = getStrAddr(addr);
			ma.city = addr.getCity();
			ma.Lat = addr.getLatLonPoint().getLatitude();
			ma.Lng = addr.getLatLonPoint().getLongitude();
			list.add(ma);
		}
		return list;
	}

	public static List<MyAddress> PoiItem2MyAddress(List<PoiItem> res) {
		List<MyAddress> list = new ArrayList<MyAddress>();
		for (PoiItem addr : res) {
			MyAddress ma = new MyAddress();
			// The POI title, rather than a full address, is used as the display text.
			ma.address = addr.getTitle();
			ma.city = addr.getCityName();
			ma.Lat = addr.getLatLonPoint().getLatitude();
			ma.Lng = addr.getLatLonPoint().getLongitude();
			list.add(ma);
		}
		return list;
	}

	/**
	 * 获得地址格式化
	 */
	public static String getStrAddr(Address addr) {
		String strAddr = addr.getFeatureName();
		String adminArea = addr.getAdminArea();
		// The admin-area name is removed wherever it appears, but only when the feature name is
		// longer than 3 characters. For example, feature "XCity Road 5" with admin area "XCity"
		// becomes " Road 5". Both values must be non-null, because contains and replace are called
		// on them.
		if (strAddr.contains(addr.getAdminArea()) && strAddr.length() > 3) {
			strAddr = strAddr.replace(adminArea, "");
		}
		return strAddr;
	}

	public static String getStrAddr(GeocodeAddress addr) {
		String strAddr = addr.getFormatAddress();
		String adminArea = addr.getCity();
		// Does the same stripping as the Address version, but removes the city name from the
		// formatted address. A formatted address of 3 characters or fewer is returned unchanged.
		if (strAddr.contains(adminArea) && strAddr.length() > 3) {
			strAddr = strAddr.replace(adminArea, "");
		}
		return strAddr;
	}

	/**
	 * 设置城市编号
	 */
	public static void setCityCode(String v, Context context) {
		// ShopScopeUtils.load runs only when the code actually changes, so repeated calls with the
		// same code cause no reload.
		if (!TextUtils.isEmpty(v) && !v.equals(cityCode)) {
			cityCode = v;
			ShopScopeUtils.load(context);
		}
	}

	public static String getCityCode() {
		return cityCode;
	}

	/**
	 * 获得GPS定位纬度
	 */
	public static double getGpsLat() {
		return GpsLat;
	}

	public static double getGpsLng() {
		return GpsLng;
	}

	/**
	 * 设置GPS经度并创建地址搜索范围
	 */
	public static void setGpsLng(double gpsLng) {
		GpsLng = gpsLng;
		// For example, longitude 116.0 gives a search range of 115.4 to 116.6.
		minSearchLng = GpsLng - detaGPS;
		maxSearchLng = GpsLng + detaGPS;
	}

	/**
	 * 设置GPS纬度并创建地址搜索范围
	 */
	public static void setGpsLat(double gpsLat) {
		GpsLat = gpsLat;
		minSearchLat = GpsLat - detaGPS;
		maxSearchLat = GpsLat + detaGPS;
	}

	public static String getGpsAddress() {
		return GpsAddress;
	}

	public static void setGpsAddress(String gpsAddress) {
		GpsAddress = gpsAddress;
	}

	public static void init(Context context) {
		mContext = context;
		if (geocodeSearch == null)
			geocodeSearch = new GeocodeSearch(context);
	}

	/**
	 * 地址解析
	 */
	public static void searchAddress2(String address,
			GeocodeSearch.OnGeocodeSearchListener listener) {
		// The listener is set on the one shared GeocodeSearch and replaces whatever listener an
		// earlier call set.
		geocodeSearch.setOnGeocodeSearchListener(listener);
		// Limits the query to the city currently selected in BiandangAPP.
		GeocodeQuery query = new GeocodeQuery(address,
				BiandangAPP.selectCity.CityName);

		geocodeSearch.getFromLocationNameAsyn(query);
	}

	public static void regeoCodeSearch(double lat, double lng,
			GeocodeSearch.OnGeocodeSearchListener listener) {
		geocodeSearch.setOnGeocodeSearchListener(listener);
		// Searches within a radius of 100 around the point, with coordinates in the "autonavi"
		// system.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng),
				100f, "autonavi");
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 执行POI检索方法
	 */
	public static void poiSearch(String address, PoiSearch.OnPoiSearchListener listener) {
		// Uses an empty type string and asks for the first page (0) of up to 20 results in the
		// selected city.
		PoiSearch.Query query = new PoiSearch.Query(address, "", BiandangAPP.selectCity.CityName);
		query.setPageSize(20);
		query.setPageNum(0);
		// Creates a new PoiSearch on each call, so each search keeps its own listener.
		PoiSearch poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(listener);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 两个经纬度之间的直线距离换算(米)
	 */
	public static double getDistanceFromXtoY(double lat_a, double lng_a,
			double lat_b, double lng_b) {
		// Degrees are converted to radians by dividing by 180/π.
		double pk = 180 / Math.PI;
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		// t1 + t2 equals cos(a1)·cos(b1)·cos(a2 − b2), so the total is the cosine of the central
		// angle by the spherical law of cosines.
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// Clamping to 1.0 stops rounding error from pushing the argument above 1, where acos
		// returns NaN. Two identical points therefore give 0.
		double tt = Math.acos(Math.min(1.0, t1 + t2 + t3));
		// The angle in radians is multiplied by 6366000 and then by 1.2 to give the result.
		return 6366000 * tt * 1.2;
	}
}
