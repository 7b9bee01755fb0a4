/*
 * Carries only the phone number that the verification code is sent to.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 获取短信验证码的请求
 */
public class PhoneReq extends SuperBean {

	private String phone = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
