/*
 * Generic response wrapper like CodeListResult, but data holds a single value of any type rather
 * than a list.
 */
package com.mellenor.bean;

/**
 * 接口返回: code(1 成功), msg, 数据 data, 以及下一页页码 page。
 */
public class Result<T> {

	public int code;
	public String msg;
	/**
	 * Null until set; the field and getData read the same value.
	 */
	public T data;
	public int page;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
