/*
 * Hides or shows a header view as the user drags on a list view. After init, a touch listener on
 * the list compares the finger's screen Y with a reference point and starts the up or down
 * animation loaded from resources. Listeners on the two animations set the header's visibility
 * when each ends and flip the two end flags, so a finished animation is not replayed until the
 * other one has run.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mironor.ideliver.R;

public class HeadAnim {

	private View anchorList = null;
	private View headView = null;
	private Animation head_up_anim = null;
	private Animation head_down_anim = null;
	private boolean up_anim_end = false;
	private boolean down_anim_end = false;
	private PointF last = new PointF();
	private boolean isMove = false;

	private Context mContext = null;

	/**
	 * 
	 * @param head Header
	 * @param anchor List
	 */
	public HeadAnim(Context context, View head, View anchor) {
		this.anchorList = anchor;
		this.headView = head;
		this.mContext = context;
		head_up_anim = AnimationUtils.loadAnimation(mContext, R.anim.head_up_anim);
		head_down_anim = AnimationUtils.loadAnimation(mContext, R.anim.head_down_anim);
	}

	/**
	 * Must be called after construction; until then no touch listener or animation-end handling is
	 * attached.
	 */
	public void init() {
		initAnim();
		anchorTouchEvent();
	}

	private void anchorTouchEvent() {
		anchorList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw coordinates are screen-based, so they do not shift when the list itself
				// scrolls.
				PointF curr = new PointF(event.getRawX(), event.getRawY());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					last.set(curr);
					// MOVE events are acted on only after a DOWN has been seen and before the UP.
					isMove = true;
					break;
				}
				case MotionEvent.ACTION_UP: {
					isMove = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (isMove) {
						float detaY = curr.y - last.y;
						// The reference point moves only once the 10-pixel threshold is passed, so
						// small moves add up: three moves of -4 pixels reach -12 and start the up
						// animation. While an animation is still running its end flag is
						// unchanged, so a further crossing restarts it.
						if (detaY < -10) {
							if (!up_anim_end)// 动画未展示 需要展示
							{
								headView.startAnimation(head_up_anim);
							}
							last.set(curr.x, curr.y);
						} else if (detaY > 10) {
							if (!down_anim_end) {
								headView.setVisibility(View.VISIBLE);
								headView.startAnimation(head_down_anim);
							}
							last.set(curr.x, curr.y);
						}
					}
					break;
				}
				}
				// Returning false leaves the event unconsumed, so the list keeps its own
				// scrolling.
				return false;
			}
		});
	}

	private void initAnim() {
		// Fill-after keeps the header at each animation's end position.
		head_up_anim.setFillAfter(true);
		head_down_anim.setFillAfter(true);
		head_up_anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				headView.setVisibility(View.GONE);
				up_anim_end = true;
				down_anim_end = false;
			}
		});
		head_down_anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				headView.setVisibility(View.VISIBLE);
				up_anim_end = false;
				down_anim_end = true;
			}
		});
	}
}
