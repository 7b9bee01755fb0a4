/*
 * Names the shop, page and filter code for one page of comments. page and filter start at 0, so a
 * caller that sets neither asks for page 0 with filter 0.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.SuperBean;

/**
 * 查询商家评论的请求
 */
public class CommentsReq extends SuperBean {

	private String sId = "";
	private int page;
	private int filter;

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

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}
}
