/*
 * Singleton controller that fetches gift activities through ShopService and keeps the latest
 * result in memory. Per-gift quantities live in counts, keyed by gift aId, and persist across
 * queries. priceMarkupList records which priced gifts have already been suggested. queryActivities
 * replaces result, assigns each gift its quantity from counts or from a default, writes that back
 * to counts, and prunes priceMarkupList to gifts still offered. isMeet1 and isAlreadySuggested
 * read result.getList() directly, so a non-null result with a list must already be stored.
 */
package com.mellenor.controller;

import android.util.Log;

import com.mellenor.bean.rpc.ActivitiesReq;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Gift;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.OrderGiftItem;
import com.mellenor.model.rpc.ShopService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

@EBean(scope = EBean.Scope.Singleton)
public class ActivitiesController extends SuperController {

	private static final String TAG = "ActivitiesController";

	@Override
	@AfterInject
	public void onInit() {
		// onInit runs from the subclass init_ once mNeWrapper is set, so mShopService exists
		// before any query.
		mShopService = mNeWrapper.getNetService(ShopService.class);

	}

	private ShopService mShopService;
	private Map<String, Integer> counts = new HashMap<String, Integer>();
	/**
	 * Priced gifts that isMeet1 has recorded; isAlreadySuggested checks against this list.
	 */
	List<Gift> priceMarkupList = new ArrayList<Gift>();

	public void putGiftNum(String code, Integer num) {
		counts.put(code, num);
	}

	public Integer getGiftNum(String code) {
		return counts.get(code);
	}

	public void removeGiftNum(String code) {
		counts.remove(code);
	}

	/**
	 * Keeps only counts whose aId still appears in the current result. For example, counts {a01:2,
	 * a09:1} with gifts a01 and a02 becomes {a01:2}. Does nothing while result is null.
	 */
	public void giftNumFilter() {
		if (result != null) {
			List<Gift> list = result.getList();

			HashMap<String, Integer> temp = new HashMap<String, Integer>();

			for (Gift gift : list) {
				if (gift != null) {
					Integer giftNum = counts.get(gift.getaId());
					if (giftNum != null) {
						temp.put(gift.getaId(), giftNum);
					}
				}
			}

			counts.clear();
			counts.putAll(temp);
		}
	}

	CodeListResult<Gift> result;

	public CodeListResult<Gift> giftResult() {
		return result;
	}
	public List<Gift> getGiftList() {

		List<Gift> giftList = new ArrayList<Gift>();

		// Only code 1 is treated as success; any other code, or no result, yields an empty list.
		if (result != null && 1 == result.code) {

			if (result.list != null) {
				giftList.addAll(result.list);
			}
		}
		return giftList;
	}

	public List<OrderGiftItem> getOrderGiftList() {

		List<OrderGiftItem> giftList = new ArrayList<OrderGiftItem>();

		if (result != null && result.getList() != null) {

			for (Gift g : result.getList()) {
				// Gifts with quantity 0 are left out of the order.
				if (g.getQty() > 0) {
					OrderGiftItem gift = new OrderGiftItem();
					gift.setaId(g.getaId());
					gift.setQty(g.getQty());
					giftList.add(gift);
				}
			}
		}

		return giftList;
	}

	public int status() {
		return result.code;
	}

	public CodeListResult<Gift> queryActivities(ActivitiesReq req)
			throws RetrofitError {

		CodeListResult<Gift> tempResult = null;
		try {
			MD5Req<ActivitiesReq> md5Req = new MD5Req<ActivitiesReq>(req);
			tempResult = mShopService.queryActivity(
	  		md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
	  		md5Req.randomNum, md5Req.sign);
		} catch (RetrofitError e) {
		}

		result = tempResult;

		if (tempResult != null && tempResult.getCode() == 1) {

			List<Gift> list = new ArrayList<Gift>();

			for (Gift g : tempResult.getList()) {

				// Free gifts default to their maximum quantity (at least 1); stored counts are capped at the maximum
				Integer qty = counts.get(g.getaId());
				// Traces: no stored count, price 0, maxQty 3 gives 3. Price 0 with maxQty 0 gives
				// 1. A priced gift gives 0. A stored 5 with maxQty 3 gives 3.
				if (qty == null) {
					qty = 0;

					if (g.getPrice() <= 0f) {
						qty = g.getMaxQty();
						if (qty == 0) {
							qty = 1;
						}
					}
				} else if (qty > g.getMaxQty()) {
					qty = g.getMaxQty();
				}

				g.setQty(qty);
				counts.put(g.getaId(), g.getQty());

				// Rebuilds priceMarkupList with only those gifts from the new result that
				// contains() matches in the old list.
				boolean contains = priceMarkupList.contains(g);
				if (contains) {
					list.add(g);
				}
			}
			priceMarkupList.clear();
			priceMarkupList.addAll(list);
		} else {
			// A failed call or a non-1 code forgets every earlier suggestion.
			priceMarkupList.clear();
		}

		if (result != null && result.getList() != null) {
			Log.i(TAG, "获得" + result.getList().size() + "个赠品");

		}
		return result;
	}

	/**
	 * Returns a fixed code-1 result with two gifts: a priced a01 and a free a02, each with maxQty
	 * 3.
	 */
	private CodeListResult<Gift> mockQueryActivities() {
		CodeListResult<Gift> res = new CodeListResult<Gift>();
		List<Gift> list = new ArrayList<Gift>();
		res.code = 1;
		res.list = list;

		Gift g = new Gift();
		g.setaId("a01");
		g.setaName("满10元送可乐");
		g.setMaxQty(3);
		g.setPrice(3f);
		g.setUnit("罐");
		res.list = list;

		Gift g1 = new Gift();
		g1.setaId("a02");
		g1.setaName("满10元送年糕");
		g1.setMaxQty(3);
		g1.setPrice(0f);
		g1.setUnit("份");

		list.add(g);
		list.add(g1);

		return res;
	}



	/**
	 * Resets all three pieces of state, so the next query starts with no stored quantities.
	 */
	public void clearActiviesCenter() {

		result = null;
		counts.clear();
		priceMarkupList.clear();

	}

	/**
	 * True before any query, and for codes 1 and 2; any other code gives false.
	 */
	public boolean isMeet() {
		return result == null || 2 == result.code
				|| 1 == result.code;
	}

	/**
	 * Reports whether any gift has a price above zero and adds each such gift to priceMarkupList
	 * once. After that, isAlreadySuggested returns true for the same result.
	 */
	public boolean isMeet1() {
		List<Gift> list = new ArrayList<Gift>();

		for (Gift g : result.getList()) {
			if (g.getPrice() > 0f) {
				list.add(g);
				if (!priceMarkupList.contains(g)) {
					priceMarkupList.add(g);
				}
			}
		}
		return list.size() > 0;
	}

	/**
	 * True when every priced gift is already in priceMarkupList, including when there are no
	 * priced gifts, since containsAll of an empty list is true.
	 */
	public boolean isAlreadySuggested() {
		List<Gift> list = new ArrayList<Gift>();

		for (Gift g : result.getList()) {
			if (g.getPrice() > 0f) {
				list.add(g);
			}
		}

		return priceMarkupList.containsAll(list);
	}

	public CodeListResult<Gift> getResult() {
		return result;
	}


}
