/*
 * Builds one shop-list query. Strings start as empty strings, page starts at 0 and codeList starts
 * null.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家列表的请求: 分页, 关键词, 商家分类(scope), 排序方式, 活动类型列表(codeList)
 */
public class ShopListReq extends SuperBean {

	private String uId = "";
	private String lat = "";
	private String lng = "";
	/**
	 * Because page starts at 0, a request asks for page 0 unless the caller sets another value.
	 */
	private int page;
	private String key = "";
	private String scope = "";
	private String sortType = "";
	/**
	 * codeList starts null rather than as an empty array, so a request with no codes carries null.
	 * setCodeList keeps the caller's array without copying it.
	 */
	private String[] codeList;

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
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

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String[] getCodeList() {
		return codeList;
	}

	public void setCodeList(String[] codeList) {
		this.codeList = codeList;
	}
}
