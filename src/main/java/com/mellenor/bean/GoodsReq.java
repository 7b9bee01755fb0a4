/*
 * Request bean pairing a goods id, empty until set, with an integer sum.
 */
package com.mellenor.bean;

public class GoodsReq extends SuperBean {
	private String gId = "";
	private int sum;

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

}
