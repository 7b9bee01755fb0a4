/*
 * Frame wrapper that finds the first list inside it and makes itself that list's scroll listener.
 * It then passes each scroll callback on to an optional plain listener and an optional
 * IdleListDetector. The list is looked up only when one of the setters runs, so the list must
 * already be in the view tree by then.
 */
package com.mellenor.ui.component.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 包裹一个列表的 FrameLayout: 接管列表的滚动事件, 转给设置的滚动监听与 IdleListDetector
 */
public class FastScrollView extends FrameLayout implements AbsListView.OnScrollListener {

	/**
	 * Cached once found; later setter calls reuse it and don't search again.
	 */
	private AbsListView mList;
	private AbsListView.OnScrollListener mScrollListener;
	private IdleListDetector mIdleListDetector;

	public FastScrollView(Context context) {
		super(context);
	}

	public FastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.mScrollListener = scrollListener;
		attachList();
	}

	/** 滚动效果(如快速返回)的监听，同 setScrollListener */
	public void setEffectScrollListener(AbsListView.OnScrollListener scrollListener) {
		// Shares the single listener slot with setScrollListener, so the later call replaces the
		// earlier one.
		setScrollListener(scrollListener);
	}

	public void setOnIdleListDetector(IdleListDetector idleListDetector) {
		this.mIdleListDetector = idleListDetector;
		attachList();
	}

	/** 找到包裹的列表(可在子 View 内层), 由本类接收它的滚动事件 */
	private void attachList() {
		if (mList == null) {
			mList = findList(this);
		}
		if (mList != null) {
			mList.setOnScrollListener(this);
		}
	}

	/**
	 * Depth-first search in child order that returns the first AbsListView. It does not look
	 * inside a found list, and it returns null when there is none.
	 */
	private static AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/**
	 * The plain listener is called before the detector, and either one may be absent.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (mIdleListDetector != null) {
			mIdleListDetector.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mIdleListDetector != null) {
			mIdleListDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
