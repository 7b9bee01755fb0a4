/*
 * An event carrying one image URL, set at construction and only read afterwards.
 */
package com.mellenor.utils.eventbus;

/**
 * 查看商品大图，url 为商品详情图片地址
 */
public class EventGoodsDetails {

	private String url;

	public EventGoodsDetails(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
