/*
 * Lists the goods of a returned order. Each row shows the goods name and a status message picked
 * from the goods' state code, with the holder cached on the row view for reuse.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Goods;

import java.util.List;

public class ReturnOrderAdapter extends BaseAdapter{

	private List<Goods> goodsList;
	private LayoutInflater layoutInflater;
	private Context context;
	
	public ReturnOrderAdapter(Context context, List<Goods> goodsList){
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.goodsList = goodsList;
	}
	
	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Goods entry, so a caller that needs the goods must
		// index goodsList.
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
			convertView = layoutInflater.inflate(R.layout.item_returnorder_lv, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.returnorder_name);
			viewHolder.info = (TextView) convertView.findViewById(R.id.returnorder_info);
			// Storing the holder as the tag lets a recycled row skip the findViewById calls.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(""+goodsList.get(position).getgName());
		// State codes 1 to 5 map to fixed messages; for example, 2 shows the
		// temporarily-unavailable text. Any other code leaves the info text untouched.
		if (goodsList.get(position).getState()==1) {
			viewHolder.info.setText("正常");
		}else if (goodsList.get(position).getState()==2) {
			viewHolder.info.setText("暂缺, 请移除");
		}else if (goodsList.get(position).getState()==3) {
			viewHolder.info.setText("下架, 请移除");
		}else if (goodsList.get(position).getState()==4) {
			viewHolder.info.setText("金额有变, 请核对");
		}else if (goodsList.get(position).getState()==5) {
			viewHolder.info.setText("不存在, 请移除");
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView name;
		TextView info;
	}
}
