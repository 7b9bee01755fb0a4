/*
 * A Serializable holder for a shop's list item and its detail, so the two can be passed together
 * wherever a Serializable value is accepted.
 */
package com.mellenor.utils.eventbus;

import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;

import java.io.Serializable;

/**
 * 下单需要的商家数据(商家条目和商家详情)，由商家菜单随 Info 传给确认订单界面
 */
public class SendOrderData implements Serializable {

	/**
	 * A fixed value, so serialized copies still read back after compatible field changes. ShopItem
	 * and ShopDetail must be Serializable too, or writing this object fails.
	 */
	private static final long serialVersionUID = 1L;

	private ShopItem shopItem;
	private ShopDetail shopDetail;

	public ShopItem getShopItem() {
		return shopItem;
	}

	public void setShopItem(ShopItem shopItem) {
		this.shopItem = shopItem;
	}

	public ShopDetail getShopDetail() {
		return shopDetail;
	}

	public void setShopDetail(ShopDetail shopDetail) {
		this.shopDetail = shopDetail;
	}
}
