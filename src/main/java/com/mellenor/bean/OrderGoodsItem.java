/*
 * Bean for one ordered product: id, name, quantity, price, and the chosen options and sub goods
 * held as nested beans.
 */
package com.mellenor.bean;

import java.util.List;

/**
 * 订单中的商品
 */
public class OrderGoodsItem extends SuperBean {

	private String gId;
	private String gName;
	/**
	 * Not checked, so zero or negative values are stored as given.
	 */
	private int qty;
	private float price;
	/**
	 * Both nested lists stay null until set; check them before iterating.
	 */
	private List<OrderOptionItem> optList;
	private List<OrderSubGoodsItem> subGList;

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

	public List<OrderOptionItem> getOptList() {
		return optList;
	}

	public void setOptList(List<OrderOptionItem> optList) {
		this.optList = optList;
	}

	public List<OrderSubGoodsItem> getSubGList() {
		return subGList;
	}

	public void setSubGList(List<OrderSubGoodsItem> subGList) {
		this.subGList = subGList;
	}
}
