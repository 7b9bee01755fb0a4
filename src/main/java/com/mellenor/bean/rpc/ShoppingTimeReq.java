/*
 * Carries only the shop id whose delivery times are listed; it starts as an empty string.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询可选送达时间的请求
 */
public class ShoppingTimeReq extends SuperBean {

	private String sId = "";

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}
}
