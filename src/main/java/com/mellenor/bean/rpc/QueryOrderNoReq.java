/*
 * Carries only the order number whose status is queried; it starts as an empty string.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询订单状态的请求
 */
public class QueryOrderNoReq extends SuperBean {

	private String orderNo = "";

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
