/*
 * Bean for one row of the order list. Besides the parsed order fields it has two public fields,
 * oDate and Type. oDate can also be reached through its accessors, while Type has no accessors and
 * is only read and set as a field.
 */
package com.mellenor.bean;

/**
 * 我的订单列表中的一项。oTimeStamp 与 acceptTime 为秒级时间戳, oDate 为 yyyy-MM-dd。
 * Type is the row type of the order list: 1 (the default, also after parsing) an order, 0 a date
 * separator row, 2 the waiting order shown first.
 */
public class MyOrderItem extends SuperBean {

	private String oId;
	private String sId;
	private String sName;
	private String oTime;
	/**
	 * Seconds. Multiply by 1000L before use as a millisecond time: 1400000000 * 1000 in int
	 * arithmetic overflows.
	 */
	private int oTimeStamp;
	private int num;
	private float oPrice;
	private int state;
	private String phone;
	private String summary;
	/**
	 * Same seconds unit and the same overflow rule as oTimeStamp.
	 */
	private int acceptTime;
	/**
	 * Stored as given; nothing here counts it down or ties it to acceptTime.
	 */
	private int remainTime;
	private String info;
	/**
	 * Public and also behind accessors; both forms reach the same field.
	 */
	public String oDate;
	/**
	 * The value is set by the field initializer. A change to the default here changes the row type
	 * of every new instance that is not explicitly set.
	 */
	public int Type = 1;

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

	public String getoTime() {
		return oTime;
	}

	public void setoTime(String oTime) {
		this.oTime = oTime;
	}

	public int getoTimeStamp() {
		return oTimeStamp;
	}

	public void setoTimeStamp(int oTimeStamp) {
		this.oTimeStamp = oTimeStamp;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public float getoPrice() {
		return oPrice;
	}

	public void setoPrice(float oPrice) {
		this.oPrice = oPrice;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(int acceptTime) {
		this.acceptTime = acceptTime;
	}

	public int getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(int remainTime) {
		this.remainTime = remainTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getoDate() {
		return oDate;
	}

	public void setoDate(String oDate) {
		this.oDate = oDate;
	}
}
