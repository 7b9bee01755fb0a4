/*
 * Carries phone, password, verification code and token for a login. All four start as empty
 * strings, so any that is left unset reads as "" rather than null.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 登录请求
 */
public class LoginReq extends SuperBean {

	private String phone = "";
	private String pwd = "";
	private String vCode = "";
	private String token = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getvCode() {
		return vCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
