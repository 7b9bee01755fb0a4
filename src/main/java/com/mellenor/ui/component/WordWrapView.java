/*
 * Lays out visible children left to right in rows and starts a new row when the next child would
 * pass the content width, with a fixed SPACING gap between children and between rows. onMeasure
 * and onLayout use the same wrap rule, so the rows that are measured are the rows that are placed.
 * onLayout relies on the child sizes recorded by the last onMeasure.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器：子控件从左到右排列，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {

	/** 标签之间的间距(px) */
	private static final int SPACING = 10;

	public WordWrapView(Context context) {
		super(context);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit the row never wraps, so every child goes on one line.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		// Width available to children. With 300 px here, children of 100, 150 and 80 px give x =
		// 110, then 270, and 270 + 80 > 300 moves the third child to a new row.
		int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children may be as tall as they like but no wider than one row.
			child.measure(MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// x > 0 keeps a child that is wider than the row alone on its own row instead of
			// leaving an empty row before it.
			if (x > 0 && x + cw > lineWidth) {
				// 换行
				height += lineHeight + SPACING;
				x = 0;
				lineHeight = 0;
			}
			x += cw + SPACING;
			// x already includes the trailing gap, so subtract it to get the real right edge of
			// the row.
			widest = Math.max(widest, x - SPACING);
			lineHeight = Math.max(lineHeight, ch);
		}
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// An exact width is kept as given; otherwise the view wraps to its widest row plus
		// padding.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth
				: widest + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Must match the lineWidth used in onMeasure, or rows would break at different children
		// than were measured.
		int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > lineWidth) {
				y += lineHeight + SPACING;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			child.layout(left, y, left + cw, y + ch);
			x += cw + SPACING;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
