/*
 * Bean for a shop's full profile: identity, rating and sales, hours and contact, position, fees,
 * delivery scope, pictures, goods categories and flags. Values are stored as set with no checks.
 * The flags are ints compared against 1 rather than booleans, and several counts are strings.
 */
package com.mellenor.bean;

import java.util.List;

/**
 * 商家详情。sendFee 配送费, toSendPrice 起送价, mealsBoxFee 餐盒费
 * (mealsBoxFeeType 为收取方式, 0 不收); isCollection 为 1 表示已收藏,
 * isOnlinePay 为 1 表示支持在线支付; bookedTime 非空时商家仅接受预定。
 */
public class ShopDetail extends SuperBean {

	private String sId;
	private String sName;
	private String shopPic;
	/**
	 * Stored as any int; no range is checked here.
	 */
	private int state;
	private float score;
	/**
	 * commentsNum and monthSales are text, so parse them before comparing; as text "100" sorts
	 * before "99".
	 */
	private String commentsNum;
	private String monthSales;
	private String hours;
	private String addr;
	private String phone;
	/**
	 * Float here, while the address bean keeps coordinates as strings, so converting between the
	 * two can change trailing digits.
	 */
	private float lat;
	private float lng;
	private String info;
	private String notice;
	/**
	 * Null until set, like the other lists; check before iterating.
	 */
	private List<Support> supportList;
	private String avgReceive;
	private String avgSend;
	private String avgDeliver;
	/**
	 * The fees and the minimum order are floats, so comparing a computed order sum with == can
	 * fail by a rounding step. Compare with < or >= instead.
	 */
	private float sendFee;
	private float toSendPrice;
	private float mealsBoxFee;
	/**
	 * A type of 0 means no box fee, but nothing here zeroes mealsBoxFee, so readers must check the
	 * type before adding the fee.
	 */
	private int mealsBoxFeeType;
	/**
	 * The getter returns this array itself rather than a copy, so writing into it changes this
	 * bean. The same holds for the lists.
	 */
	private String[] scopeList;
	private List<String> crpicList;
	private List<GoodsType> goodsTypeList;
	private String bookedTime;
	private String modeId;
	/**
	 * Ints rather than booleans; any value other than 1 is stored without complaint and reads as
	 * not set.
	 */
	private int isCollection;
	private int isOnlinePay;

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

	public String getShopPic() {
		return shopPic;
	}

	public void setShopPic(String shopPic) {
		this.shopPic = shopPic;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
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

	public String getMonthSales() {
		return monthSales;
	}

	public void setMonthSales(String monthSales) {
		this.monthSales = monthSales;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public List<Support> getSupportList() {
		return supportList;
	}

	public void setSupportList(List<Support> supportList) {
		this.supportList = supportList;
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

	public String getAvgDeliver() {
		return avgDeliver;
	}

	public void setAvgDeliver(String avgDeliver) {
		this.avgDeliver = avgDeliver;
	}

	public float getSendFee() {
		return sendFee;
	}

	public void setSendFee(float sendFee) {
		this.sendFee = sendFee;
	}

	public float getToSendPrice() {
		return toSendPrice;
	}

	public void setToSendPrice(float toSendPrice) {
		this.toSendPrice = toSendPrice;
	}

	public float getMealsBoxFee() {
		return mealsBoxFee;
	}

	public void setMealsBoxFee(float mealsBoxFee) {
		this.mealsBoxFee = mealsBoxFee;
	}

	public int getMealsBoxFeeType() {
		return mealsBoxFeeType;
	}

	public void setMealsBoxFeeType(int mealsBoxFeeType) {
		this.mealsBoxFeeType = mealsBoxFeeType;
	}

	public String[] getScopeList() {
		return scopeList;
	}

	public void setScopeList(String[] scopeList) {
		this.scopeList = scopeList;
	}

	public List<String> getCrpicList() {
		return crpicList;
	}

	public void setCrpicList(List<String> crpicList) {
		this.crpicList = crpicList;
	}

	public List<GoodsType> getGoodsTypeList() {
		return goodsTypeList;
	}

	public void setGoodsTypeList(List<GoodsType> goodsTypeList) {
		this.goodsTypeList = goodsTypeList;
	}

	public String getBookedTime() {
		return bookedTime;
	}

	public void setBookedTime(String bookedTime) {
		this.bookedTime = bookedTime;
	}

	public String getModeId() {
		return modeId;
	}

	public void setModeId(String modeId) {
		this.modeId = modeId;
	}

	public int getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(int isCollection) {
		this.isCollection = isCollection;
	}

	public int getIsOnlinePay() {
		return isOnlinePay;
	}

	public void setIsOnlinePay(int isOnlinePay) {
		this.isOnlinePay = isOnlinePay;
	}
}
