/*
 * Serializable order detail: contact and address, shop info, times, quantity and amount totals,
 * coupon fields, ladder id, order numbers and remarks as strings, plus arrays of GoodsInfo lines
 * and CouponInfo entries.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class OrderDetail implements Serializable{
    
	private static final long serialVersionUID = 3476914625121936886L;
	public String Contact;
    public String Mobilephone;
    public String Address;
    public String ShopName;
    public String ShopTel;
    public String OpTime;
    public String OrderTime;
    public String SendTime;
    public String OrderQty;
    public String OrderQtum;
    public String DeliverQtum;
    public String CouponValue;
    public String CouponName;
    public String CouponID;
    /**
     * 阶梯定价id
     */
    public String LadderId;
    public String No;
    public String ShortNo;
    public GoodsInfo[] GoodsInfo;
    public CouponInfo[] CouponInfo;
    public String ReserveTime;
    public String Remarks;
}
