/*
 * Names a shop and asks for one page of its goods, optionally narrowed by a search key and a goods
 * type.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家商品列表的请求: 分页, 关键词, 商品分类
 */
public class GoodsListReq extends SuperBean {

	private String sId = "";
	private int page;
	/**
	 * key and sType start as empty strings, so an unset filter reads as "" rather than null. page
	 * starts at 0.
	 */
	private String key = "";
	private String sType = "";

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getsType() {
		return sType;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}
}
