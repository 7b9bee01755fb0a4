/*
 * Builds a horizontal row of five clickable star images and keeps a float score from 0 to 5. A tap
 * goes through onClick into setScore, which clamps and maybe rounds the value, redraws every star
 * through refreshStars and then notifies the callback.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 评分星条：一行五颗星，点第几颗星就是几分(星数)，每次分数改变都回调 IRatingBarCallbacks。
 * 允许半星时，再点一次当前最后一颗满星，这颗星变为半星。
 */
public class CustomRatingBar extends LinearLayout implements View.OnClickListener {

	/** 星星总数 **/
	private static final int MAX_STARS = 5;

	/** 分数改变的回调 **/
	public interface IRatingBarCallbacks {
		void scoreChanged(float score);
	}

	private ImageView[] stars = new ImageView[MAX_STARS];
	private float score;
	/**
	 * Read only in setScore and onClick; changing it leaves the current score and stars as they
	 * are.
	 */
	private boolean halfStars = true;
	private IRatingBarCallbacks onScoreChanged;

	public CustomRatingBar(Context context) {
		super(context);
		init(context);
	}

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		for (int i = 0; i < MAX_STARS; i++) {
			ImageView star = new ImageView(context);
			// The tag is the zero-based index that onClick turns back into a score.
			star.setTag(i);
			star.setClickable(true);
			star.setOnClickListener(this);
			stars[i] = star;
			addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		refreshStars();
	}

	public void setHalfStars(boolean halfStars) {
		this.halfStars = halfStars;
	}

	public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
		this.onScoreChanged = onScoreChanged;
	}

	/** 设置分数(0 到 5 颗星)，并回调 */
	public void setScore(float score) {
		if (score < 0) {
			score = 0;
		} else if (score > MAX_STARS) {
			score = MAX_STARS;
		}
		if (!halfStars) {
			// Math.round on a float, e.g. 2.5 becomes 3 and 2.4 becomes 2.
			score = Math.round(score);
		}
		this.score = score;
		refreshStars();
		// The callback fires on every call, even when the score is unchanged.
		if (onScoreChanged != null) {
			onScoreChanged.scoreChanged(this.score);
		}
	}

	public float getScore() {
		return score;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		float newScore = index + 1;
		// Tapping the last full star again halves it: with score 3, tapping index 2 gives 2.5, and
		// tapping it once more gives 3 again.
		if (halfStars && score == newScore) {
			newScore = index + 0.5f;
		}
		setScore(newScore);
	}

	private void refreshStars() {
		for (int i = 0; i < MAX_STARS; i++) {
			if (score >= i + 1) {
				stars[i].setImageResource(android.R.drawable.btn_star_big_on);
			} else if (score > i) {
				stars[i].setImageDrawable(halfStar());
			} else {
				stars[i].setImageResource(android.R.drawable.btn_star_big_off);
			}
		}
	}

	/** 左半边亮的星 */
	private Drawable halfStar() {
		ClipDrawable left = new ClipDrawable(getResources().getDrawable(android.R.drawable.btn_star_big_on),
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// Clip levels run from 0 to 10000, so 5000 shows the left half of the lit star, layered
		// over a whole unlit star.
		left.setLevel(5000);
		return new LayerDrawable(new Drawable[]{getResources().getDrawable(android.R.drawable.btn_star_big_off), left});
	}
}
