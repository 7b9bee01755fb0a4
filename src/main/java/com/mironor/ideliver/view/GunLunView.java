/*
 * Shows a full-width popup at the bottom of the window holding side-by-side wheel pickers, then
 * reports what the user picked. initSelect builds a linked pair: the first wheel lists the keys,
 * and the second wheel lists data.get(key) for the selected key. addSelect appends a wheel with no
 * link to any other. Callers construct it, add wheels, set a listener and call show; clear empties
 * the row so it can be refilled. When the confirm button is pressed, the popup closes and the
 * listener gets each wheel's position and text, in the order the wheels were added, with the
 * anchor view.
 */
package com.mironor.ideliver.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class GunLunView implements View.OnClickListener {

	private PopupWindow mPopupWindow;
	private View content;
	private LinearLayout wheels;
	private Context context;
	/**
	 * Starts at 5, and the constructor replaces it with 5dp in pixels; each wheel gets this as its
	 * side margin and twice this above and below.
	 */
	private int margin = 5;
	private int height;
	private List<String> key;
	private Map<String, List<String>> data;
	/**
	 * The dependent wheel of the pair built by initSelect; the first wheel's change listener swaps
	 * its adapter.
	 */
	private WheelView secondWheel;
	private OnSelectListener listener;
	private View anchor;
	private int paddingBottom = -1;

	@SuppressWarnings("deprecation")
	public GunLunView(Activity context) {
		this.context = context;
		init();
		margin = DensityUtil.dip2px(context, 5);
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
	}

	/**
	 * key must hold at least one entry because key.get(0) fills the second wheel at first. A key
	 * with no entry in data gives a null list, which MyAdapter turns into an empty wheel.
	 */
	public void initSelect(final Map<String, List<String>> data,
			final List<String> key) {
		this.data = data;
		this.key = key;
		WheelView wheel = new WheelView(context);
		// This listener reads secondWheel, which is set further down; changes only come from user
		// scrolling after this method returns, so the field is set by then.
		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// For example, with key ["A","B"], moving the first wheel to index 1 loads
				// data.get("B") and sets the second wheel back to its first item.
				List<String> v = data.get(key.get(newValue));
				MyAdapter a = new MyAdapter(context, v);
				secondWheel.setViewAdapter(a);
				secondWheel.setCurrentItem(0);
			}
		});
		wheel.setVisibleItems(5);
		MyAdapter adapter = new MyAdapter(context, key);
		wheel.setViewAdapter(adapter);
		// A width of 0 with weight 1 shares the row equally, so three wheels each get a third of
		// the width.
		LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(margin, margin * 2, margin, margin * 2);
		wheels.addView(wheel, params);

		List<String> v = data.get(key.get(0));
		secondWheel = new WheelView(context);
		secondWheel.setVisibleItems(5);
		adapter = new MyAdapter(context, v);
		secondWheel.setViewAdapter(adapter);
		params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(margin, margin * 2, margin, margin * 2);
		wheels.addView(secondWheel, params);

	}

	/**
	 * Adds a wheel that no other wheel updates; its position and text still appear in the lists
	 * that confirm reports.
	 */
	public void addSelect(List<String> data) {
		WheelView wheel = new WheelView(context);
		wheel.setVisibleItems(5);
		MyAdapter adapter = new MyAdapter(context, data);
		wheel.setViewAdapter(adapter);
		LayoutParams params = new LayoutParams(0,LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(margin, margin * 2, margin, margin * 2);
		wheels.addView(wheel, params);
	}

	private void init() {
		content = View.inflate(context, R.layout.gunlun, null);
		content.findViewById(R.id.queding).setOnClickListener(this);
		content.findViewById(R.id.quexiao).setOnClickListener(this);
		mPopupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The popup takes focus, so it gets key input while it is showing.
		mPopupWindow.setFocusable(true);
		wheels = (LinearLayout) content.findViewById(R.id.wheels);

	}

	private void scroll(final boolean flag) {
		ViewParent p = anchor.getParent();
		while (p != null) {
			if (p instanceof ScrollView) {
				final ScrollView scrollView = (ScrollView) p;
				content.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!flag) {
							if (paddingBottom != -1) {
								scrollView.setPadding(
										scrollView.getPaddingLeft(),
										scrollView.getPaddingTop(),
										scrollView.getPaddingRight(),
										paddingBottom);
								paddingBottom = -1;
							}
						} else {
							Rect rect = new Rect();
							anchor.getGlobalVisibleRect(rect);
							Rect rect2 = new Rect();
							content.getGlobalVisibleRect(rect2);
							int hh = height - rect.bottom;
							int hh2 = rect2.bottom;
							if (hh2 > hh) {
								paddingBottom = scrollView.getPaddingBottom();
								scrollView.setPadding(
										scrollView.getPaddingLeft(),
										scrollView.getPaddingTop(),
										scrollView.getPaddingRight(), hh2);
								scrollView.scrollBy(0, hh2 - hh);
							}
						}
					}
				}, 100);
				break;
			}
			p = p.getParent();
		}
	}

	public void show(View anchor) {
		this.anchor = anchor;
		// The anchor is stored even when the popup is already showing, so confirm reports the most
		// recent anchor.
		if (null != mPopupWindow && !mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(this.anchor,
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * Removes every wheel. Call it before a second initSelect or addSelect, or the new wheels are
	 * added next to the old ones.
	 */
	public void clear() {
		wheels.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quexiao:
			mPopupWindow.dismiss();
			break;
		case R.id.queding:
			// The popup is closed before confirm runs, so the listener runs with the popup already
			// gone.
			mPopupWindow.dismiss();
			confirm();
			break;
		default:
			break;
		}
	}

	private void confirm() {
		List<String> selectTexts = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		// Child order is the order the wheels were added, so after initSelect index 0 is the key
		// wheel and index 1 is its sub-list.
		for (int i = 0; i < wheels.getChildCount(); i++) {
			WheelView w = (WheelView) wheels.getChildAt(i);
			positions.add(w.getCurrentItem());
			TextView tv = (TextView) w.getItemView(w.getCurrentItem());
			// When getItemView gives null, the text is "" but the position is still recorded, so
			// both lists always have the same length.
			selectTexts.add(tv == null ? "" : tv.getText().toString());
		}
		if (listener != null) {
			// onSelect always runs before onSelectText.
			listener.onSelect(anchor, positions);
			listener.onSelectText(anchor, selectTexts);
		}
	}

	/**
	 * Wheel adapter over a list of strings; a null list becomes an empty list, so the wheel shows
	 * no items instead of failing on size().
	 */
	private class MyAdapter extends AbstractWheelTextAdapter {

		private List<String> data;

		protected MyAdapter(Context context, List<String> data) {
			// The base adapter inflates gunlun_item for each row and puts getItemText into its
			// view with id value.
			super(context, R.layout.gunlun_item, R.id.value);
			if (data == null) {
				this.data = new ArrayList<String>();
			} else {
				this.data = data;
			}
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index);
		}

	}

	public void setListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public interface OnSelectListener {
		public void onSelect(View view, List<Integer> selectIndexes);

		public void onSelectText(View view, List<String> selectTexts);
	}
}
