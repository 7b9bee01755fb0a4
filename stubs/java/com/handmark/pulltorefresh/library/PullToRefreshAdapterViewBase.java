// Stand-in for Android-PullToRefresh: a pull-to-refresh list that also reports when its last item comes into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Listens to its list's scrolling (or is told of it through onScroll/onScrollStateChanged by
 * whoever takes over the list's scroll listener). When a scroll stops with the last item in view,
 * the OnPreRefreshingAnimListener is told first (it may set the footer text), then a footer line
 * with that text shows and the OnLastItemVisibleListener is told; onRefreshComplete() hides the
 * footer again.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	public interface OnPreRefreshingAnimListener {
		void onPreRefreshingAnim();
	}

	private final TextView footer;
	private OnPreRefreshingAnimListener onPreRefreshingAnimListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	protected PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText("加载中…");
		footer.setVisibility(GONE);
		super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnPreRefreshingAnimListener(OnPreRefreshingAnimListener listener) {
		onPreRefreshingAnimListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/** The text of the footer line shown while more items load. */
	public void setFooterLoadingViewHeaderText(String text) {
		footer.setText(text);
	}

	@Override
	protected void hideRefreshViews() {
		super.hideRefreshViews();
		footer.setVisibility(GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
			if (onPreRefreshingAnimListener != null) {
				onPreRefreshingAnimListener.onPreRefreshingAnim();
			}
			footer.setVisibility(VISIBLE);
			onLastItemVisibleListener.onLastItemVisible();
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}
}
