/*
 * Holds the order number and creation time from an order submission, plus the goods that need
 * adjusting when some are sold out.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.Goods;
import com.mellenor.bean.SuperBean;

import java.util.List;

/**
 * 下单结果: 订单号与创建时间; 商品售完时(code -2) goodsList 为需要调整的商品
 */
public class SendOrderRes extends SuperBean {

	private String orderNo = "";
	private long createTime;
	/**
	 * goodsList has no initializer and stays null unless set, so check it before iterating.
	 */
	private List<Goods> goodsList;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
