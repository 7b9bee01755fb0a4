/*
 * Carries the user's credentials, the feedback text and a type code.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 意见反馈的请求
 */
public class FeedBackReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String feedback = "";
	/**
	 * type starts at 0 and is not checked here. An empty feedback string is also accepted as is,
	 * so any length limit belongs to the caller.
	 */
	private int type;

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

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
