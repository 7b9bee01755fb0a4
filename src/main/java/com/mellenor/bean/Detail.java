/*
 * Single-field bean holding one line of detail text.
 */
package com.mellenor.bean;

/**
 * 属性面板中的一行详情
 */
public class Detail extends SuperBean {

	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
