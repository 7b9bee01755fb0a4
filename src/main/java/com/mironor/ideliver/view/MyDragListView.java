/*
 * Lets a list row be moved by dragging it. A press on a row's visible drag handle is intercepted
 * and the row's position is remembered. The row under the release point is then reported to the
 * DropListener. onInterceptTouchEvent must see the ACTION_DOWN first, because it is the only place
 * a drag start is recorded. onTouchEvent then consumes every event of that gesture until UP or
 * CANCEL clears the start.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mironor.ideliver.R;

import java.util.List;

/**
 * 可拖动排序的列表：按住行内的拖动把手(id 为 drag，可见时)拖到另一行后松开，
 * 由 DropListener.drop(原位置, 新位置) 调整数据
 */
public class MyDragListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	/** 列表的适配器 */
	public static abstract class DrapAdapter<T> extends ArrayAdapter<T> {
		public DrapAdapter(Context context, int resource, List<T> objects) {
			super(context, resource, objects);
		}
	}

	private DropListener mDropListener;
	/**
	 * Row where the current drag began; INVALID_POSITION means no drag is under way and touches go
	 * to ListView as usual.
	 */
	private int mDragFrom = INVALID_POSITION;

	public MyDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, while child views are indexed from
				// the first visible row, so position 10 with row 8 at the top is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag);
				if (handle != null && handle.getVisibility() == View.VISIBLE
						&& x >= handle.getLeft() && x <= handle.getRight()) {
					mDragFrom = position;
					// Returning true sends the rest of this gesture to onTouchEvent instead of the
					// rows.
					return true;
				}
			}
			// A press anywhere else clears any stale start, so the list scrolls and clicks
			// normally.
			mDragFrom = INVALID_POSITION;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = mDragFrom;
			mDragFrom = INVALID_POSITION;
			// Releasing outside any row or on the starting row moves nothing.
			if (to != INVALID_POSITION && to != from) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragFrom = INVALID_POSITION;
			break;
		}
		return true;
	}
}
