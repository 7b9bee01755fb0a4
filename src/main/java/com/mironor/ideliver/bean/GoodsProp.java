/*
 * One selectable goods property with name, type, item and price; PropPrice defaults to "0" and
 * Status to "1".
 */
package com.mironor.ideliver.bean;

public class GoodsProp {
	public String PropId;
	public String PropName;
	public String PropType;
	public String ItemName;
	public String PropPrice = "0";
	public String SortId;
	public String Status = "1";

	public GoodsProp() {

	}

	/**
	 * Sets four fields; PropId and SortId stay null and Status keeps "1".
	 */
	public GoodsProp(String PropName, String PropType, String ItemName, String PropPrice) {
		this.PropName = PropName;
		this.PropType = PropType;
		this.ItemName = ItemName;
		this.PropPrice = PropPrice;
	}
}
