/*
 * Request bean carrying a goods id, which defaults to an empty string rather than null, and an
 * integer sum that defaults to zero.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

public class GoodsReq extends SuperBean {

	private int sum;
	private String gId = "";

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
