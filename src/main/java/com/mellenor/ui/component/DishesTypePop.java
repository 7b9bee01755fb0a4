/*
 * Wraps a PopupWindow listing goods categories below the dishes tab view. init and clear refill
 * the pop's own list and notify the adapter, and showPopup shows the shade and drops the window
 * under the tab. Picking a row writes the category name into the tab, closes the window, then
 * calls ListItemClick. Every close, by a pick, an outside tap or hidePopup, goes through the
 * dismiss listener, which hides the shade, shows dishesIv and resets the pop flag.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.GoodsType;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.adapter.GoodsTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类弹窗：显示在商品标签下方，选中一个分类后把分类名写到标签上并回调 ListItemClick。
 * 弹窗打开时显示遮罩、隐藏标签下的指示条；关闭时恢复，并通过 FragmentControllerListener 把 popFlag 置回 false，
 * 这样下次点商品标签会重新打开弹窗。
 */
public class DishesTypePop {

	private View dishes;
	private View shade;
	private ImageView dishesIv;
	private ShopInfoActivity.FragmentControllerListener listener;
	private PopupWindow popup;
	/** 弹窗自己的分类列表，init 时复制调用方的数据，clear 不会动到调用方的列表 */
	private List<GoodsType> typeList = new ArrayList<GoodsType>();
	private GoodsTypeAdapter adapter;
	private ListItemClick mListItemClick;

	/**
	 * Each call builds a new pop with its own window and list; nothing is shared between
	 * instances.
	 */
	public static DishesTypePop getInstance(Context context, View dishes, View shade, ImageView dishesIv,
			ShopInfoActivity.FragmentControllerListener listener) {
		return new DishesTypePop(context, dishes, shade, dishesIv, listener);
	}

	private DishesTypePop(Context context, View dishes, View shade, ImageView dishesIv,
			ShopInfoActivity.FragmentControllerListener listener) {
		this.dishes = dishes;
		this.shade = shade;
		this.dishesIv = dishesIv;
		this.listener = listener;

		View content = View.inflate(context, R.layout.pop_dishes, null);
		ListView listView = (ListView) content.findViewById(R.id.pop_dishes_lv);
		adapter = new GoodsTypeAdapter(context, typeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// typeList is the list the adapter was built over, so the clicked position indexes
				// it directly.
				GoodsType goodsType = typeList.get(position);
				TextView dishesType = (TextView) DishesTypePop.this.dishes.findViewById(R.id.dishes_type);
				dishesType.setText(goodsType.gettName());
				// Dismissing runs the dismiss listener right away, so the shade and flag are reset
				// before the callback sees the choice.
				hidePopup();
				if (mListItemClick != null) {
					mListItemClick.ItemClick(goodsType);
				}
			}
		});

		popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 获取焦点并允许点外部关闭：点在弹窗外只关闭弹窗，不会再传给下面的控件
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				DishesTypePop.this.shade.setVisibility(View.GONE);
				DishesTypePop.this.dishesIv.setVisibility(View.VISIBLE);
				// listener must be non-null, since every dismiss calls it.
				DishesTypePop.this.listener.setPopFlag(false);
			}
		});
	}

	public void setmListItemClick(ListItemClick listItemClick) {
		this.mListItemClick = listItemClick;
	}

	public void init(List<GoodsType> list) {
		// A null list just empties the window.
		typeList.clear();
		if (list != null) {
			typeList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	public void clear() {
		typeList.clear();
		adapter.notifyDataSetChanged();
	}

	public void showPopup() {
		// A call while the window is open does nothing, so it is not shown a second time.
		if (popup.isShowing()) {
			return;
		}
		shade.setVisibility(View.VISIBLE);
		popup.showAsDropDown(dishes);
	}

	/** 只在弹窗打开时关闭它，未打开时不动指示条 */
	public void hidePopup() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	public interface ListItemClick {
		void ItemClick(GoodsType goodsType);
	}
}
