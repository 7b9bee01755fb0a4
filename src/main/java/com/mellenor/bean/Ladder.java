/*
 * Bean for one delivery-fee tier holding an id, radius, spending and send fee amounts, a shape
 * type and a point list.
 */
package com.mellenor.bean;

/**
 * 包装的关于配送费的梯度信息
 */
public class Ladder extends SuperBean {

	private String lId = "";
	private float radius;
	private float spending;
	private float sendFee;
	private int shapeType;
	/**
	 * lId and pointList start initialised, so their getters return non-null unless a setter is
	 * given null; the floats and shapeType start at zero.
	 */
	private PointList pointList = new PointList();

	public String getlId() {
		return lId;
	}

	public void setlId(String lId) {
		this.lId = lId;
	}
	
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getSpending() {
		return spending;
	}

	public void setSpending(float spending) {
		this.spending = spending;
	}

	public float getSendFee() {
		return sendFee;
	}

	public void setSendFee(float sendFee) {
		this.sendFee = sendFee;
	}

	public int getShapeType() {
		return shapeType;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	public PointList getPointList() {
		return pointList;
	}

	public void setPointList(PointList pointList) {
		this.pointList = pointList;
	}

}
