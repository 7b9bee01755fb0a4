/*
 * Moves a "quick return" view such as a header bar in step with a ListView's scroll. It hides the
 * view as the list scrolls down and slides it back in with an animation when the list scrolls up.
 * The layout listener records the view's height and precomputes a per-item Y offset table. The
 * scroll listener turns the first visible item's offset into a scroll position, derives the
 * placeholder's on-screen Y (rawY), and runs a four-state machine that decides the view's
 * translation. Both listeners must be attached to the list, and layout must have run before
 * scrolling past the early-return zone, since getScrollY reads the offset table.
 */
package com.selrizo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mironor.ideliver.util.QuickReturnScrollHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 视差滚动动画显示，view隐藏和忽略动画时注意
 * 
 */

@SuppressLint("NewApi")
public class QuickReturn<T> {

	/**
	 * ONSCREEN tracks the scroll directly, OFFSCREEN is scrolled away, RETURNING is scrolling back
	 * up while hidden, and EXPANDED has been animated fully back in.
	 */
	private enum QuickReturnState {
		ONSCREEN, OFFSCREEN, RETURNING, EXPANDED
	}

	private static final String TAG = "QuickReturn";
	private static final int ANIMATION_DURATION_MILLIS = 250;

	private final View quickReturnView;
	private final View headerPlaceholder;
	private final ListView listView;
	private int quickReturnHeight;
	private int calculatedHeight;
	private int itemCount;
	private int fixedHeight;
	private List<Integer> itemOffsetY;
	private boolean isScrollComputed;

	public QuickReturn(final ListView listView, final View quickReturnView, final View headerPlaceholder) {
		this.quickReturnView = quickReturnView;
		this.headerPlaceholder = headerPlaceholder;
		this.listView = listView;
	}

