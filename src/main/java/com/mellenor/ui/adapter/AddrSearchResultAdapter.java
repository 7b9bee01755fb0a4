/*
 * Shows a list of MyAddress search results, each row with the place name above its street, read
 * straight from the caller's list.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.MyAddress;

import java.util.List;

/**
 * 地址搜索结果列表: 地点名称与所在街道
 */
public class AddrSearchResultAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the caller's changes show after notifyDataSetChanged; it
	 * must be non-null because getCount reads its size.
	 */
	private List<MyAddress> items;
	private Context mContext;

	public AddrSearchResultAdapter(List<MyAddress> items, Context context) {
		this.items = items;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the two view lookups run
		// only once per row view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_address_search_result, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.result_name);
			holder.street = (TextView) convertView.findViewById(R.id.result_street);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAddress item = items.get(position);
		holder.name.setText(item.getAddrName());
		holder.street.setText(item.getStreet());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView street;
	}
}
