/*
 * Bean for a coupon: its id, its value, and the ids of the shops it applies to.
 */
package com.mellenor.bean;

import java.util.List;

/**
 * 优惠券: 编号, 面值, 可用商家列表
 */
public class Coupon extends SuperBean {

	private String cId;
	/**
	 * The value is text, so parse it before doing any sums.
	 */
	private String cValue;
	/**
	 * Null until set; null and an empty list stay distinct.
	 */
	private List<String> sIdList;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getcValue() {
		return cValue;
	}

	public void setcValue(String cValue) {
		this.cValue = cValue;
	}

	public List<String> getsIdList() {
		return sIdList;
	}

	public void setsIdList(List<String> sIdList) {
		this.sIdList = sIdList;
	}
}
