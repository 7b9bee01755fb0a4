/*
 * Serializable order submission payload built through one public constructor that copies fourteen
 * arguments into the matching fields in order. stStamp is not a parameter and stays null until
 * assigned directly.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class SubmitBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String uid;// 用户id
	public String orderCode;// 提交订单时订单编号为null
	public String tmId;// 时间段id
	public String orderDate;
	public String stName;// 配送地址联系人
	public String gender;
	public String address;// 配送地址
	public String uuid;// - 配送地址Id
	public String remark;// -
	public String goodslist; // {"CODE10","QTY":1}
	public String couponId;
	/**
	 * 阶梯定价id
	 */
	public String ladderId;
	public String phone;// - 配送地址手机号码
	public String stStamp;
	public String PWD;

	/**
	 * Private no-arg constructor keeps other classes from building an empty instance; reflection
	 * can still invoke it.
	 */
	@SuppressWarnings("unused")
	private SubmitBean() {

	}

	/**
	 * Arguments are positional and mostly strings, so swapping two of them still compiles. Keep
	 * the order from uid through ladderId, phone and PWD.
	 */
	public SubmitBean(String _uid, String _orderCode, String _tmId,
			String _orderDate, String _stName, String _gender, String _address,
			String _uuid, String _remark, String _goodslist, String _couponId,
			String _ladderId, String _phone, String _PWD) {

		this.uid = _uid;
		this.orderCode = _orderCode;
		this.tmId = _tmId;
		this.orderDate = _orderDate;
		this.stName = _stName;
		this.gender = _gender;
		this.address = _address;
		this.uuid = _uuid;
		this.remark = _remark;
		this.goodslist = _goodslist;
		this.couponId = _couponId;
		this.ladderId = _ladderId;
		this.phone = _phone;
		this.PWD = _PWD;
	}
}
