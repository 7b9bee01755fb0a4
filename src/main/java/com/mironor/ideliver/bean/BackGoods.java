/*
 * Serializable goods line with code, name, unit, price, quantity, amount and status, all strings;
 * BackInfo holds an array of these.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class BackGoods implements Serializable{
    
	private static final long serialVersionUID = 1L;
	public String GoodsCode;
    public String GoodsName;
    public String Unit;
    public String Price;
    public String Quantity;
    public String Amount;
    public String Status;
}
