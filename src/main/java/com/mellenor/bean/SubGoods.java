/*
 * Holds one side item with its id, name, picture, unit price, unit and state code, plus chosenNum,
 * the count picked so far, which starts at 0.
 */
package com.mellenor.bean;

/**
 * 子商品(配菜)。chosenNum 为当前选中的份数。
 */
public class SubGoods extends SuperBean {

	private String gId;
	private String gName;
	private String picUrl;
	private float price;
	private String unit;
	private int state;
	private int chosenNum;

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getChosenNum() {
		return chosenNum;
	}

	/**
	 * Stores any int exactly as given, with no range check, so callers must keep the count at zero
	 * or above and within whatever limit applies.
	 */
	public void setChosenNum(int chosenNum) {
		this.chosenNum = chosenNum;
	}
}
