/*
 * Pairs a display name with the code sent for it; both fields are public and can be changed.
 */
package com.mironor.ideliver.bean;

/**
 * 商铺排序方式: 显示名称和提交给服务器的排序码
 */
public class SortType {
	public String name;
	public String typeCode;

	public SortType(String name, String typeCode) {
		this.name = name;
		this.typeCode = typeCode;
	}
}
