/*
 * Carries the shop id and the cart items for an activities query.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.SuperBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询商家活动(赠品)的请求: 商家与购物车中的商品
 */
public class ActivitiesReq extends SuperBean {

	private String sId = "";
	/**
	 * goodsList starts as an empty list rather than null, so items can be added through
	 * getGoodsList without calling the setter. setGoodsList replaces the list reference itself.
	 */
	private List<OrderGoodsItem> goodsList = new ArrayList<OrderGoodsItem>();

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public List<OrderGoodsItem> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<OrderGoodsItem> goodsList) {
		this.goodsList = goodsList;
	}
}
