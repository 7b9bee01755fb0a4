/*
 * Asks for one page of the user's own orders, identified by user id and password. page starts at 0
 * until set.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询我的订单的请求
 */
public class MyOrderReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private int page;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
