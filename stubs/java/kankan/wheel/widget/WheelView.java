// Stand-in for android-wheel: a small picker showing its current item; a vertical drag or setCurrentItem changes the item.
package kankan.wheel.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the adapter's view of the current item. Dragging up by one step (40dp) moves to the next
 * item, dragging down to the previous one. Every change of the current item is told to the
 * changing listeners.
 */
public class WheelView extends FrameLayout {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final int step;
	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private float downY;

	public WheelView(Context context) {
		super(context);
		step = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		showCurrentItem();
	}

	/**
	 * How many rows the wheel is tall; only the current item is drawn, in a wheel that high.
	 */
	public void setVisibleItems(int count) {
		setMinimumHeight(count * step);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item (kept within the adapter's items) and tells the listeners if it changed. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int item = Math.max(0, Math.min(index, count - 1));
		if (item == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = item;
		showCurrentItem();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			l.onChanged(this, old, item);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** A view of the item, made by the adapter. */
	public View getItemView(int index) {
		return adapter.getItem(index, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			int steps = (int) ((downY - ev.getY()) / step);
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
			}
			break;
		}
		return true;
	}

	private void showCurrentItem() {
		removeAllViews();
		if (adapter != null && adapter.getItemsCount() > 0) {
			View item = adapter.getItem(currentItem, this);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}
}
