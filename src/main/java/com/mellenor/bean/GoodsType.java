/*
 * Bean for one of a shop's goods categories: id, name and count.
 */
package com.mellenor.bean;

/**
 * 商家的商品分类
 */
public class GoodsType extends SuperBean {

	private String tId;
	private String tName;
	/**
	 * The count is text; convert it before any arithmetic.
	 */
	private String num;

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = tName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
