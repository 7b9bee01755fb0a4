/*
 * Stores small app settings and cached values in SharedPreferences, and returns defaults when a
 * value is missing or the context is null. Most values go in the "biandang" file, the first-run
 * flag in "user_data", and serialized objects in "object". Simple values are stored as strings or
 * booleans and addresses and cities as delimiter-joined text. Address lists are Java-serialized
 * and Base64-encoded through saveObj and readObj. Every writer here saves synchronously with
 * commit.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.bean.City;
import com.map.MyAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;

public class SharedpreferncesUtil {
	private static final String OBJECT_FILE = "object";
	private static final String TAG = "SharedpreferncesUtil";
	public static final String PREFERNCE_FILE_NAME = "biandang";
	public static final String PREFERNCE_USER_DATA = "user_data";
	public static final String PREFERNCE_USING_RECORDS = "records";
	private static final String FIRST_FLAG = "first_flag";
	/**
	 * Separates the seven address fields; a tab inside any field would shift the fields when they
	 * are parsed back.
	 */
	private static final String SPLIT_CHAR = "\t";
	private static final String IsImageShow = "IsImageShow";
	private static final String RANDOM_UUID = "RandomUUID";
	private static final String CITY = "city";
	private static final String ADDRESS = "address";
	private static final String ADDRESS_KEYS = "AddressKeys";
	private static final String LOCATION_LATITUDE = "location_latitude";
	private static final String LOCATION_LONGITUDE = "location_longitude";
	private static final String ORDER_UPDATED_STAMP = "OrderUpdatedStamp";
	private static final String RESPONSE_UPDATED_STAMP = "ResponseUpdatedStamp";

	/**
	 * 判断是否是第一次进入程序(true是)
	 */
	public static boolean getFirstFlag(Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			// Without a context the method reports a first run and does not touch storage.
			return true;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_USER_DATA, Context.MODE_PRIVATE);
		// Read-and-clear: the first call after install returns true and stores false, so every
		// later call returns false.
		boolean rv = prefe.getBoolean(FIRST_FLAG, true);
		if (rv) {
			Editor editor = prefe.edit();
			editor.putBoolean(FIRST_FLAG, false);
			editor.commit();
		}
		return rv;
	}
	

	public static void saveOderUpdatedStamp(Context context,
			String OderUpdatedStamp) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putString(ORDER_UPDATED_STAMP, OderUpdatedStamp);
		editor.commit();
	}
	
	public static String getOrderUpdateStamp(Context context) {
		String OrderUpdatedStamp = "";
		if (context == null) {
			Log.e(TAG, "context null");
			OrderUpdatedStamp = "";
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			// A missing stamp reads as "-1", while a null context gives an empty string, so
			// callers can get two different results for "no value".
			OrderUpdatedStamp = prefe.getString(ORDER_UPDATED_STAMP, "-1");
		}
		return OrderUpdatedStamp;
	}
	
	public static void saveResponseUpdatedStamp(Context context,
			String OderUpdatedStamp) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putString(RESPONSE_UPDATED_STAMP, OderUpdatedStamp);
		editor.commit();
	}
	
	public static String getResponseUpdatedStamp(Context context) {
		String OrderResponseUpdatedStamp = "";
		if (context == null) {
			Log.e(TAG, "context null");
			OrderResponseUpdatedStamp = "";
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			OrderResponseUpdatedStamp = prefe.getString(RESPONSE_UPDATED_STAMP, "-1");
		}
		return OrderResponseUpdatedStamp;
	}

	public static void saveLatitude(String latitude, Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putString(LOCATION_LATITUDE, latitude);
		editor.commit();
	}

	public static String getLatitude(Context context) {
		String latitude = "";
		if (context == null) {
			Log.e(TAG, "context null");
			latitude = "";
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			// Unlike the stamps, a missing coordinate reads as an empty string.
			latitude = prefe.getString(LOCATION_LATITUDE, "");
		}
		return latitude;
	}

	public static void saveLongitude(String longitude, Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putString(LOCATION_LONGITUDE, longitude);
		editor.commit();
	}

	public static String getLongitude(Context context) {
		String longitude = "";
		if (context == null) {
			Log.e(TAG, "context null");
			longitude = "";
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			longitude = prefe.getString(LOCATION_LONGITUDE, "");
		}
		return longitude;
	}

	public static void saveAddress(MyAddress address, Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		// Passing null deletes the saved address instead of storing anything.
		if (address == null)
			editor.remove(ADDRESS);
		else {
			// Fields are joined in the fixed order country, province, city, address, isZhixia,
			// Lat, Lng, and getAddress reads them back by the same positions.
			String value = address.country + SPLIT_CHAR +
						   address.province + SPLIT_CHAR +
						   address.city + SPLIT_CHAR +
						   address.address + SPLIT_CHAR +
						   address.isZhixia + SPLIT_CHAR +
						   address.Lat + SPLIT_CHAR +
						   address.Lng;
			editor.putString(ADDRESS, value);
		}
		editor.commit();
	}

	public static MyAddress getAddress(Context context) {
		MyAddress address = null;
		if (context == null) {
			Log.e(TAG, "context null");
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			String value = prefe.getString(ADDRESS, "");
			if(!TextUtils.isEmpty(value)){
				String[] split = value.split(SPLIT_CHAR);
				// Fewer than seven parts leaves the result null; String.split drops trailing empty
				// strings, so an empty final field also yields null.
				if(split.length >= 7){
					address = new MyAddress();
					address.country  = split[0];
					address.province = split[1];
					address.city	 = split[2];
					address.address  = split[3];
					address.isZhixia = Boolean.parseBoolean(split[4]);
					address.Lat      = Utils.ParseFloat(split[5]);
					address.Lng      = Utils.ParseFloat(split[6]);
					address.isOld	 = true;	
				}
			}
		}
		return address;
	}

	public static void saveCity(City city, Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		// A city is stored as "code,name", and null removes the entry.
		if (city == null)
			editor.remove(CITY);
		else
			editor.putString(CITY,city.CityCode + "," + city.CityName);
		editor.commit();
	}

	public static City getCity(Context context) {
		City c = null;
		if (context == null) {
			Log.e(TAG, "context null");
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			String address = prefe.getString(CITY, "");
			if(!TextUtils.isEmpty(address)){
				// Splits on commas and takes the first two parts as code and name; for example,
				// "12,North" gives code "12" and name "North".
				String[] split = address.split(",");
				c = new City();
				c.CityCode = split[0];
				c.CityName = split[1];
			}
		}
		return c;
	}

	public static boolean isImageShow(Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return true;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		// Image display defaults to on, and it is also on when the context is null.
		return prefe.getBoolean(IsImageShow, true);
	}

	public static void setImageShow(Context context, boolean show) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putBoolean(IsImageShow, show);
		editor.commit();
	}

	public static void setName(Context context, String name) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		editor.putString("name", name);
		editor.commit();
	}

	public static void putKeys(Context context, List<String> keys) {
		if (context == null || keys == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		// Always writes exactly 20 slots, keys0 to keys19. A shorter list is padded with empty
		// strings, which clears older entries, and items past index 19 are dropped.
		for (int i = 0; i < 20; i++) {
			if (i >= keys.size()) {
				editor.putString("keys" + i, "");
			} else
				editor.putString("keys" + i, keys.get(i));
		}
		editor.commit();
	}

	public static List<String> getKeys(Context context) {
		List<String> tmp = new ArrayList<String>();
		if (context == null) {
			Log.e(TAG, "context null");
			return tmp;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		// Always returns 20 entries; unset slots come back as empty strings, so callers must skip
		// blanks.
		for (int i = 0; i < 20; i++) {
			tmp.add(prefe.getString("keys" + i, ""));
		}
		return tmp;
	}

	public static void putAddressKeys(Context context, List<MyAddress> keys) {
		if (context == null || keys == null) {
			Log.e(TAG, "context null");
			return;
		}
		// Only the element at index 20 is removed, so a 21-item list is trimmed to 20 but a longer
		// list keeps more than 20; the caller's list is modified in place.
		if(keys.size() > 20){
			keys.remove(20);
		}
		saveObj(context, keys, ADDRESS_KEYS);
	}

	public static List<MyAddress> getAdreessKeys(Context context) {
		List<MyAddress> tmp = new ArrayList<MyAddress>();
		if (context == null) {
			Log.e(TAG, "context null");
		} else {
			// readObj returns null when nothing is stored or decoding fails, and that null
			// replaces the empty default list, so the result can be null.
			tmp = (List<MyAddress>) readObj(context, ADDRESS_KEYS);
		}
		return tmp;
	}

	public static void clearCache(Context context) {
		if (context == null) {
			Log.e(TAG, "context null");
			return;
		}
		SharedPreferences prefe = context.getSharedPreferences(
				PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefe.edit();
		// Only the "biandang" file is cleared; the first-run flag in "user_data" and the
		// serialized objects in "object" remain.
		editor.clear();
		editor.commit();
	}

	public static String getRandomUUID(Context context) {
		String rv = null;
		if (context == null) {
			Log.e(TAG, "context null");
		} else {
			SharedPreferences prefe = context.getSharedPreferences(
					PREFERNCE_FILE_NAME, Context.MODE_PRIVATE);
			rv = prefe.getString(RANDOM_UUID, null);
			// The device ID and a fresh random UUID are fetched on every call, even when the
			// stored value is reused.
			String Imei = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			UUID uuid = UUID.randomUUID();
			String uuidRaw = uuid.toString().replaceAll("-", "");
			if (TextUtils.isEmpty(rv)) {
				// Builds AD_, the device ID, the current version and the UUID without dashes,
				// joined by underscores and cut to the first 40 characters.
				rv = ("AD_" + Imei + "_" + BiandangAPP.CurrentVersion + "_" + uuidRaw)
						.substring(0, 40);
				Editor editor = prefe.edit();
				editor.putString(RANDOM_UUID, rv);
				editor.commit();
			} else if (!rv.contains("_" + BiandangAPP.CurrentVersion + "_")) {
				// 版本变化后重新生成
				rv = ("AD_" + Imei + "_" + BiandangAPP.CurrentVersion + "_" + uuidRaw)
						.substring(0, 40);
				// When the stored ID lacks the current version between underscores, a new ID
				// replaces it, so each app version gets its own ID.
				Editor editor = prefe.edit();
				editor.putString(RANDOM_UUID, rv);
				editor.commit();
			}
		}
		return rv;
	}

	public static <T> void saveObj(Context context, T obj, String key) {
		final T _obj = obj;
		final String _key = key;

		final Context _context = context;
		// Objects live in their own preference file, which clearCache does not touch.
		SharedPreferences prefe = _context.getSharedPreferences(OBJECT_FILE,
				Context.MODE_PRIVATE);

		byte[] bs;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// The object must be Serializable; any failure is printed and nothing is written, so
			// the previous value stays.
			oos.writeObject(_obj);
			bs = baos.toByteArray();
			// Base64 turns the serialized bytes into text that a string preference can hold.
			String list_base64 = new String(Base64.encodeBase64(bs));
			Editor editor = prefe.edit();
			editor.putString(_key, list_base64);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public static Object readObj(Context context, String key) {
		SharedPreferences prefe = context.getSharedPreferences(OBJECT_FILE,
				Context.MODE_PRIVATE);
		String replysBase64 = prefe.getString(key, "");
		// A missing key returns null rather than an empty object.
		if (TextUtils.isEmpty(replysBase64))
			return null;
		Object obj = null;

		byte[] base64 = Base64.decodeBase64(replysBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		try {
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				// A ClassNotFoundException, a corrupt stream or an IO failure is printed and null
				// is returned.
				obj = ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return obj;
	}
}
