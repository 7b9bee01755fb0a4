package com.mellenor.bean;

public class SendOption extends SuperBean {

	private String optId = "";

	/**
	 * @return the optId
	 */
	public String getOptId() {
		return optId;
	}

	/**
	 * @param optId
	 *            the optId to set
	 */
	public void setOptId(String optId) {
		this.optId = optId;
	}
}
