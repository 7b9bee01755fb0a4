/*
 * Shows a mixed order summary in item_pricelist_lv rows and picks the text by the runtime type of
 * each element: IChoose goods, ShoppingCarService, Gift or Coupon. Amounts go through
 * ParseUtils.String2Money behind a small currency sign, and discounts get a leading minus. The
 * ShoppingCarModel taken in the constructor is applied to goods that have chosen options before
 * their option names are shown. An element of any other type leaves the recycled row's earlier
 * text in place.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Gift;
import com.mellenor.bean.IChoose;
import com.mellenor.bean.ShoppingCarService;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.utils.ParseUtils;

import java.util.List;

public class ConfirmOrderAdapter extends BaseAdapter {

	private Context context;
	private List<Object> data;
	private ShoppingCarModel shoppingCarModel;

	public ConfirmOrderAdapter(Context context, List<Object> data) {
		this.context = context;
		this.data = data;
		this.shoppingCarModel = ShoppingCarModel_.getInstance_(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the element, so callers get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pricelist_lv, null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.item_pricelist_lv_name);
			viewHolder.num = (TextView) convertView
					.findViewById(R.id.item_pricelist_lv_num);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.item_pricelist_lv_price);
			viewHolder.adjust = (LinearLayout) convertView
					.findViewById(R.id.item_goods_adjust);
			viewHolder.prop = (TextView) convertView
					.findViewById(R.id.item_goods_prop);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The option area is hidden first, so a recycled row never keeps the option line of an
		// earlier item.
		viewHolder.adjust.setVisibility(View.GONE);
		Object obj = data.get(position);
		if (obj instanceof IChoose) {
			IChoose cg = (IChoose) obj;
			if (cg.getChosenOptList().size() > 0) {
				// restName is applied to the item before getNames is read for the option line.
				shoppingCarModel.restName(cg);
				viewHolder.adjust.setVisibility(View.VISIBLE);
				viewHolder.prop.setText(Html.fromHtml(cg.getNames()));
			} else {
				viewHolder.adjust.setVisibility(View.GONE);
			}
			viewHolder.name.setText(Html.fromHtml(cg.getgName()));
			viewHolder.num.setText("×" + cg.getChosenNum());
			// The line total is unit price times chosen count, so a price of 12.5 with a count of
			// 2 formats 25.0.
			viewHolder.price.setText(Html.fromHtml("<small>￥</small>"
					+ ParseUtils.String2Money(cg.getPrice() * cg.getChosenNum())));
		} else if (obj instanceof ShoppingCarService) {
			ShoppingCarService sc = (ShoppingCarService) obj;
			viewHolder.name.setText(sc.getName());
			viewHolder.num.setText("");
			viewHolder.price.setText(Html.fromHtml("<small>￥</small>" + sc.getPrice()));
		} else if (obj instanceof Gift) {
			Gift gift = (Gift) obj;
			viewHolder.name.setText(gift.getaName());
			// A zero price shows the quantity with a free label, and a positive price shows price
			// times quantity. A negative price is shown as a deduction with no quantity and the
			// absolute total: -5 × 1 gives a minus sign and String2Money(5).
			if (gift.getPrice() == 0) {
				viewHolder.num.setText("×" + gift.getQty());
				viewHolder.price.setText("赠送");
			} else if (gift.getPrice() > 0) {
				viewHolder.num.setText("×" + gift.getQty());
				viewHolder.price.setText(Html.fromHtml("<small>￥</small>"
						+ ParseUtils.String2Money(gift.getPrice() * gift.getQty())));
			} else {
				viewHolder.num.setText("");
				viewHolder.price.setText(Html.fromHtml("-<small>￥</small>"
						+ ParseUtils.String2Money(Math.abs(gift.getPrice() * gift.getQty()))));
			}
		} else if (obj instanceof Coupon) {
			Coupon coupon = (Coupon) obj;
			viewHolder.name.setText("优惠券");
			viewHolder.num.setText("×1");
			// The coupon value is parsed with Float.valueOf. A non-numeric value throws
			// NumberFormatException, and a null value throws NullPointerException, out of getView.
			viewHolder.price.setText(Html.fromHtml("-<small>￥</small>"
					+ ParseUtils.String2Money(Float.valueOf(coupon.getcValue()).floatValue())));
		}
		return convertView;
	}

	/**
	 * Caches the row's views in its tag, so reuse skips findViewById.
	 */
	private static class ViewHolder {
		TextView name;
		TextView num;
		TextView unit;
		TextView price;
		TextView prop;
		LinearLayout adjust;
	}

}
