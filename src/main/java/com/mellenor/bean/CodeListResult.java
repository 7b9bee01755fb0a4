/*
 * Generic wrapper for a paged list response. The fields are public and also have accessors, and
 * both forms reach the same value.
 */
package com.mellenor.bean;

import java.util.List;

/**
 * 接口返回: code(1 成功), msg, 对象列表 list, 以及下一页页码 page (0 表示没有更多)。
 */
public class CodeListResult<T> {

	public int code;
	public String msg;
	/**
	 * Not initialised here, so it stays null until something sets it.
	 */
	public List<T> list;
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

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
