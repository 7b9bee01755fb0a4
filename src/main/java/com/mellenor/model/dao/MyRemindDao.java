/*
 * Keeps the red-dot reminder state for new orders and new coupons, plus an order timestamp and a
 * coupon count, in one private SharedPreferences file reached through a lazily created singleton.
 * Each getter reads straight from the preferences with a false or zero default. Each setter writes
 * with apply, which updates the in-memory copy at once, so a read right after a save in the same
 * process sees the new value.
 */
package com.mellenor.model.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 红点提醒：新订单、新优惠券
 */
public class MyRemindDao {

	private static final String PREF_NAME = "MyRemind";
	private static final String ORDER = "order";
	private static final String ORDER_TIME = "orderTime";
	private static final String COUPON = "coupon";
	private static final String COUPON_NUM = "couponNum";

	private static MyRemindDao instance;
	private final SharedPreferences mPref;

	private MyRemindDao(Context context) {
		// Holding the application context keeps the singleton from pinning whichever Activity
		// first asked for it.
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MyRemindDao getInstance(Context context) {
		if (instance == null) {
			instance = new MyRemindDao(context);
		}
		return instance;
	}

	public boolean getOrder() {
		return mPref.getBoolean(ORDER, false);
	}

	public void saveOrder(boolean remind) {
		mPref.edit().putBoolean(ORDER, remind).apply();
	}

	public long getOrderTime() {
		return mPref.getLong(ORDER_TIME, 0);
	}

	public void saveOrderTime(long time) {
		mPref.edit().putLong(ORDER_TIME, time).apply();
	}

	public boolean getCoupon() {
		return mPref.getBoolean(COUPON, false);
	}

	public void saveCoupon(boolean remind) {
		mPref.edit().putBoolean(COUPON, remind).apply();
	}

	public int getCouponNum() {
		return mPref.getInt(COUPON_NUM, 0);
	}

	public void saveCouponNum(int num) {
		mPref.edit().putInt(COUPON_NUM, num).apply();
	}
}
