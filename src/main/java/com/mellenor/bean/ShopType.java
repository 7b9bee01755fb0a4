/*
 * Holds one shop category with its id, display name and num kept as text. All three fields start
 * null, unlike the empty-string defaults used by the request beans.
 */
package com.mellenor.bean;

/**
 * 商家分类
 */
public class ShopType extends SuperBean {

	private String sTypeId;
	private String sTypeName;
	private String num;

	public String getsTypeId() {
		return sTypeId;
	}

	public void setsTypeId(String sTypeId) {
		this.sTypeId = sTypeId;
	}

	public String getsTypeName() {
		return sTypeName;
	}

	public void setsTypeName(String sTypeName) {
		this.sTypeName = sTypeName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
