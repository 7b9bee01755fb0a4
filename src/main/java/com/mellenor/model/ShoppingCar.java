/*
 * Carries a cart's fees, item total and overall cost, together with the chosen items as IChoose
 * entries and the coupons. It only stores values and computes nothing. total and totalCost keep
 * whatever was last set, even when the goods list changes.
 */
package com.mellenor.model;

import com.mellenor.bean.SuperBean;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCar extends SuperBean {
	private float toSendPrice;
	private float mealsBoxFee; // 餐盒费/餐具费
	/**
	 * Stays -1 until setMealsBoxFeeType is called.
	 */
	private int mealsBoxFeeType = -1; // 是什么费用
	private float baseCost; // 基础费用
	private float dFee;// 配送费:float
	/**
	 * Not derived from chosenGoodsList.size(); setTotal is the only way it changes.
	 */
	private int total;// 商品数目:int
	private float totalCost;
	/**
	 * Holds Goods and ChosenGoods alike, since both implement IChoose. getGoodsList returns this
	 * same list object and setGoodsList replaces it, so edits through the getter change the cart
	 * directly.
	 */
	private List<IChoose> chosenGoodsList = new ArrayList<IChoose>();
	private List<Coupon> couponList = new ArrayList<Coupon>();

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

	public float getBaseCost() {
		return baseCost;
	}

	public void setBaseCost(float baseCost) {
		this.baseCost = baseCost;
	}

	public float getdFee() {
		return dFee;
	}

	public void setdFee(float dFee) {
		this.dFee = dFee;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public float getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(float totalCost) {
		this.totalCost = totalCost;
	}

	public List<IChoose> getGoodsList() {
		return chosenGoodsList;
	}

	public void setGoodsList(List<IChoose> goodsList) {
		this.chosenGoodsList = goodsList;
	}

	public List<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

}
