/*
 * A list scroll listener that calls DefScrollCallBack once each time the last item becomes
 * visible, provided there is data and the device is on 3G or Wi-Fi. It keeps the caller's list by
 * reference, so its size check sees items added later.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;

import java.util.List;

public class DefScrollHolder<T> implements AbsListView.OnScrollListener {
	private List<T> mData;

	private Context mContext;

	private DefScrollCallBack mCallBack;

	private static final String TAG = "DefScrollHolder";

	public DefScrollHolder(List<T> data, Context context, DefScrollCallBack callBack) {
		this.mData = data;
		this.mContext = context;
		this.mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Last visible position that already fired the callback, -1 meaning none yet. Example: with 20
	 * items, reaching position 19 fires once and stores 19, and later events at 19 only log. After
	 * the list grows to 40, reaching 39 fires again.
	 */
	private int scrollFlag = -1;// 标记上次滑动位置

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mData != null && mData.size() != 0
				&& (NetWorkCenter.is3G(mContext) || NetWorkCenter.isWifi(mContext))) {
			boolean loadMore = view.getLastVisiblePosition() >= totalItemCount - 1;
			if (loadMore) {
				if (scrollFlag == view.getLastVisiblePosition()) {
					Log.i(TAG, "scrollFlag=" + scrollFlag + ",view.getLastVisiblePosition()="
							+ view.getLastVisiblePosition());
				} else {
					scrollFlag = view.getLastVisiblePosition();
					if (mCallBack != null) {
						mCallBack.callBack();
					}

				}
			}

		}

	}

	public static interface DefScrollCallBack {
		public void callBack();
	}
}
