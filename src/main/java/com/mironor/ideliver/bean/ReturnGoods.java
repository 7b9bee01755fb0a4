/*
 * Page of goods for a type id, holding a Goods array and a signature image URL.
 */
package com.mironor.ideliver.bean;

public class ReturnGoods {
  
	public String Page;
	public String TypeId;
	public Goods GoodsList[];
	
	/**
	 * 签名图片
	 */
	public String SignUrl; 
	
}
