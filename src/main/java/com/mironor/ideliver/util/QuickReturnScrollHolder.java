/*
 * Detects when a list has been scrolled to its last item and calls a callback once for each new
 * bottom position, so the caller can load more data. The stored data list, context and callback
 * are the only inputs besides the scroll events.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.widget.AbsListView;

import java.util.List;

public class QuickReturnScrollHolder<T> {

	private List<T> mData;
	private int scrollFlag = -1;
	private Context mContext;
	private ScrollCallBack mCallBack;

	public QuickReturnScrollHolder(List<T> mData, Context mContext,
			ScrollCallBack mCallBack) {
		this.mData = mData;
		this.mContext = mContext;
		this.mCallBack = mCallBack;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * firstVisibleItem 表示在当前屏幕显示的第一个listitem在整个listview中的位置（下标） visibleItemCount
	 * 表示在现时屏幕可以见到的ITEM总数 totalItemCount
	 * 表示ListView的ITEM总数。注意该总数包含屏幕以上或以下还没能绘制的Item数
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing fires when the data list is null or empty, or when neither NetWorkCenter check
		// passes for the context.
		if (mData != null && mData.size() != 0) {
			if (NetWorkCenter.is3G(mContext) || 
					NetWorkCenter.isWifi(mContext)) {
				// 滚动到底部且该位置尚未回调过时通知加载
				if (view.getLastVisiblePosition() >= totalItemCount - 1
					&& scrollFlag != view.getLastVisiblePosition()) {
					// Remembering the position (initially -1) stops repeated scroll events at the
					// same bottom from calling back again; after more items are appended, the new
					// last position differs and triggers again.
					scrollFlag = view.getLastVisiblePosition();
					if (mCallBack != null)
						mCallBack.callBack(scrollFlag);
				}
			}
		}
	}

	public interface ScrollCallBack {
		public void callBack(int position);
	}
}
