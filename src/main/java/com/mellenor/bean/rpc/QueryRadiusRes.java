/*
 * Holds the delivery-range steps as a list of Ladder items. The list is null until set, so callers
 * must check it before reading.
 */
package com.mellenor.bean.rpc;

import com.mellenor.bean.Ladder;
import com.mellenor.bean.SuperBean;

import java.util.List;

/**
 * 商家配送范围的梯度
 */
public class QueryRadiusRes extends SuperBean {

	private List<Ladder> ladder;

	public List<Ladder> getLadder() {
		return ladder;
	}

	public void setLadder(List<Ladder> ladder) {
		this.ladder = ladder;
	}
}
