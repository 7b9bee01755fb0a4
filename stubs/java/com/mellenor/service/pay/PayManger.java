// Stand-in for the app's Alipay/WeChat payment wrapper (billing, not rebuilt): every payment answers unpaid.
package com.mellenor.service.pay;

import android.app.Activity;

/**
 * 在线支付（支付宝、微信）。替身：不打开任何支付，每次支付都以失败回调，订单保持未支付。
 */
public class PayManger {

	/** 支付失败（未支付） */
	public static final int ERROR_UNPAID = -1;

	/** 支付方式 */
	public enum Type {
		ALIPAY, WEIXIN
	}

	/** 支付结果回调 */
	public interface IPayCallback {
		void onSucced();

		void onError(int error);
	}

	public PayManger(Activity activity) {
	}

	/**
	 * @param callback 支付结果
	 * @param subject 商品名（店铺名）
	 * @param price 金额
	 * @param orderId 订单编号
	 * @param type 支付方式
	 */
	public void onlinePay(IPayCallback callback, String subject, float price, String orderId, Type type) {
		callback.onError(ERROR_UNPAID);
	}
}
