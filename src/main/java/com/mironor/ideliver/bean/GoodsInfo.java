/*
 * Serializable goods line inside an order detail, keeping code, price and quantities as strings;
 * the extended property id and name start empty, and ExtendedPropQtum starts at "0".
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class GoodsInfo implements Serializable{


	private static final long serialVersionUID = -3205398772769288234L;
	public String GoodsCode;
	public String GoodsName;
	public String Unit;
	public String SaleQtum;// 销售单位转换系数
	public String SalePrice;// 订单中价格
	public String SaleQty;// 销售数量
	public String ExtendedPropId = "";
	public String ExtendedPropName = "";
	public String ExtendedPropQtum="0";
	public String HasExtProp;
	public String OffSalePropId;
	public String Status;
	
}
