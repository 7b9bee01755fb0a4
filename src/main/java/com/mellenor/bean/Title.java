/*
 * Carries one heading string for a row, and it is null until set.
 */
package com.mellenor.bean;

/**
 * 属性面板中的一行标题
 */
public class Title extends SuperBean {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
