/*
 * Fills a list with an order's goods lines, each showing name, quantity, price and any chosen
 * options or sub-goods. getView binds an OrderGoodsItem into a recycled row. When either the
 * option list or the sub-goods list is non-empty, getOpName builds the bracketed option text.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.utils.ParseUtils;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	private List<OrderGoodsItem> mList;
	private Context mContext;

	public OrderDetailAdapter(List<OrderGoodsItem> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_orderdetail_lv,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.num = (TextView) convertView
					.findViewById(R.id.num);
			holder.price = (TextView) convertView
					.findViewById(R.id.price);
			holder.option = (TextView) convertView
					.findViewById(R.id.option);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderGoodsItem orderGoodsItem = mList.get(position);
		holder.name.setText(orderGoodsItem.getgName());
		holder.num.setText("x" + orderGoodsItem.getQty());
		// A formatted price containing "-" is drawn red, otherwise black.
		if (ParseUtils.String2Money(orderGoodsItem.getPrice()).indexOf("-") == -1) {
			holder.price.setTextColor(Color.BLACK);
		} else {
			holder.price.setTextColor(Color.RED);
		}
		holder.price.setText(Html.fromHtml("￥<big>"
				+ ParseUtils.String2Money(orderGoodsItem.getPrice()) + "</big>"));
		List<OrderOptionItem> optList = orderGoodsItem.getOptList();
		List<OrderSubGoodsItem> subGList = orderGoodsItem.getSubGList();
		// The option line is hidden when both lists are null or empty, so getOpName is only called
		// here with some content.
		if ((optList != null && optList.size() > 0)
				|| (subGList != null && subGList.size() > 0)) {
			holder.option.setVisibility(View.VISIBLE);
			holder.option.setText("(" + getOpName(optList, subGList) + ")");
		} else {
			holder.option.setVisibility(View.GONE);
		}
		return convertView;
	}

	public String getOpName(List<OrderOptionItem> optList,
			List<OrderSubGoodsItem> subGList) {
		// One builder is used for both lists, so sub-goods names follow the option names in the
		// same "+"-joined string.
		StringBuilder sb = new StringBuilder();
		String tempName = null;
		String gName = null;
		if (optList != null && optList.size() > 0) {
			for (OrderOptionItem opi : optList) {
				sb.append(opi.getOptName() + "+");
			}
			tempName = sb.toString();
			if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
				// Drops the trailing "+": options "Hot" and "Large" give "Hot+Large".
				gName = tempName.substring(0, tempName.length() - 1);
			}
		}
		if (subGList != null && subGList.size() > 0) {
			int num = 0;
			for (OrderSubGoodsItem sg : subGList) {
				num = sg.getQty();
				// Positive quantities show the name alone; zero or less gets a suffix, so "Rice"
				// with quantity 0 becomes "RiceX0".
				if (num > 0) {
					sb.append(sg.getgName() + "+");
				} else {
					sb.append(sg.getgName() + "X" + num + "+");
				}
			}
			tempName = sb.toString();
			if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
				// Combined result, for example "Hot+Large+Rice". If both lists are empty, gName
				// stays null.
				gName = tempName.substring(0, tempName.length() - 1);
			}
		}
		return gName;
	}

	static class ViewHolder {
		TextView name, num, price, option;
	}
}
