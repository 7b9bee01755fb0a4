/*
 * Keeps the saved address list as one JSON string in private SharedPreferences and uses Gson to
 * convert it in both directions. setList replaces the whole stored list, and clearList removes it.
 */
package com.mellenor.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.bean.MyAddress;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 本地保存的收货地址列表
 */
@EBean
public class AddressDao {

	private static final String PREF_NAME = "AddressDao";
	private static final String LIST = "list";

	@RootContext
	Context mContext;

	private SharedPreferences getPref() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public List<MyAddress> getList() {
		// A missing key gives null here, and that case is turned into a fresh empty list.
		String json = getPref().getString(LIST, null);
		if (json == null) {
			return new ArrayList<MyAddress>();
		}
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds MyAddress
		// objects rather than raw maps.
		return new Gson().fromJson(json, new TypeToken<List<MyAddress>>() {
		}.getType());
	}

	public void setList(List<MyAddress> list) {
		// apply makes the change visible to getList at once but writes it to disk later.
		getPref().edit().putString(LIST, new Gson().toJson(list)).apply();
	}

	public void clearList() {
		getPref().edit().remove(LIST).apply();
	}
}
