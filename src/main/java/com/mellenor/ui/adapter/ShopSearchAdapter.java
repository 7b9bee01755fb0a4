/*
 * Lists past shop-search keywords as plain strings, one text row each, keeping the TextView in the
 * row's tag for reuse.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.ideliver.R;

import java.util.List;

/**
 * 店铺搜索关键字历史列表
 */
public class ShopSearchAdapter extends BaseAdapter {
	/**
	 * The caller's list, read live on every call; it must be non-null.
	 */
	private List<String> keys;
	private Context mContext;

	public ShopSearchAdapter(List<String> keys, Context context) {
		this.keys = keys;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return keys.size();
	}

	@Override
	public Object getItem(int position) {
		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keyText;
		// New rows are inflated without a parent; recycled ones reuse the TextView stored in their
		// tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_shop_search_keys, null);
			keyText = (TextView) convertView.findViewById(R.id.key_text);
			convertView.setTag(keyText);
		} else {
			keyText = (TextView) convertView.getTag();
		}
		keyText.setText(keys.get(position));
		return convertView;
	}
}
