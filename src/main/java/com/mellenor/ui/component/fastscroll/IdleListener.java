/*
 * After a list stops scrolling, waits mDelay ms on the list's message queue and then calls load on
 * the IViewHolder tag of each child row the list has at that moment.
 */
package com.mellenor.ui.component.fastscroll;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表停止滚动后, 让可见行的 IViewHolder 加载内容(如图片)
 */
public class IdleListener {

	private AbsListView mList;
	/** 停下后延迟多少毫秒再加载 */
	private int mDelay;

	public IdleListener(AbsListView list, int delay) {
		this.mList = list;
		this.mDelay = delay;
	}

	/** 列表已停止滚动 */
	public void onIdle() {
		// Each call posts a new runnable and earlier posts are not removed, so two quick stops can
		// run the loads twice.
		mList.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mList.getChildCount(); i++) {
					View child = mList.getChildAt(i);
					// Rows whose tag is not an IViewHolder are skipped.
					if (child.getTag() instanceof IViewHolder) {
						((IViewHolder) child.getTag()).load();
					}
				}
			}
		}, mDelay);
	}
}
