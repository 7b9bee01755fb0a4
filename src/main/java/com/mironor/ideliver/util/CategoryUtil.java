package com.mironor.ideliver.util;

import com.mironor.ideliver.bean.GoodsCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one static list of goods categories, set by setCategoryList, and answers lookups over it.
 * It can find entries by level, by type id or by parent id, check whether a type has children, and
 * sum Num over level "1" entries. List lookups return null, not an empty list, when nothing is
 * loaded or nothing matches.
 */
public class CategoryUtil {
	private static List<GoodsCategory> categoryList;

	public static void setCategoryList(GoodsCategory[] data) {
		// The old list is cleared before it is dropped, so a list returned earlier by
		// getAllCategories becomes empty too.
		if (categoryList != null) {
			categoryList.clear();
			categoryList = null;
		}
		// A null or empty array leaves the list null, so every lookup then reports nothing.
		if (data == null || data.length <= 0)
			return;
		categoryList = new ArrayList<GoodsCategory>();
		for (GoodsCategory it : data) {
			categoryList.add(it);
		}
	}

	public static int getCategoryCount() {
		return categoryList == null ? 0 : categoryList.size();
	}

	/**
	 * 通过 级别获取分类数据
	 */
	public static List<GoodsCategory> getCategoryByLevel(String level) {
		List<GoodsCategory> tmp = null;
		if (categoryList != null) {
			tmp = new ArrayList<GoodsCategory>();
			for (GoodsCategory it : categoryList) {
				if (it.LevelId.equals(level)) {
					tmp.add(it);
				}
			}
			if (tmp.size() <= 0)
				tmp = null;
		}
		return tmp;
	}

	/**
	 * 通过 id获取分类数据
	 */
	public static GoodsCategory getCategoryByTypeID(int TypeID) {
		GoodsCategory goodsCategory = null;
		if (categoryList != null) {
			for (GoodsCategory it : categoryList) {
				// Compares the string forms, so the match works whatever type TypeId has. The
				// first match wins.
				if (String.valueOf(it.TypeId).equals(String.valueOf(TypeID))) {
					goodsCategory = it;
					break;
				}
			}
		}
		return goodsCategory;
	}

	/**
	 * 通过 id获取子分类数据
	 */
	public static List<GoodsCategory> getSubCategoryByTypeID(String ParentID) {
		List<GoodsCategory> tmp = null;
		if (categoryList != null) {
			tmp = new ArrayList<GoodsCategory>();
			for (GoodsCategory it : categoryList) {
				if (it.ParentId.equals(ParentID)) {
					tmp.add(it);
				}
			}
			if (tmp.size() <= 0)
				tmp = null;
		}
		return tmp;
	}

	/**
	 * 通过类型id判断是否有子类目
	 */
	public static boolean hasSubCategory(String TypeID) {
		boolean hasSub = false;
		if (categoryList != null) {
			for (GoodsCategory it : categoryList) {
				if (it.ParentId.equals(TypeID)) {
					hasSub = true;
					break;
				}
			}
		}
		return hasSub;
	}

	public static List<GoodsCategory> getAllCategories() {
		// Returns the live list itself, or null.
		return categoryList;
	}

	/**
	 * 获取商品总数
	 */
	public static int getAllNum() {
		int rv = 0;
		if (categoryList != null) {
			for (GoodsCategory it : categoryList) {
				// Only level "1" entries are summed, with each Num parsed by Utils.ParseInt.
				if (it.LevelId.equals("1")) {
					rv += Utils.ParseInt(it.Num);
				}
			}
		}
		return rv;
	}
}
