/*
 * Bean for one order review and the shop's reply to it; score and both times are stored exactly as
 * set.
 */
package com.mellenor.bean;

/**
 * 订单评价。cTime 与 reTime 为秒级时间戳。
 */
public class Comment extends SuperBean {

	private String comment;
	private float score;
	/**
	 * Seconds, not milliseconds. Multiply by 1000L before building a Date: 1500000000 * 1000 done
	 * in int arithmetic overflows.
	 */
	private int cTime;
	private String reCommnet;
	/**
	 * Same seconds unit as cTime.
	 */
	private int reTime;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getcTime() {
		return cTime;
	}

	public void setcTime(int cTime) {
		this.cTime = cTime;
	}

	public String getReCommnet() {
		return reCommnet;
	}

	public void setReCommnet(String reCommnet) {
		this.reCommnet = reCommnet;
	}

	public int getReTime() {
		return reTime;
	}

	public void setReTime(int reTime) {
		this.reTime = reTime;
	}
}
