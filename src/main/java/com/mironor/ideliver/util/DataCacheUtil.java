/*
 * Keeps in-memory caches of fetched network data in one lazily created instance, with separate
 * HashMaps for plain objects, lists and ListResult values. Each kind has its own save and get
 * methods keyed by a string tag. clearCache picks the map by the TYPE_ constant, so one tag can
 * hold one value of each kind independently.
 */
package com.mironor.ideliver.util;

import com.mironor.ideliver.ListResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据缓存 缓存获取的网络数据
 * 
 * */
public class DataCacheUtil {

	/* 商铺数据列表 */
	public static final String SHOP_ITEMS_TAG = "SHOP_ITEMS";

	/* 缓存获取数据列表的不同种类 */
	// 集合
	public static final int TYPE_LIST = 1;

	// 集合数据和分页数据
	public static final int TYPE_LISTRESULT = 2;

	// 对象
	public static final int TYPE_OBJECT = 3;

	private static DataCacheUtil instance;

	/* 存储Object */
	private Map<String, Object> objectCache;

	/* 存储List */
	private Map<String, List<?>> listCache;

	/* 存储ListReslut */
	private Map<String, ListResult<?>> listResultCache;

	private DataCacheUtil() {
		super();
		objectCache = new HashMap<String, Object>();
		listCache = new HashMap<String, List<?>>();
		listResultCache = new HashMap<String, ListResult<?>>();
	}

	/* 单例 */
	public static DataCacheUtil getInstance() {
		// Creates the instance on the first call, and later calls return the same one, so every
		// caller shares the cached maps.
		if (instance == null) {
			instance = new DataCacheUtil();
		}
		return instance;
	}

	public void saveObjectCache(String tag, Object o) {
		objectCache.put(tag, o);
	}

	public void clearCache(int type, String tag) {
		// A type other than the three constants matches no case and removes nothing.
		switch (type) {
		case TYPE_LIST: {
			listCache.remove(tag);
			break;
		}
		case TYPE_LISTRESULT: {
			listResultCache.remove(tag);
			break;
		}
		case TYPE_OBJECT: {
			objectCache.remove(tag);
			break;
		}
		}
	}

	/**
	 * Returns null when nothing is stored under the tag; saving again under a tag replaces the
	 * earlier value.
	 */
	public Object getObjectCache(String tag) {
		return objectCache.get(tag);
	}

	public void saveListCache(String tag, List<?> list) {
		listCache.put(tag, list);
	}

	public List<?> getListCache(String tag) {
		return listCache.get(tag);
	}

	public void saveListResultCache(String tag, ListResult<?> list) {
		listResultCache.put(tag, list);
	}

	public ListResult<?> getListResultCache(String tag) {
		return listResultCache.get(tag);
	}

}
