/*
 * Serializable shop list entry, filled from a response or copied from a ShopInfo. Its getters
 * mirror ShopInfo: with a non-null LadderList they return the smallest minimum spending or
 * delivery fee, or the largest radius, across tiers as strings; otherwise the plain fields. equals
 * and hashCode compare seven fields, so two entries for one shop with different Ldist values are
 * unequal.
 */
package com.mironor.ideliver.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ShopItem implements Serializable {

	private static final long serialVersionUID = 2459729010168152233L;
	public String ShopId;
	public String ShopName;
	public String Address;
	public String DeliveryFee;
	public String PicUrl;// 缩略图路径
	public String Telephone;
	public String Scope;

	public String Score;
	public String Distance;
	public String Score1;
	public String Status;
	public String Score2;
	public String Score3;
	public String PraiseRate;
	public String PraiseCount;
	public String Grade;
	public String Description;
	public String Fans;
	public String MinSpending;
	@Deprecated
	public String MinimumSpending;
	public String Radius;// 配送半径限制
	public Ladder[] LadderList;
	/**
	 * 卖家距离
	 */
	public String Ldist;
	/**
	 * 配送范围（距离区间）
	 */
	public String DistanceIntervals;
	/**
	 * 店铺信息，店铺描述
	 */
	public String Info;
	/**
	 * 店铺经纬度
	 */
	public String Lat;
	public String Lng;
	/**
	 * 店铺公告
	 */
	public String ShopBulletin;
	/**
	 * 根据地址搜索的时候代表起送价
	 */
	public String Spending;

	@Deprecated
	public String getMinimumSpending() {
		if (LadderList != null) {
			// 999999 seeds the minimum, so an empty array returns "999999.0"; each tier value goes
			// through Double.parseDouble and throws on null or non-numeric text.
			double v = 999999;
			for (Ladder ld : LadderList) {
				double k = Double.parseDouble(ld.MinimumSpending);
				if (v > k)
					v = k;
			}
			return "" + v;
		}
		return MinimumSpending;
	}

	public String getDeliveryFee() {
		if (LadderList != null) {
			double v = 999999;
			for (Ladder ld : LadderList) {
				// Blank tier fees are rewritten to "0" inside the shared Ladder object, so this
				// getter changes LadderList and such a tier becomes the cheapest; fees "" and "5"
				// give "0.0".
				if(TextUtils.isEmpty(ld.DeliveryFee)){
					ld.DeliveryFee="0";
				}
				double k = Double.parseDouble(ld.DeliveryFee);
				if (v > k)
					v = k;
			}
			return "" + v;
		}
		return DeliveryFee;
	}

	public String getRadius() {
		if (LadderList != null) {
			// Takes the maximum radius starting from 0; tiers "3" and "5" return "5.0".
			double v = 0;
			for (Ladder ld : LadderList) {
				double k = Double.parseDouble(ld.Radius);
				if (v < k)
					v = k;
			}
			return "" + v;
		}
		return Radius;
	}

	public ShopItem() {

	}

	/**
	 * Copies fields one by one, with shopInfo.Phone going into Telephone and the raw
	 * MinimumSpending field rather than its getter. LadderList, Ldist, Distance and the score
	 * fields stay null, so this object's getters fall back to the copied plain fields. A null
	 * argument throws NullPointerException.
	 */
	public ShopItem(ShopInfo shopInfo) {
		this.ShopId = shopInfo.ShopId;
		this.ShopName = shopInfo.ShopName;
		this.PicUrl = shopInfo.PicUrl;
		this.Scope = shopInfo.Scope;
		this.Score = shopInfo.Score;
		this.MinimumSpending = shopInfo.MinimumSpending;
		this.Status = shopInfo.Status;
		this.Radius = shopInfo.Radius;
		this.Telephone = shopInfo.Phone;
		this.Address = shopInfo.Address;
		this.DeliveryFee = shopInfo.DeliveryFee;
		this.Info = shopInfo.Info;
		this.Lat = shopInfo.Lat;
		this.Lng = shopInfo.Lng;
		this.PraiseCount = shopInfo.PraiseCount;
	}

	/**
	 * Hashes Address, Ldist, Lng, PicUrl, ShopId, ShopName and Telephone, the same fields equals
	 * checks, keeping the two consistent; a null field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((Address == null) ? 0 : Address.hashCode());
		result = prime * result + ((Ldist == null) ? 0 : Ldist.hashCode());
		result = prime * result + ((Lng == null) ? 0 : Lng.hashCode());
		result = prime * result + ((PicUrl == null) ? 0 : PicUrl.hashCode());
		result = prime * result + ((ShopId == null) ? 0 : ShopId.hashCode());
		result = prime * result
				+ ((ShopName == null) ? 0 : ShopName.hashCode());
		result = prime * result
				+ ((Telephone == null) ? 0 : Telephone.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class; each field comparison treats two nulls as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShopItem other = (ShopItem) obj;
		if (Address == null) {
			if (other.Address != null)
				return false;
		} else if (!Address.equals(other.Address))
			return false;
		if (Ldist == null) {
			if (other.Ldist != null)
				return false;
		} else if (!Ldist.equals(other.Ldist))
			return false;
		if (Lng == null) {
			if (other.Lng != null)
				return false;
		} else if (!Lng.equals(other.Lng))
			return false;
		if (PicUrl == null) {
			if (other.PicUrl != null)
				return false;
		} else if (!PicUrl.equals(other.PicUrl))
			return false;
		if (ShopId == null) {
			if (other.ShopId != null)
				return false;
		} else if (!ShopId.equals(other.ShopId))
			return false;
		if (ShopName == null) {
			if (other.ShopName != null)
				return false;
		} else if (!ShopName.equals(other.ShopName))
			return false;
		if (Telephone == null) {
			if (other.Telephone != null)
				return false;
		} else if (!Telephone.equals(other.Telephone))
			return false;
		return true;
	}

}