	// 布局界面大小改变事件处理
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Height is re-read on every layout pass, so the hide threshold follows size changes
			// of the view.
			quickReturnHeight = quickReturnView.getHeight();
			computeScrollY();
		}
	};

	public ViewTreeObserver.OnGlobalLayoutListener makeOnGlobalLayoutListener() {
		return onGlobalLayoutListener;
	}
	// 滚动事件处理
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		// rawY is the placeholder top minus scroll; minRawY is the lowest rawY seen, used to
		// detect a change of scroll direction.
		private int rawY;
		private int minRawY;
		private boolean isAnimationRunning;
		private QuickReturnState quickReturnState = QuickReturnState.ONSCREEN;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			if (mScrollHolder != null) {
				// The holder sees every scroll event, including those the early return below
				// ignores.
				mScrollHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// While shown and near the top (first visible item below 4), the view is left where it
			// is.
			if ((quickReturnState.equals(QuickReturnState.EXPANDED) || quickReturnState
					.equals(QuickReturnState.ONSCREEN))
					&& firstVisibleItem < 4) {
				return;
			}

			int translationY = 0;

			// Clamping keeps an overscroll at the list end from pushing rawY below its real
			// minimum.
			final int maxScrollY = calculatedHeight - listView.getHeight();
			final int scrollY = Math.min(maxScrollY, getScrollY());
			rawY = headerPlaceholder.getTop() - scrollY;

			switch (quickReturnState) {
			case ONSCREEN:
				// For example, with a height of 100, rawY dropping to -150 goes OFFSCREEN with
				// minRawY -150; a later rawY of -140 is an upward scroll and switches to
				// RETURNING.
				if (rawY < -quickReturnHeight) {
					quickReturnState = QuickReturnState.OFFSCREEN;
					minRawY = rawY;
				}
				translationY = rawY;
				break;

			case OFFSCREEN:
				if (rawY <= minRawY) {
					minRawY = rawY;
				} else {
					quickReturnState = QuickReturnState.RETURNING;
				}
				translationY = rawY;
				break;

			// translationY is still 0 here. A positive rawY means the placeholder is back in view,
			// so the state returns to ONSCREEN; otherwise a displaced view slides in once.
			case RETURNING:
				if (translationY > 0) {
					translationY = 0;
					minRawY = rawY - quickReturnHeight;
				} else if (rawY > 0) {
					quickReturnState = QuickReturnState.ONSCREEN;
					translationY = rawY;
				} else if (translationY < -quickReturnHeight) {
					quickReturnState = QuickReturnState.OFFSCREEN;
					minRawY = rawY;
				} else {
					if (quickReturnView.getTranslationY() != 0 && !isAnimationRunning) {
						animateToExpanding();
					}

				}

				break;

			case EXPANDED:
				// A scroll more than 2 px down from the last tracked minimum hides the view again
				// with an animation. Otherwise minRawY follows rawY, so only a fresh downward
				// scroll triggers hiding.
				if (rawY < minRawY - 2 && !isAnimationRunning) {
					animateToOffScreen();
					break;
				}

				if (translationY > 0) {
					translationY = 0;
					minRawY = rawY - quickReturnHeight;
				} else if (rawY > 0) {
					quickReturnState = QuickReturnState.ONSCREEN;
					translationY = rawY;
				} else if (translationY < -quickReturnHeight) {
					quickReturnState = QuickReturnState.ONSCREEN;
					minRawY = rawY;
				} else {
					minRawY = rawY;
				}
				break;
			}

			translateViewTo(translationY);
		}

		private void animateToOffScreen() {
			final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -quickReturnHeight);
			startAnimationWithListener(anim, setStateOffScreenOnEnd());
		}

		private void animateToExpanding() {
			final TranslateAnimation anim = new TranslateAnimation(0, 0, -quickReturnHeight, 0);
			startAnimationWithListener(anim, setStateExpandedOnEnd());
		}

		// The flag blocks overlapping animations until the end listener clears it, and fill-after
		// keeps the view at the animation's final offset.
		private void startAnimationWithListener(final Animation anim,
				final Animation.AnimationListener animationListener) {
			isAnimationRunning = true;
			anim.setFillAfter(true);
			anim.setDuration(ANIMATION_DURATION_MILLIS);
			anim.setAnimationListener(animationListener);
			quickReturnView.startAnimation(anim);
		}

		private Animation.AnimationListener setStateOffScreenOnEnd() {
			return new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					isAnimationRunning = false;
					quickReturnState = QuickReturnState.OFFSCREEN;
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
			};
		}

		private Animation.AnimationListener setStateExpandedOnEnd() {
			return new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(final Animation animation) {
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					isAnimationRunning = false;
					// Resetting the baseline to the current rawY makes EXPANDED measure later
					// downward scrolling from where the slide-in finished.
					minRawY = rawY;
					quickReturnState = QuickReturnState.EXPANDED;
				}

				@Override
				public void onAnimationRepeat(final Animation animation) {
				}
			};
		}

		private void translateViewTo(final int translationY) {
			// At API level HONEYCOMB and below, a zero-length fill-after animation positions the
			// view. On newer levels setTranslationY is used, with positive values clamped to 0 so
			// the view never drops below its resting place.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				final TranslateAnimation anim = new TranslateAnimation(0, 0, translationY, translationY);
				anim.setFillAfter(true);
				anim.setDuration(0);
				quickReturnView.startAnimation(anim);
			} else {
				int trans;
				if (translationY > 0) {
					trans = 0;
				} else {
					trans = translationY;
				}

				quickReturnView.setTranslationY(trans);
			}
		}
	};

	/**
	 * The holder is stored for forwarding; the same listener instance is returned on every call.
	 */
	public AbsListView.OnScrollListener makeOnScrollListener(QuickReturnScrollHolder<T> h) {
		mScrollHolder = h;
		return onScrollListener;
	}

	private void computeScrollY() {
		calculatedHeight = 0;
		itemCount = listView.getAdapter().getCount();
		if (itemOffsetY == null)
			itemOffsetY = new ArrayList<Integer>();

		// Measures items 0 and 1, but offsets use only item 1's height for every row. For example,
		// 10 rows of 80 px give offsets 0, 80, …, 720 and a total of 800.
		if (itemCount > 1) {
			Log.i("QuickReturn", "computeScrollY");
			itemOffsetY.clear();
			View view = listView.getAdapter().getView(0, null, listView);
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));

			view = listView.getAdapter().getView(1, null, listView);
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));

			for (int i = 0; i < itemCount; i++) {
				itemOffsetY.add(calculatedHeight);
				calculatedHeight += view.getMeasuredHeight();
				fixedHeight = view.getMeasuredHeight();
			}
		}

		// This is marked computed even when the count is 0 or 1, in which case the offset table is
		// left empty.
		isScrollComputed = true;
	}

	private int getScrollY() {

		int scrollY = 0;

		if (isScrollComputed) {
			final int pos = listView.getFirstVisiblePosition();
			final View view = listView.getChildAt(0);
			final int nItemY = view.getTop();
			// Scroll equals the first visible item's offset minus its top. For example, position 3
			// at offset 240 with top -30 gives 270.
			scrollY = itemOffsetY.get(pos) - nItemY;
		}

		return scrollY;
	}

	private QuickReturnScrollHolder<T> mScrollHolder;
}
