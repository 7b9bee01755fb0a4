/*
 * Order rating record with three score strings and a user description, plus a ScoreOrderItemHolder
 * reference reachable directly or through its getter and setter.
 */
package com.mironor.ideliver.bean;

import com.mironor.ideliver.util.ScoreOrderItemHolder;

/**
 * 订单评分的数据实体
 *
 */
public class ScoreOrder {
    public String OrderCode;//订单号
    public String OrderTime;//订单时间
    public String Score1;//总评分
    public String Score2;//商品评分
    public String Score3;//卖家评分
    public String Description;//用户评论
    
    public ScoreOrderItemHolder holder;
    
	public ScoreOrderItemHolder getHolder() {
		return holder;
	}
	public void setHolder(ScoreOrderItemHolder holder) {
		this.holder = holder;
	}
}
