/*
 * Lists earlier address searches, showing only each MyAddress name as a one-line key; the row tag
 * holds the TextView itself instead of a holder object.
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
 * 地址搜索历史列表
 */
public class DefaultSearchAdapter extends BaseAdapter {
	/**
	 * Used by reference and must be non-null, as getCount reads its size.
	 */
	private List<MyAddress> items;
	private Context mContext;

	public DefaultSearchAdapter(List<MyAddress> items, Context context) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView keyText;
		// Only new rows are inflated and searched; a reused row gets its TextView back from its
		// tag, so just setText runs.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_address_search_keys, null);
			keyText = (TextView) convertView.findViewById(R.id.key_text);
			convertView.setTag(keyText);
		} else {
			keyText = (TextView) convertView.getTag();
		}
		keyText.setText(items.get(position).getAddrName());
		return convertView;
	}
}
