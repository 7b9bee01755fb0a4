/*
 * Binds one score order to a list row: it shows a short order label and a reformatted time, and
 * draws a row of star images from the order's Score1. Touching the star row maps the finger's x
 * position to a star index through cached horizontal bounds. The chosen score is written back into
 * all three score fields of the order. Once the row has been touched, init ignores any further
 * binding for this holder.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.ScoreOrder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScoreOrderItemHolder implements OnClickListener, OnTouchListener {
	private ScoreOrder mOrder;
	private Context mContext;
	private LinearLayout starts;
	private TextView orderNo;
	private TextView orderTime;

	public ScoreOrderItemHolder() {
		// Holds the left and right pixel bounds of five stars; initInterval and calInterval both
		// assume exactly five children.
		interval = new int[5][2];
	}

	public void init(ScoreOrder order, View view) {
		if (touched)
			return;
		order.setHolder(this);
		mOrder = order;
		mContext = view.getContext();
		starts = (LinearLayout) view.findViewById(R.id.starts);
		starts.setOnTouchListener(this);
		orderNo = (TextView) view.findViewById(R.id.order_num);
		orderTime = (TextView) view.findViewById(R.id.order_time);
		String strOrderNo = order.OrderCode;
		// Only the last three characters of the order code are shown after the label; for example,
		// a code ending in 123 gives 订单123.
		String orderCode = "订单"+strOrderNo.substring(strOrderNo.length() - 3);
		orderNo.setText(orderCode);
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			// If OrderTime does not parse as yyyy/MM/dd HH:mm:ss, the exception is swallowed and
			// the time view keeps its previous text.
			Date parse = format1.parse(order.OrderTime);
			String strDate = format2.format(parse);
			orderTime.setText(strDate);
		} catch (Exception e) {
		}
		initScore();
	}

	private int[][] interval;

	private void initInterval() {
		if (UIUtils.getInterval() == null) {
			for (int i = 0; i < starts.getChildCount(); i++) {
				ImageView iv = (ImageView) starts.getChildAt(i);
				interval[i][0] = iv.getLeft();
				interval[i][1] = interval[i][0] + iv.getWidth();
			}
			// Bounds are cached in UIUtils only once the last star has a positive right edge,
			// meaning the row has been laid out; until then each holder keeps its own measurement.
			if (interval[4][1] > 0) {
				UIUtils.setInterval(interval);
			}
		} else {
			interval = UIUtils.getInterval();
		}
	}

	private void initScore() {
		int level = -1;
		// A score of "-1" lights all five stars. Otherwise a nonzero even score is halved: "8"
		// gives 4 and lights stars 0 to 3, an odd "5" lights all five, and "0" lights none.
		if (TextUtils.equals("-1", mOrder.Score1)) {
			setScore(4);
		} else {
			level = Integer.parseInt(mOrder.Score1);
			if (level != 0 && level % 2 == 0) {
				level = level / 2;
			}
			setScore(level - 1);
		}
		initInterval();
	}

	private boolean touched = false;

	public void setScore(int level) {
		for (int i = 0; i < starts.getChildCount(); i++) {
			ImageView iv = (ImageView) starts.getChildAt(i);
			iv.setTag(i);
			if (level >= i) {
				iv.setImageResource(R.raw.comment_start);
			} else {
				iv.setImageResource(R.raw.comment_start_no);
			}
		}
	}

	public void _setScore(int level) {
		for (int i = 0; i < starts.getChildCount(); i++) {
			ImageView iv = (ImageView) starts.getChildAt(i);
			iv.setTag(i);
			if (level >= i) {
				iv.setImageResource(R.raw.comment_start);
			} else {
				iv.setImageResource(R.raw.comment_start_no);
			}
		}
		// Star index i is stored as (i + 1) * 2; for example, the third star (i = 2) stores "6",
		// which initScore halves back to 3 and draws as index 2.
		int result = (level + 1) * 2;
		mOrder.Score1 = result + "";
		mOrder.Score2 = result + "";
		mOrder.Score3 = result + "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		int level = (Integer) v.getTag();
		setScore(level);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Marking the holder as touched makes later init calls return early, so binding it again
		// does not overwrite the star selection.
		touched = true;
		int start = -1;
		
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			start = (int) event.getX();
			calInterval(start);
			break;
			
		case MotionEvent.ACTION_UP:
			start = (int) event.getX();
			calInterval(start);
			break;
			
		case MotionEvent.ACTION_MOVE:
			start = (int) event.getX();
			calInterval(start);
			break;

		default:
			break;
		}
		
		// Returning true consumes the gesture, so down, move and up events all reach this
		// listener.
		return true;
	}

	private void calInterval(int x) {
		for (int i = 0; i < interval.length; i++) {
			// Both bounds are exclusive, so an x exactly on a star edge or in a gap selects
			// nothing and the previous score stays.
			if (x > interval[i][0] && x < interval[i][1]) {
				_setScore(i);
			}
		}
	}
}
