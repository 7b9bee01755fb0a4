/*
 * Sets a list view's height to the summed heights of its rows plus dividers, capped at a given
 * maximum, so a short list shows every row at once.
 */
package com.mellenor.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面工具
 */
public class UIUtils {

	/**
	 * 按子项总高度设置 ListView 的高度，不超过 maxHeight
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int maxHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Passing 0 for both sides means UNSPECIFIED, so each row reports its natural height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// n rows have n-1 dividers between them, and max keeps an empty adapter at zero. For
		// example, 3 rows of 40 px with 1 px dividers give 122.
		totalHeight += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list must already have layout params, which it gets once it is added to a parent.
		params.height = Math.min(totalHeight, maxHeight);
		listView.setLayoutParams(params);
	}
}
