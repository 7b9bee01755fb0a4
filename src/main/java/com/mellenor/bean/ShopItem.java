/*
 * Holds one shop as shown in the shop list, with its identity, picture, location, delivery
 * figures, rating and open state, each with a plain getter and setter. String fields start as
 * empty strings, so a value that was never set reads as "" rather than null, while the float and
 * int fields start at zero. Some fields are public, so code may write them directly; a direct
 * write and a setter change the same value.
 */
package com.mellenor.bean;

/**
 * 商家列表中的商家。state: 1 营业, 2 休息, 3 仅预定, 4 超出范围; spending 为起送价;
 * isOnlinePay 为 1 时支持在线支付。
 * The list adapters read several fields directly, so those are public.
 */
public class ShopItem extends SuperBean {

	public String sId = "";
	public String sName = "";
	public String picUrl = "";
	/**
	 * Address, phone and coordinates are reachable only through the accessors. The coordinates are
	 * kept as text, so any distance math must parse them first.
	 */
	private String address = "";
	private String phone = "";
	private String lat = "";
	private String lng = "";
	public String distance = "";
	public String notice = "";
	public String salesQty = "";
	/**
	 * An unset score reads as 0.0, which looks the same as a real zero rating.
	 */
	public float score;
	private String commentsNum = "";
	/**
	 * spending starts at 0, and at that value any non-negative cart total passes a total >=
	 * spending check.
	 */
	public float spending;
	private String avgReceive = "";
	public String avgSend = "";
	/**
	 * state starts at 0, which is outside the listed codes 1 to 4, so a switch on it needs a
	 * default branch. An isOnlinePay of 0 is not 1, so it reads as no online payment.
	 */
	public int state;
	public int isOnlinePay;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getSalesQty() {
		return salesQty;
	}

	public void setSalesQty(String salesQty) {
		this.salesQty = salesQty;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(String commentsNum) {
		this.commentsNum = commentsNum;
	}

	public float getSpending() {
		return spending;
	}

	public void setSpending(float spending) {
		this.spending = spending;
	}

	public String getAvgReceive() {
		return avgReceive;
	}

	public void setAvgReceive(String avgReceive) {
		this.avgReceive = avgReceive;
	}

	public String getAvgSend() {
		return avgSend;
	}

	public void setAvgSend(String avgSend) {
		this.avgSend = avgSend;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsOnlinePay() {
		return isOnlinePay;
	}

	public void setIsOnlinePay(int isOnlinePay) {
		this.isOnlinePay = isOnlinePay;
	}
}
