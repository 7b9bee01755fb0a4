/*
 * Bean pairing a gift id with a chosen quantity; it holds no reference to a Gift beyond the shared
 * id.
 */
package com.mellenor.bean;

/**
 * 下单时选中的赠品(活动)
 */
public class OrderGiftItem extends SuperBean {

	private String aId;
	private int qty;

	public String getaId() {
		return aId;
	}

	public void setaId(String aId) {
		this.aId = aId;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}
}
