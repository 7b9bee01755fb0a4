/*
 * Response bean holding one activity URL string, which is empty by default rather than null.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

public class QueryActUrlRes extends SuperBean{
	private static final long serialVersionUID = 1L;
	private String activeUrl="";
	public String getActiveUrl() {
		return activeUrl;
	}
	public void setActiveUrl(String activeUrl) {
		this.activeUrl = activeUrl;
	}
}
