/*
 * Stores the shop-search keyword history as one JSON array string under a single preferences key,
 * converted with Gson on every read and write. Callers pass the whole list back to putKeys, so
 * this class sets no order or length limit.
 */
package com.mellenor.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 店铺搜索关键词历史
 */
@EBean
public class SearchKeyDao {

	private static final String PREF_NAME = "SearchKeyDao";
	private static final String KEYS = "keys";

	private SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public List<String> getKeys(Context context) {
		String json = getPref(context).getString(KEYS, null);
		// When no history is saved, a fresh empty list is returned rather than null, so callers
		// can add to it directly.
		if (json == null) {
			return new ArrayList<String>();
		}
		return new Gson().fromJson(json, new TypeToken<List<String>>() {
		}.getType());
	}

	public void putKeys(Context context, List<String> keys) {
		getPref(context).edit().putString(KEYS, new Gson().toJson(keys)).apply();
	}

	public void clearKeys(Context context) {
		getPref(context).edit().remove(KEYS).apply();
	}
}
