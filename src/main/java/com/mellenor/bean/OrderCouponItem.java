/*
 * Bean carrying only the id of a coupon applied to an order.
 */
package com.mellenor.bean;

/**
 * 下单时使用的优惠券
 */
public class OrderCouponItem extends SuperBean {

	private String cId;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}
}
