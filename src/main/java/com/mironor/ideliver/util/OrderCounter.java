/*
 * Keeps a single process-wide cart in static state: a map of goods keyed by goods code, a running
 * item count and a running price. Callers add, look up, decrement or remove entries through the
 * map helpers. The count and price are changed separately through addOne/minusOne and
 * addPrice/minusPrice, so they match the map only if callers update both. The shop code records
 * which shop the cart belongs to. clearAll resets the map, count and price together but leaves
 * ShopCode and the removes list as they are.
 */
package com.mironor.ideliver.util;

import android.text.TextUtils;

import com.mironor.ideliver.bean.Goods;
import com.mironor.ideliver.bean.OrderDetail;
import com.mironor.ideliver.bean.TempGoods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderCounter {

	public static int totalNum = 0;// 用于统计当前购物车的总数
	public static float totalPrice = 0;// 用于统计购物车的总金额

	public void detail2OrderCounter(OrderDetail od) {
	}

	/**
	 * 将当前商品转换为TempGoods列表，商品编码中最后一个"++"及其后的部分会被去掉
	 * 
	 * @return
	 */
	public static List<TempGoods> goods2TempGoods() {
		List<TempGoods> temps = new ArrayList<TempGoods>();
		Collection<Goods> allGoods = IGOODS.values();
		Iterator<Goods> iterator = allGoods.iterator();
		while (iterator.hasNext()) {
			Goods goods = iterator.next();
			TempGoods temp = new TempGoods();
			temp.goodscode = goods.GoodsCode;
			// A code such as "A1++2" becomes "A1"; with several markers only the text after the
			// last one is dropped, so "A++B++C" becomes "A++B".
			if (temp.goodscode.contains("++")) {
				temp.goodscode = temp.goodscode.substring(0,
						temp.goodscode.lastIndexOf("++"));
			}
			// The quantity is sent as a string built from the booked piece count.
			temp.qty = "" + goods.getBookPieces();
			temps.add(temp);
		}
		return temps;
	}

	/**
	 * 一家门店的商品保存在此
	 */
	public static Map<String, Goods> IGOODS = new HashMap<String, Goods>();
	/**
	 * 被删除的商品
	 */
	public static List<Goods> removes = new ArrayList<Goods>();

	/**
	 * 判断当前列表中是否有该商品
	 * 
	 * @param goodsCode
	 * @return
	 */
	public static boolean hasGoods(String goodsCode) {
		// Scans every key with TextUtils.equals, so a null goodsCode matches only if a null key
		// was stored.
		for (String code : IGOODS.keySet()) {
			if (TextUtils.equals(goodsCode, code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 门店
	 */
	public static String ShopCode;

	/**
	 * 设置门店
	 * 
	 * @param shopCode
	 */
	public static void setShopCode(String shopCode) {
		ShopCode = shopCode;
	}

	/**
	 * 当添加一个相同的门店的商品时，返回true，否则为false
	 * 
	 * @param shopCode2
	 * @return
	 */
	public static boolean isSameShop(String shopCode2) {
		// Until setShopCode is called ShopCode is null, so only a null argument counts as the same
		// shop.
		return TextUtils.equals(ShopCode, shopCode2);
	}

	/**
	 * 当不为空时，表示有相同的
	 * 
	 * @param goodsCode
	 * @return
	 */
	public static Goods getGoodsByGoodsCode(String goodsCode) {
		return IGOODS.get(goodsCode);
	}

	/**
	 * 添加一个商品
	 * 
	 * @param goodsCode
	 * @param goods
	 */
	public static void addGoods(String goodsCode, Goods goods) {
		IGOODS.put(goodsCode, goods);
	}

	public static Goods removeGoods(String goodsCode) {
		return IGOODS.remove(goodsCode);
	}

	public static void minusGoods(String goodCode) {
		// Decrements the stored goods object in place with no lower bound; an unknown code is
		// ignored.
		Goods goodsWithNum = IGOODS.get(goodCode);
		if (goodsWithNum != null) {
			int pieces = goodsWithNum.getBookPieces();
			pieces--;
			goodsWithNum.setBookPieces(pieces);
		}
	}

	public static Map<String, Goods> getGoods() {
		return IGOODS;
	}

	public static int getTotalNum() {
		return totalNum;
	}

	public static float getTotalPrice() {
		return totalPrice;
	}

	public static void addOne() {
		totalNum++;
	}

	public static void minusOne() {
		// The count stops at zero instead of going negative.
		if (totalNum > 0)
			totalNum--;
	}

	public static void addPrice(float add) {
		totalPrice += add;
	}

	public static void minusPrice(float minus) {
		// A subtraction larger than the current total is skipped entirely; for example, a total of
		// 5.0 minus 7.0 stays 5.0.
		if (totalPrice >= minus)
			totalPrice -= minus;
	}

	public static void clearAll() {
		IGOODS.clear();
		totalPrice = 0;
		totalNum = 0;
	}
}
