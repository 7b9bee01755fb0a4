/*
 * Confirms receipt of one order for the given user.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 确认收货的请求: min 为送达用时(分钟)
 */
public class OrderConfirmReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String oId = "";
	/**
	 * min counts whole minutes as an int, so the caller must round partial minutes; for example,
	 * 90 seconds becomes 1 or 2. If never set, 0 is sent.
	 */
	private int min;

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

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}
}
