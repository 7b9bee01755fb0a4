/*
 * Carries the user's id and password with the profile fields to change: name, nick, sex, birth and
 * phone.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 修改用户信息的请求
 */
public class UpdateUserInfoReq extends SuperBean {

	private String uId = "";
	private String pwd = "";
	private String name = "";
	private String nick = "";
	/**
	 * All strings start as empty strings and sex starts at 0, so a field left unset reads as an
	 * empty string or 0 rather than null.
	 */
	private int sex;
	/**
	 * birth is plain text, and this class applies no date format or check to it.
	 */
	private String birth = "";
	private String phone = "";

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
