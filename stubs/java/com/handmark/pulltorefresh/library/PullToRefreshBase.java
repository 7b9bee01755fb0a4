// Stand-in for Android-PullToRefresh: a vertical layout holding a refreshable view; pulling it down from its top starts a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a header line (shown while a pull refresh runs) above the refreshable view. A drag that
 * starts while the view is scrolled to its top and goes down by at least 60dp starts a refresh:
 * the header shows and the OnRefreshListener is called; onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final TextView header;
	private final int touchSlop;
	private final int pullDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean pulling;

	protected PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("正在刷新…");
		header.setVisibility(GONE);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very top, so that a pull down can start. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** True while a refresh started by a pull from the top runs. */
	public boolean isHeaderShown() {
		return header.getVisibility() == VISIBLE;
	}

	/** Ends a refresh. The app also calls it from its loading threads: the views then change on the UI thread. */
	public void onRefreshComplete() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			post(new Runnable() {
				@Override
				public void run() {
					hideRefreshViews();
				}
			});
		} else {
			hideRefreshViews();
		}
	}

	protected void hideRefreshViews() {
		header.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackPull(ev);
		return true;
	}

	private boolean trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && mode == Mode.PULL_FROM_START && !isHeaderShown()
					&& ev.getY() - downY > touchSlop && isReadyForPullStart()) {
				pulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pulling && ev.getY() - downY >= pullDistance) {
				header.setVisibility(VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		}
		return pulling;
	}
}
