/*
 * Carries only the user id and password. Both start as empty strings, so an unset pair reads as
 * empty text.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 校验登录状态的请求
 */
public class PwdCheckReq extends SuperBean {

	private String uId = "";
	private String pwd = "";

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
}
