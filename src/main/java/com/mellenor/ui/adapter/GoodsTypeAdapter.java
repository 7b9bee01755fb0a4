/*
 * Shows a list of GoodsType entries as item_goodstype_lv rows with the type name. A ViewHolder
 * kept in each row's tag spares recycled rows the view lookups. The list is kept by reference, and
 * getCount throws if it was passed as null.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.GoodsType;

import java.util.List;

public class GoodsTypeAdapter extends BaseAdapter {

	private List<GoodsType> goodsTypeList = null;
	private Context mContext;

	public GoodsTypeAdapter(Context mContext, List<GoodsType> goodsTypeList) {
		super();
		this.mContext = mContext;
		this.goodsTypeList = goodsTypeList;
	}

	@Override
	public int getCount() {
		return goodsTypeList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This inflater comes from the context's system service instead of
			// LayoutInflater.from, and both give the same kind of inflater.
			convertView = inflater.inflate(R.layout.item_goodstype_lv, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.goodstype_name);
			holder.num = (TextView) convertView
					.findViewById(R.id.goodstype_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsType goodsType = goodsTypeList.get(position);
		// Only the name is written here, so the num view keeps whatever the layout or an earlier
		// bind left in it.
		holder.name.setText(goodsType.gettName());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView num;
	}

}
