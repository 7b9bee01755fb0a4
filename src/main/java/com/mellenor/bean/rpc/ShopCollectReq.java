/*
 * Adds or removes saved shops for a user, and can name several shops in one request.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 收藏或取消收藏商家的请求
 */
public class ShopCollectReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	/**
	 * sIdList starts null, unlike the string fields. setsIdList keeps the caller's array itself,
	 * so editing that array afterwards changes the request; iscollect starts at 0 if never set.
	 */
	private String[] sIdList;
	private int iscollect;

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

	public String[] getsIdList() {
		return sIdList;
	}

	public void setsIdList(String[] sIdList) {
		this.sIdList = sIdList;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
}
