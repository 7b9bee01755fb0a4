/*
 * Plain data bean extending SuperBean that holds a picture URL string and a suppor string, with
 * getters, setters and a toString printing both.
 */
package com.mellenor.bean;

public class Support extends SuperBean {
	private String picUrl;
	private String suppor;
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getSuppor() {
		return suppor;
	}
	public void setSuppor(String suppor) {
		this.suppor = suppor;
	}
	@Override
	public String toString() {
		return "Support [picUrl=" + picUrl + ", suppor=" + suppor + "]";
	}
	
}
