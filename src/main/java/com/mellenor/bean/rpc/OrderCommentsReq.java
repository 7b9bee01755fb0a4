/*
 * Carries a rating and review text for one order, naming both the order and its shop, along with
 * the user's credentials.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 评价订单的请求
 */
public class OrderCommentsReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String oId = "";
	private String sId = "";
	/**
	 * score starts at 0 and is stored with no range check, so the caller must keep it on the
	 * rating scale in use. Fractional values such as 4.5 pass through unchanged.
	 */
	private float score;
	private String comments = "";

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

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
