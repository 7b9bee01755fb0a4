/*
 * Holds the goods list from a status reply. The field has no initializer, so it is null when
 * unset, and callers must check it before iterating.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.Goods;
import com.mellenor.bean.SuperBean;

import java.util.List;

/**
 * 订单状态查询的结果: 商家返单时需要调整的商品
 */
public class QueryOrderNoRes extends SuperBean {

	private List<Goods> goodsList;

	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
}
