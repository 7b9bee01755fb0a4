/*
 * Fetches the city list once on a background thread. Callers can then find the first loaded city
 * whose name appears in a given string, waiting while a fetch is still running.
 */
package com.mironor.ideliver.util;

import android.text.TextUtils;

import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市辅助类
 */
public class CityUtils {

	public static List<City> cities = new ArrayList<City>();
	/**
	 * Declared volatile so threads polling in containCity see the worker clear it.
	 */
	private static volatile boolean load=false;

	public static void load() {
		if (!load) {
			// The flag is set before the thread starts, so a second call during a fetch starts
			// nothing.
			load=true;
			new Thread() {
				public void run() {
					try {
						if (cities.size() > 0){
							load=false;
							return;
						}
						cities = HttpUtil.httpList(Constant.SearchCity,
								City.class, "City");
						load=false;
					} catch (Exception e) {
						e.printStackTrace();
						load=false;
					}
				};
			}.start();
		}
	}

	public static boolean hasCities() {
		return cities != null ? true : false;
	}

	public static City containCity(String name) {
		if (!TextUtils.isEmpty(name)) {
			// 等待城市列表加载完成
			while(load){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (cities == null)
				return null;
			for (City c : cities) {
				// Uses a substring match, so a name "XCity Road" matches the city "XCity".
				if (name.contains(c.CityName)) {
					return c;
				}
			}
		}
		return null;
	}
}
