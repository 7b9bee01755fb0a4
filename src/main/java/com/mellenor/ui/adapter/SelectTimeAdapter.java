/*
 * Shows delivery time choices as a single-select list, backed by the checked flag on each
 * DeliverTime. getView makes sure some entry is checked, defaulting to the first, and records the
 * checked entry it binds in checkedDT. A click clears every flag, checks the clicked entry and
 * refreshes the list. getCheckedDT returns checkedDT, which is set only after a checked row has
 * been bound or a row has been clicked.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.DeliverTime;

import java.util.List;

public class SelectTimeAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<DeliverTime> data;
	
	public SelectTimeAdapter(Context context, List<DeliverTime> data){
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeliverTime entry.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selecttime_lv, null);
			viewHolder.view = (RelativeLayout) convertView.findViewById(R.id.item_selecttime_view);
			viewHolder.time = (TextView) convertView.findViewById(R.id.item_selecttime_lv_time);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_selecttime_lv_cb);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// When nothing is checked, the first entry is checked instead. This runs on every bind and
		// scans the whole list through hasChecked, so it relies on data being non-empty whenever a
		// row is drawn.
		if (!hasChecked()) {
			data.get(0).setChecked(true);
		}
		
		DeliverTime dt= data.get(position);
		if (dt.isChecked()) {
			// checkedDT changes here only when the checked row is the one being bound.
			checkedDT = data.get(position);
			viewHolder.cb.setChecked(true);
			viewHolder.cb.setBackgroundResource(R.raw.rediobox1);
		}else {
			viewHolder.cb.setChecked(false);
			viewHolder.cb.setBackgroundResource(R.raw.rediobox2);
		}
		viewHolder.deliverTime = dt;
		viewHolder.time.setText(data.get(position).getContent());
		// Both the row and its check box carry the holder, so onClick can find the DeliverTime
		// behind whichever one was tapped.
		viewHolder.cb.setTag(viewHolder);
		viewHolder.view.setTag(viewHolder);
		viewHolder.cb.setOnClickListener(this);
		viewHolder.view.setOnClickListener(this);
		return convertView;
	}
	DeliverTime checkedDT;

	@Override
	public void onClick(View v) {
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		switch (v.getId()) {
		case R.id.item_selecttime_view:
		case R.id.item_selecttime_lv_cb:
			// Clearing every flag before setting the clicked one leaves exactly the clicked entry
			// checked.
			for (DeliverTime dt : data) {
				dt.setChecked(false);
			}
			viewHolder.deliverTime.setChecked(true);
			checkedDT = viewHolder.deliverTime;
			notifyDataSetChanged();
			break;
		}
	}
	
	public boolean hasChecked() {
		for (DeliverTime dt : data) {
			if (dt.isChecked()) {
				return true;
			}
		}
		return false;
	}
	
	public DeliverTime getCheckedDT(){
		return checkedDT;
	}
	
	private static class ViewHolder{
		CheckBox cb;
		TextView time;
		RelativeLayout view;
		DeliverTime deliverTime;
	}
}
