/*
 * Serializable coupon reference of id, name and value, all kept as strings.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class CouponInfo implements Serializable{
    
	private static final long serialVersionUID = 1L;
	public String CouponID;
    public String CouponName;
    public String CouponValue;
}
