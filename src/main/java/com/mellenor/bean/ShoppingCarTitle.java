/*
 * Carries only the title text for one heading row, and it is null until set.
 */
package com.mellenor.bean;

/**
 * 购物车列表中的标题行
 */
public class ShoppingCarTitle extends SuperBean {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
