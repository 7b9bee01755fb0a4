/*
 * Response bean holding one activeUrl string, which stays empty until it is set.
 */
package com.mellenor.bean;

public class QueryActUrlRes extends SuperBean {

	private static final long serialVersionUID = 1L;
	private String activeUrl = "";

	public String getActiveUrl() {
		return activeUrl;
	}

	public void setActiveUrl(String activeUrl) {
		this.activeUrl = activeUrl;
	}

}
