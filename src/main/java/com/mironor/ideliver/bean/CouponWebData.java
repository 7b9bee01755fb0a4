/*
 * Holds the chosen coupons' summed value, their id list and the resulting activity amount.
 */
package com.mironor.ideliver.bean;

public class CouponWebData {

	/**
	 * 
	 * 记录下当前选择的优惠券id和对应价值
	 */
	public double stCouponValueSum ;
	

	public String stCouponIdList;
	
	/**
	 * 选择了优惠券之后对应的活动金额
	 */
	public double stActiveAmount;

}
