/*
 * Gathers everything an order submission needs: the shop, the user's credentials, contact and
 * address, payment and time choices, remarks, the box fee total, a client stamp and three item
 * lists. Strings start as empty strings and the lists start as empty ArrayLists, so a caller fills
 * the lists through their getters and unset text reads as "" rather than null. Numbers start at 0,
 * so a payType that is never set is 0, which is neither of the two listed codes.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.OrderCouponItem;
import com.mellenor.bean.OrderGiftItem;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.SuperBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单请求。payType: 1 在线支付, 2 货到付款; tmId 与 orderDate 来自所选的送达时间;
 * stamp 为客户端提交时间。
 */
public class SendOrderReq extends SuperBean {

	private String sId = "";
	private String uId = "";
	private String pwd = "";
	private String contactor = "";
	private String phone = "";
	/**
	 * sex is an int code taken exactly as given; nothing here limits its range.
	 */
	private int sex;
	private String addrId = "";
	private String addrName = "";
	private int payType;
	private String modeId = "";
	private String token = "";
	private String tmId = "";
	private String orderDate = "";
	private String remarks = "";
	/**
	 * mealsBoxSum is set by the caller and is not derived from goodsList, so changing the goods
	 * without updating it leaves the two out of step. For example, two items with a 1.5 box fee
	 * each need it set to 3.0.
	 */
	private float mealsBoxSum;
	/**
	 * stamp is text, not a number, so the caller decides its format when filling it.
	 */
	private String stamp = "";
	/**
	 * Because all three lists are initialised, the getters return null only if a setter was given
	 * null. Each setter replaces the list reference instead of copying its items.
	 */
	private List<OrderGoodsItem> goodsList = new ArrayList<OrderGoodsItem>();
	private List<OrderCouponItem> couponList = new ArrayList<OrderCouponItem>();
	private List<OrderGiftItem> actyList = new ArrayList<OrderGiftItem>();

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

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

	public String getContactor() {
		return contactor;
	}

	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAddrId() {
		return addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public String getAddrName() {
		return addrName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getModeId() {
		return modeId;
	}

	public void setModeId(String modeId) {
		this.modeId = modeId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTmId() {
		return tmId;
	}

	public void setTmId(String tmId) {
		this.tmId = tmId;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public float getMealsBoxSum() {
		return mealsBoxSum;
	}

	public void setMealsBoxSum(float mealsBoxSum) {
		this.mealsBoxSum = mealsBoxSum;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public List<OrderGoodsItem> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderGoodsItem> goodsList) {
		this.goodsList = goodsList;
	}

	public List<OrderCouponItem> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<OrderCouponItem> couponList) {
		this.couponList = couponList;
	}

	public List<OrderGiftItem> getActyList() {
		return actyList;
	}

	public void setActyList(List<OrderGiftItem> actyList) {
		this.actyList = actyList;
	}
}
