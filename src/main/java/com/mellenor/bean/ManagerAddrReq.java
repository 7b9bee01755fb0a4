/*
 * Request bean carrying a user id, a password and a list of MyAddress entries. Both strings start
 * empty and the list starts as an empty ArrayList, so the getters return non-null until a setter
 * stores null.
 */
package com.mellenor.bean;

import com.mellenor.bean.MyAddress;

import java.util.ArrayList;
import java.util.List;

public class ManagerAddrReq extends SuperBean {
	private String uId = "";
	private String pwd = "";
	private List<MyAddress> list = new ArrayList<MyAddress>();

	public String getUid() {
		return uId;
	}

	public void setUid(String uid) {
		this.uId = uid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public List<MyAddress> getList() {
		return list;
	}

	public void setList(List<MyAddress> list) {
		this.list = list;
	}

}
