/*
 * Request bean carrying a user id, password and a list of MyAddress entries. The strings default
 * to empty and the list to a new empty ArrayList, and setList stores the given reference itself.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.MyAddress;
import com.mellenor.bean.SuperBean;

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
