/*
 * Bean for one chosen sub-product within an ordered product, built either empty or from a
 * SubGoods.
 */
package com.mellenor.bean;

/**
 * 订单商品中选中的子商品
 */
public class OrderSubGoodsItem extends SuperBean {

	private String gId;
	private String gName;
	private int qty;
	private float price;

	/**
	 * Declared explicitly because the SubGoods constructor would otherwise remove Java's default
	 * one.
	 */
	public OrderSubGoodsItem() {
	}

	/**
	 * Takes id, name and chosen count from the sub goods. The price is set separately.
	 */
	public OrderSubGoodsItem(SubGoods subGoods) {
		// A null subGoods throws NullPointerException. The values are read once here, so later
		// setter calls on the SubGoods do not reach this item.
		this.gId = subGoods.getgId();
		this.gName = subGoods.getgName();
		this.qty = subGoods.getChosenNum();
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
