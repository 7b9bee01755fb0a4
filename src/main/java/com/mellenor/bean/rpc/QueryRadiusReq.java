/*
 * Carries only the shop id whose delivery range is queried; it starts as an empty string.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家配送范围的请求
 */
public class QueryRadiusReq extends SuperBean {

	private String sId = "";

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}
}
