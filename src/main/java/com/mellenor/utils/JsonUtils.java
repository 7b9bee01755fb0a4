/*
 * Turns org.json values into typed beans by printing each object back to JSON text and letting
 * Gson map its fields. The array form converts each element in order through the single-object
 * form.
 */
package com.mellenor.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 转对象
 */
public class JsonUtils {

	public static <T> T getInstance(Class<T> clazz, JSONObject json) {
		return new Gson().fromJson(json.toString(), clazz);
	}

	/**
	 * Throws JSONException if any element is not an object. An empty array gives an empty list.
	 */
	public static <T> List<T> getInstance(Class<T> clazz, JSONArray array) throws JSONException {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(getInstance(clazz, array.getJSONObject(i)));
		}
		return list;
	}
}
