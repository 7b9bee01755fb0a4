/*
 * Holds the user's coupon list in static state and refreshes it from the web service in a
 * background task, reporting the outcome through a CallBack. init must run first so the WebService
 * is set. initCouponList then swaps in a new list, and getCoupons and getCouponsSize read whatever
 * list was stored last.
 */
package com.mironor.ideliver.util;

import android.app.Activity;
import android.text.TextUtils;

import com.mironor.ideliver.bean.TCouponList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class CouponsCenter {
	public static final String COUPONS = "coupons";// 优惠券
	private static final String TAG = "CouponsCenter";

	private static WebService ws = null;
	/**
	 * Volatile and always replaced whole rather than edited, so a reader on another thread sees
	 * either the old list or the complete new one.
	 */
	private static volatile List<TCouponList> couponList = new ArrayList<TCouponList>();
	private static int newNum = 0;
	private static Activity mActivity = null;
	private static Date oldDate = null;

	public static boolean pwdError = false;

	/**
	 * Each entry counts once, and an entry with a numeric CouponCount counts that many instead,
	 * while an empty or "-1" count stays at one. Example: entries with counts "3", "" and "-1"
	 * give 3 + (3 - 1) = 5.
	 */
	public static int getCouponsSize() {
		// 计算总优惠券数目，因为其中含有不同面额的优惠券
		int size = couponList.size();
		for (TCouponList c : couponList) {
			String num = c.CouponCount;
			if (TextUtils.isEmpty(c.CouponCount) || TextUtils.equals("-1", c.CouponCount)) {
				continue;
			}
			int strNum = Integer.parseInt(num);
			size = size + strNum - 1;
		}
		return size;
	}

	public static interface CallBack {
		public void callBack(int newNum);

		public void error(String text);
	}

	public static void init(Activity activity) {
		mActivity = activity;
		ws = WebService.getInstance(activity);
	}

	public static void initCouponList(final CallBack callBack) {
		ThreadPoolManager.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				List<TCouponList> temp;
				try {
					// HttpHostConnectException has to be caught before IOException, which it
					// extends. Both end in error("0") and leave the previous list in place.
					temp = ws.ResultMyCoupons();
				} catch (HttpHostConnectException e) {
					// 无法连接服务器
					e.printStackTrace();
					if (callBack != null) {
						callBack.error("0");
					}
					return;
				} catch (IOException e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.error("0");
					}
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					// 返回数据无法解析
					if (callBack != null) {
						// A parse failure reports zero coupons but keeps the old list, unlike the
						// null case below, which empties it.
						callBack.callBack(0);
					}
					return;
				}
				if (temp != null && temp.size() != 0) {
					couponList = new ArrayList<TCouponList>(temp);
					if (callBack != null) {
						callBack.callBack(getCouponsSize());
					}
				} else if (temp != null && temp.size() == 0) {
					// An empty result is treated as the password-error case: the flag is raised,
					// the list is emptied and error receives "-p".
					pwdError = true;
					couponList = new ArrayList<TCouponList>();
					if (callBack != null) {
						callBack.error("-p");
					}
				} else if (temp == null) {// 返回空数据
					couponList = new ArrayList<TCouponList>();
					if (callBack != null) {
						callBack.callBack(0);
					}
				}

			}
		});

	}

	/**
	 * Returns the current list; initCouponList replaces it with a new list instead of changing it.
	 */
	public static List<TCouponList> getCoupons() {
		return couponList;
	}

}
