/*
 * Scroll listener that calls IdleListener.onIdle whenever the list's scroll state becomes idle.
 * Scroll position updates are ignored.
 */
package com.mellenor.ui.component.fastscroll;

import android.widget.AbsListView;

/**
 * 监听列表滚动状态, 滚动停止时通知 IdleListener
 */
public class IdleListDetector implements AbsListView.OnScrollListener {

	private IdleListener mIdleListener;

	public IdleListDetector(IdleListener idleListener) {
		this.mIdleListener = idleListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With no IdleListener set, idle events are dropped.
		if (scrollState == SCROLL_STATE_IDLE && mIdleListener != null) {
			mIdleListener.onIdle();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
