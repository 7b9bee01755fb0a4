/*
 * Both fields start null, and price is kept as text, so no arithmetic is done on it here.
 */
package com.mellenor.bean;

/**
 * 购物车列表中的费用行(配送费、餐盒费), price 为显示用的金额文字
 */
public class ShoppingCarService extends SuperBean {

	private String name;
	private String price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
