/*
 * Names one order of one user by user id, password and order id. It has the same three fields as
 * OrderDefaultReq but is a separate type.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询支付结果与退款的请求
 */
public class PayResultReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String oId = "";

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

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}
}
