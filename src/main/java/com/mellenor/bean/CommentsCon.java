/*
 * Bean for one entry in a shop's review list: the reviewer, the score, the delivery time, the
 * review and the reply. Unlike Comment, the times here are strings, so they are shown or parsed as
 * received.
 */
package com.mellenor.bean;

/**
 * 商家评论列表中的一条评论
 */
public class CommentsCon extends SuperBean {

	private String cId;
	private String uPic;
	private String uName;
	private int uLevel;
	private float score;
	/**
	 * Kept as text; nothing here turns it into a number.
	 */
	private String deliveryTime;
	/**
	 * cTime and retime are Strings here, while Comment keeps int seconds, so time formatting
	 * written for one type does not fit the other unchanged.
	 */
	private String cTime;
	private String comments;
	private String reComments;
	private String retime;

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getuPic() {
		return uPic;
	}

	public void setuPic(String uPic) {
		this.uPic = uPic;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public int getuLevel() {
		return uLevel;
	}

	public void setuLevel(int uLevel) {
		this.uLevel = uLevel;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getReComments() {
		return reComments;
	}

	public void setReComments(String reComments) {
		this.reComments = reComments;
	}

	public String getRetime() {
		return retime;
	}

	public void setRetime(String retime) {
		this.retime = retime;
	}
}
