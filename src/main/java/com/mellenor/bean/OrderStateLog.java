/*
 * Bean for one entry of an order's state history: a name, details and a time.
 */
package com.mellenor.bean;

/**
 * 订单状态记录, logTime 为秒级时间戳
 */
public class OrderStateLog extends SuperBean {

	private String logName;
	private String logDetails;
	/**
	 * Seconds. Multiply by 1000L before building a millisecond date so the int cannot overflow.
	 */
	private int logTime;

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogDetails() {
		return logDetails;
	}

	public void setLogDetails(String logDetails) {
		this.logDetails = logDetails;
	}

	public int getLogTime() {
		return logTime;
	}

	public void setLogTime(int logTime) {
		this.logTime = logTime;
	}
}
