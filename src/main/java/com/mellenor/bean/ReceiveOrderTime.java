/*
 * Bean for one selectable duration and its selected flag. The flag is per object, and nothing here
 * clears the flags of the others.
 */
package com.mellenor.bean;

/**
 * 确认收货时可选的用时(分钟), flag 表示被选中
 */
public class ReceiveOrderTime extends SuperBean {

	private int time;
	private boolean flag;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
