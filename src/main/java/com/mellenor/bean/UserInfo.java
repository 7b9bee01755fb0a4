/*
 * Holds a user's profile, credentials, balances, city and saved addresses as plain fields with
 * matching getters and setters. Unlike the request beans, no field has an initializer, so unset
 * strings, city and addrList are null and unset numbers are zero. Login replies and local cache
 * rebuilding both fill this same type, so a field that one path leaves unset stays at its default.
 */
package com.mellenor.bean;

import java.util.List;

/**
 * 用户信息: 登录与查询接口返回, 也由 UserModel 从本地缓存组装。
 */
public class UserInfo extends SuperBean {

	private String uId;
	private String pwd;
	private String name;
	private String nick;
	private int sex;
	private String birth;
	private String phone;
	private String vCode;
	private String token;
	private String picUrl;
	private String bigPicUrl;
	private int coupon;
	/**
	 * A float cannot hold most decimal amounts exactly, so adding balances can drift by a tiny
	 * fraction. Round the value before showing or comparing it.
	 */
	private float wallet;
	private int integral;
	private City city;
	/**
	 * city and addrList are null until set, so check them before use. setAddrList keeps the
	 * caller's list and getAddrList hands out that same list, so a later change through either
	 * path shows in the other.
	 */
	private List<MyAddress> addrList;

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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getBigPicUrl() {
		return bigPicUrl;
	}

	public void setBigPicUrl(String bigPicUrl) {
		this.bigPicUrl = bigPicUrl;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public float getWallet() {
		return wallet;
	}

	public void setWallet(float wallet) {
		this.wallet = wallet;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public List<MyAddress> getAddrList() {
		return addrList;
	}

	public void setAddrList(List<MyAddress> addrList) {
		this.addrList = addrList;
	}
}
