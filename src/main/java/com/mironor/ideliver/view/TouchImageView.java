/*
 * Shows an image that can be panned with one finger and pinch-zoomed. Both gestures post their
 * changes to one Matrix, which is reapplied to the view after each change. mScale tracks the total
 * zoom so the matrix never leaves the MIN_SCALE to MAX_SCALE range. Every touch goes to the scale
 * detector before panning is considered.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可用手指拖动和两指缩放(1 至 4 倍)的图片
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final PointF mLast = new PointF();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * factor));
				// The factor is recomputed from the clamped target, so the matrix gets only the
				// allowed change: at 3.5x, a pinch of 1.5 gives a target of 4 and a factor of
				// about 1.14.
				factor = target / mScale;
				mScale = target;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
				setImageMatrix(mMatrix);
			}
			// The last point is updated even while pinching, so the first pan move afterwards does
			// not jump by the distance covered during the pinch.
			mLast.set(event.getX(), event.getY());
			break;
		}
		return true;
	}
}
