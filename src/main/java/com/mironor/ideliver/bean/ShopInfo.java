/*
 * Serializable shop detail whose three getters prefer ladder pricing when LadderList is non-null:
 * the lowest minimum spending, the lowest delivery fee and the largest radius across tiers,
 * returned as strings; otherwise they return the plain fields. Lng and Lat default to "0".
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class ShopInfo implements Serializable{
   
	private static final long serialVersionUID = 2L;
	public String Status;
    public String ShopId;
    public String ShopName;
    public String Address;
    public String Info;
    public String Lng = "0";
    public String Lat = "0";
    public String Phone;
    public String PicUrl;
    public String Scope;
    public String Score;
    public GoodsCategory GoodsCategory[];
    public String MinimumSpending;// 起送价
    public Ladder[] LadderList;
    public String DeliveryFee;
    public String Radius;// 配送半径限制
    public String Ldist;// 卖家距离
    public String IsCollect;
    public String PraiseRate;
    public String ShopBulletin;
    public String Fans;
	public String PraiseCount;
    
    public String getMinimumSpending() {
    	if(LadderList!=null){
    		// 999999 seeds the minimum, so an empty LadderList returns "999999.0"; tiers "20" and
    		// "15" give "15.0".
    		double v = 999999;
        	for(Ladder ld : LadderList){
        		// A null or non-numeric tier value throws NullPointerException or
        		// NumberFormatException.
        		double k = Double.parseDouble(ld.MinimumSpending);
        		if(v>k) v=k;
        	}
        	return ""+v;
    	}
    	return MinimumSpending;
    }
    public String getDeliveryFee() {
    	if(LadderList!=null){
    		double v = 999999;
        	for(Ladder ld : LadderList){
        		double k = Double.parseDouble(ld.DeliveryFee);
        		if(v>k) v=k;
        	}
        	return ""+v;
    	}
    	return DeliveryFee;
    }
    public String getRadius() {
    	if(LadderList!=null){
    		// The maximum starts at 0, so an empty list returns "0.0".
    		double v = 0;
        	for(Ladder ld : LadderList){
        		double k = Double.parseDouble(ld.Radius);
        		if(v<k) v=k;
        	}
        	return ""+v;
    	}
    	return Radius;
    }
}
