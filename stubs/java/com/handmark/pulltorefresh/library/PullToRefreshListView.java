// Stand-in for Android-PullToRefresh: the pull-to-refresh wrapper of a ListView, for use in layouts.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// The library's list carries its pull header as its first row, so item positions start at 1.
		list.addHeaderView(new View(context), null, false);
		return list;
	}
}
