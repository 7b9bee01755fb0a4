package com.mellenor.bean;

/**
 * 商家列表的排序方式: code 作为 ShopListReq 的 sortType 发送, name 用于显示。
 */
public class SortType extends SuperBean {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
