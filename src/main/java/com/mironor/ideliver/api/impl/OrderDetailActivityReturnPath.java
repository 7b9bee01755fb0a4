/*
 * Implements ReturnPath by holding one Class reference in a field: setReturnPath stores it,
 * getReturnPath returns it, and cleanPath resets it to null, which is also what getReturnPath
 * returns before any set.
 */
package com.mironor.ideliver.api.impl;

import com.mironor.ideliver.api.ReturnPath;

/**
 * 用来辅助设置 打开订单详情页面返回到哪个页面
 */
public class OrderDetailActivityReturnPath implements ReturnPath {

	private Class<?> path;

	@Override
	public void setReturnPath(Class<?> cls) {
		this.path = cls;
	}

	@Override
	public Class<?> getReturnPath() {
		return path;
	}

	// 不需要设置了之后 设置为null
	@Override
	public void cleanPath() {
		this.path = null;

	}

}
