/*
 * Bean for one chosen option inside an ordered product.
 */
package com.mellenor.bean;

/**
 * 订单商品中选中的选项
 */
public class OrderOptionItem extends SuperBean {

	private String optId;
	private String optName;
	private float price;

	/**
	 * Declared explicitly because, once the one-argument constructor exists, Java no longer
	 * supplies a no-arg one.
	 */
	public OrderOptionItem() {
	}

	/**
	 * Sets only the id; optName stays null and price stays 0 until set.
	 */
	public OrderOptionItem(String optId) {
		this.optId = optId;
	}

	public String getOptId() {
		return optId;
	}

	public void setOptId(String optId) {
		this.optId = optId;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
