/*
 * Serializable shop and order summary: shop identity and contacts, distance and radius limits,
 * order total, freight, ladder pricing, minimum spending and an array of BackGoods lines. Amounts,
 * distances and coordinates are all stored as strings, so callers must parse them before doing
 * arithmetic. LadderId pairs with the Id field of Ladder entries.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class BackInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String Status;
	public String ShopCode;
	public String ShopName;
	public String UserId;
	public String AddressId;
	public String Contact;
	public String Sex;
	public String Phone;
	public String TmId;
	public String Telephone;
	public String PicUrl;
	public String Ldist;// 卖家距离（千米）
	public String Radius;// 配送半径限制（千米）
	public String Score;// 卖家评分
	public String Scope;// 经营类型
	public String OrderAmount;// 订单总额
	public String DeliverQtum;// 运费
	/**
	 * 阶梯定价id
	 */
	public String LadderId;
	/**
	 * 阶梯定价
	 */
	public Ladder[] LadderList;
	public String Lat;
	public String Lng;
	/**
	 * 起送价
	 */
	public String MinimumSpending;
	public String Remarks;

	public BackGoods[] BackGoodsList;

}
