/*
 * Serializable ladder-pricing tier of minimum spending, delivery fee, radius and id, all strings,
 * which ShopInfo and ShopItem parse as doubles.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class Ladder implements Serializable{
    
	private static final long serialVersionUID = -6645208096277481902L;
	/**
     * 起送价
     */
    public String MinimumSpending;
    public String DeliveryFee;
    public String Radius;
    /**
     * 阶梯定价id
     */
    public String Id;
}
