/*
 * Bean for the full detail of one order: the shop, status, payment, price parts, goods and gift
 * lists, buyer contact, state history and review. The money fields are strings, while goods and
 * gift prices are floats, so totals need parsing before arithmetic. Nothing here derives one field
 * from another; every value is stored exactly as set.
 */
package com.mellenor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情。state 为订单状态 (1..16, 见 orderdetail/State); payType: 1 在线支付, 2 货到付款;
 * acceptTime 为商家接单的秒级时间戳, invalidTime 为在线支付剩余的秒数。
 */
public class OrderDetail extends SuperBean {

	private String oId;
	private String sId;
	private String sName;
	private String sPhone;
	/**
	 * The range noted above is not enforced; setState stores any int.
	 */
	private int state;
	private int payType;
	private int cancelType;
	/**
	 * totalPrice, deliverFee, mealsBoxSum and both coupon fields are text. Parse them before
	 * adding or comparing, since as text "10" sorts before "9".
	 */
	private String totalPrice;
	private String deliverFee;
	private String mealsBoxSum;
	private String pCoupon;
	private String sCoupon;
	/**
	 * Null until set; check before iterating.
	 */
	private List<OrderGoodsItem> goodsList;
	/**
	 * Gift equality uses aId only, so contains or indexOf on this list matches any entry with the
	 * same aId, whatever its qty.
	 */
	private List<Gift> actyList;
	private String contact;
	private int sex;
	private String uPhone;
	private String deliverAddr;
	private String selectedTime;
	private String remarks;
	/**
	 * Seconds. Convert with a long multiply by 1000: 1500000000 * 1000 in int arithmetic
	 * overflows.
	 */
	private int acceptTime;
	/**
	 * Held as a snapshot that does not count down by itself, so the caller must subtract any
	 * elapsed time.
	 */
	private int invalidTime;
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only an ArrayList.
	 */
	private ArrayList<OrderStateLog> orderStateLog;
	/**
	 * Null until set.
	 */
	private Comment comment;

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

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getsPhone() {
		return sPhone;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getCancelType() {
		return cancelType;
	}

	public void setCancelType(int cancelType) {
		this.cancelType = cancelType;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getDeliverFee() {
		return deliverFee;
	}

	public void setDeliverFee(String deliverFee) {
		this.deliverFee = deliverFee;
	}

	public String getMealsBoxSum() {
		return mealsBoxSum;
	}

	public void setMealsBoxSum(String mealsBoxSum) {
		this.mealsBoxSum = mealsBoxSum;
	}

	public String getpCoupon() {
		return pCoupon;
	}

	public void setpCoupon(String pCoupon) {
		this.pCoupon = pCoupon;
	}

	public String getsCoupon() {
		return sCoupon;
	}

	public void setsCoupon(String sCoupon) {
		this.sCoupon = sCoupon;
	}

	public List<OrderGoodsItem> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderGoodsItem> goodsList) {
		this.goodsList = goodsList;
	}

	public List<Gift> getActyList() {
		return actyList;
	}

	public void setActyList(List<Gift> actyList) {
		this.actyList = actyList;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getuPhone() {
		return uPhone;
	}

	public void setuPhone(String uPhone) {
		this.uPhone = uPhone;
	}

	public String getDeliverAddr() {
		return deliverAddr;
	}

	public void setDeliverAddr(String deliverAddr) {
		this.deliverAddr = deliverAddr;
	}

	public String getSelectedTime() {
		return selectedTime;
	}

	public void setSelectedTime(String selectedTime) {
		this.selectedTime = selectedTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public int getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(int acceptTime) {
		this.acceptTime = acceptTime;
	}

	public int getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(int invalidTime) {
		this.invalidTime = invalidTime;
	}

	public ArrayList<OrderStateLog> getOrderStateLog() {
		return orderStateLog;
	}

	public void setOrderStateLog(ArrayList<OrderStateLog> orderStateLog) {
		this.orderStateLog = orderStateLog;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}
}
