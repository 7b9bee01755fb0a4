/*
 * Keeps small app state in two preference files. A flag in one file records that the guide has
 * been shown, and the other file stores whole objects as Java-serialized bytes encoded as Base64
 * text under caller-chosen keys. saveObj and readObj form a pair, and clearByKey drops one stored
 * entry, such as the address search history. Errors on either side are printed and swallowed: a
 * failed save leaves the old value in place, and a failed read returns null.
 */
package com.mellenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 工具：对象以序列化后 Base64 的形式保存（与旧版本同一文件，旧数据可读）
 */
public class SharedpreferncesUtil {

	private static final String OBJECT_FILE = "object";
	private static final String PREFERNCE_FILE_NAME = "biandang";
	private static final String GUIDED = "guided";
	private static final String ADDRESS_KEYS = "AddressKeys";

	public static boolean getGuided(Context context) {
		// Defaults to false, so the guide counts as not yet shown until setGuided runs.
		return context.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).getBoolean(GUIDED, false);
	}

	public static void setGuided(Context context) {
		// apply writes to disk asynchronously, but the in-memory preferences already return true
		// to the next read.
		context.getSharedPreferences(PREFERNCE_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(GUIDED, true).apply();
	}

	/** 清空地址搜索记录 */
	public static void clearSearchAddr(Context context) {
		clearByKey(context, ADDRESS_KEYS);
	}

	/**
	 * obj and everything it refers to must be Serializable. Otherwise the write throws, the error
	 * is printed and nothing is stored.
	 */
	public static void saveObj(Context context, Object obj, String key) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// Closing flushes the object stream's buffered bytes into baos before they are read
			// out.
			oos.close();
			// NO_WRAP keeps the text on one line, and decoding with DEFAULT reads it back.
			String base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			getObjectPref(context).edit().putString(key, base64).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取保存的对象，没有或无法读取时为 null */
	public static Object readObj(Context context, String key) {
		String base64 = getObjectPref(context).getString(key, "");
		// A missing key falls back to the empty string, which is treated as nothing saved.
		if (TextUtils.isEmpty(base64)) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
			// The stored object's classes must still be deserializable. A changed class or damaged
			// text lands in the catch and yields null.
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static void clearByKey(Context context, String key) {
		getObjectPref(context).edit().remove(key).apply();
	}

	private static SharedPreferences getObjectPref(Context context) {
		return context.getSharedPreferences(OBJECT_FILE, Context.MODE_PRIVATE);
	}
}
