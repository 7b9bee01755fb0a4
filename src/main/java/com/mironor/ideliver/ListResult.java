package com.mironor.ideliver;

import java.util.List;
import java.util.Map;

/**
 * 分页列表结果: 当前页的数据 result, 下一页页码 page (小于 1 表示没有更多),
 * 以及随列表返回的其它值 params (如评论总数 "CommentsNum")
 */
public class ListResult<T> {
	public int page;
	public List<T> result;
	public Map<String, String> params;

	public ListResult() {
	}

	public ListResult(int page, List<T> result) {
		this.page = page;
		this.result = result;
	}
}
