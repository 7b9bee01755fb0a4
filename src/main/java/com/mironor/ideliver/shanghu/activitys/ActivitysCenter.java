/*
 * Fetches the promotional gifts for the current order from WebService and keeps the gift
 * quantities chosen for each goodscode. loadActivitys sets giftList, which giftList(), status(),
 * isFree() and giftNumFilter() then read, so it has to run first. It blocks on the network reply
 * and then posts the listener to the UI thread.
 */
package com.mironor.ideliver.shanghu.activitys;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mironor.ideliver.bean.Gift;
import com.mironor.ideliver.bean.GiftList;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.WebService;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class ActivitysCenter {
	protected static final String TAG = "ActivitysCenter";
	private GiftList giftList;

	/**
	 * Keyed by goodscode, so putting the same code twice overwrites the earlier quantity.
	 */
	private HashMap<String, Integer> Counts = new HashMap<String, Integer>();

	public void putGiftNum(String goodscode, Integer num) {
		Counts.put(goodscode, num);
	}

	public Integer getGiftNum(String goodscode) {

		return Counts.get(goodscode);
	}

	public void removeGiftNum(String goodscode) {
		Counts.remove(goodscode);
	}

	// 只保留当前赠品列表中仍存在的赠品数量
	public void giftNumFilter() {
		// For example, Counts {A:2, B:1} with gifts [A, C] becomes {A:2}: B is dropped and C gains
		// no entry.
		HashMap<String, Integer> temp = new HashMap<String, Integer>();
		for (Gift gift : giftList.data) {
			if (gift != null) {
				Integer giftNum = Counts.get(gift.goodscode);
				if (giftNum != null) {
					temp.put(gift.goodscode, giftNum);
				}
			}

		}
		Counts.clear();
		Counts.putAll(temp);
	}

	public GiftList giftList() {
		return giftList;
	}

	public int status() {
		return giftList.status;
	}

	public boolean isFree() {
		// Empty prices are skipped, and an empty list gives true. Any price above zero makes it
		// false, and a non-numeric price throws NumberFormatException.
		boolean isFree = true;
		for (Gift gift : giftList.data) {
			if (gift != null && !TextUtils.isEmpty(gift.price)) {
				if (Double.parseDouble(gift.price) > 0) {
					isFree = false;
				}
			}

		}
		return isFree;
	}

	public interface ActivitysLoadedListener {
		void loaded();
	}

	private Activity mActivity;

	/* 加载促销活动，完成后在 UI 线程通知监听器 */
	public void loadActivitys(Context context, String shopCode,
			String couponValue, String stStamp,
			final ActivitysLoadedListener listener) throws IOException,
			JSONException {
		mActivity = (Activity) context;
		WebService ws = WebService.getInstance(context);
		String shopcode = shopCode;
		String phone = UserUtils.user.Phone;
		// The order total from OrderCounter, sent as text together with the goods serialized to
		// JSON below.
		String amount = OrderCounter.getTotalPrice() + "";
		String cpamount = couponValue;
		Gson GS = new Gson();
		String item = GS.toJson(OrderCounter.goods2TempGoods());
		long startTime = System.currentTimeMillis();
		giftList = ws.ActivityCheck(shopcode, phone, amount, cpamount, item,
				stStamp, true);
		long endTime = System.currentTimeMillis();
		long elapsed = endTime - startTime;
		Log.i(TAG, "请求响应花了" + elapsed + "毫秒");
		if (giftList == null) {
			// A null reply becomes an empty list with status -1, so status() reports failure
			// instead of throwing.
			giftList = new GiftList();
			giftList.status = -1;
		}
		if (listener != null) {
			// The listener is notified after a failed request too, so it should check status().
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					listener.loaded();
				}
			});
		}

	}

}
