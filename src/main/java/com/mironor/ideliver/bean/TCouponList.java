/*
 * Serializable coupon entry with status, validity dates, score costs, shop scope and value fields,
 * all strings. Identity rests on CouponId alone, so hash-based collections treat coupons with
 * equal ids as duplicates whatever their other fields hold.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

/**
 * 优惠券
 * 
 * 
 */
public class TCouponList implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 优惠券id
	 */
	public String CouponId;
	/**
	 * 优惠内容
	 */
	public String ReturnMsg;
	public String ReturnValue;
	/**
	 * 开启就有效的优惠券还不是可用范围
	 */
	public String ActiveAmount;
	/**
	 * 优惠券可能时有效期的结束时间
	 */
	public String EndDate;
	/**
	 * 开始时间
	 */
	public String StratDate;
	/**
	 * 优惠券类型 文档里面有优惠券类型
	 */
	public String CouponType;
	/**
	 * 1-代表已领取 2-代表我还没有领取 3-代表无效券(已过期),4-代表无效券(余额不足)，5-暂不支持该优惠券
	 */
	public String CouponCount;
	public String CouponName;
	/**
	 * 优惠券领取所需要积分
	 */
	public String ActiveScore;
	public String CouponScore;
	public String CouponValue;
	public String CouponUrl;
	/**
	 * 使用优惠券的店铺 为空 代表的是所有的店铺
	 */
	public String ShopCode;
	public String ShopName;
	public String ShopIDs;

	/**
	 * distinct相关
	 */

	@Override
	public int hashCode() {
		// Hash of CouponId only, matching equals; a null id hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((CouponId == null) ? 0 : CouponId.hashCode());
		return result;
	}

	/**
	 * Coupons with null ids equal each other; objects of different classes never match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCouponList other = (TCouponList) obj;
		if (CouponId == null) {
			if (other.CouponId != null)
				return false;
		} else if (!CouponId.equals(other.CouponId))
			return false;
		return true;
	}

}
