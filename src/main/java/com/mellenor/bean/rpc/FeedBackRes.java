/*
 * Holds the id returned for a feedback entry; it starts as an empty string, not null.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 意见反馈的结果: 反馈编号, 用于随后上传图片
 */
public class FeedBackRes extends SuperBean {

	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
