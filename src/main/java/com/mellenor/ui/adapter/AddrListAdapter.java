/*
 * Shows a list of MyAddress entries as rows built from item_myaddr, and a ViewHolder stored as
 * each row's tag lets recycled rows skip the view lookups. Tapping a row's select area passes the
 * address stored in that area's tag to the listener set through setAddrSelectListener. Tapping the
 * update button wraps the address in an Info and opens PutAddrActivity_ through
 * Utils.openActivity. The list is kept by reference, not copied.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.ui.activity.PutAddrActivity_;
import com.mellenor.utils.Utils;

import java.text.DecimalFormat;
import java.util.List;

public class AddrListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * These three fields are rewritten by every update-button tap, and all rows share them.
	 */
	Info<MyAddress> fmInfoBean = null;
	private List<MyAddress> items;
	private Context mContext;
	MyAddress myAddress = null;
	Class clazz;
    private AddrSelectListener listener;
	
	public AddrListAdapter(List<MyAddress> items,Context context) {
		this.items = items;
		this.mContext=context;
	}

	public interface AddrSelectListener {
		public void addrSelect(MyAddress mAddress);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_myaddr, null);
			holder = new ViewHolder();
			holder.selectRl = (RelativeLayout) convertView
					.findViewById(R.id.addr_select_rl);
			holder.address = (TextView) convertView
					.findViewById(R.id.address);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.phone = (TextView) convertView
					.findViewById(R.id.phone);
			holder.updatebtn = (LinearLayout) convertView
					.findViewById(R.id.updatebtn);
			convertView.setTag(holder);
		    
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        final int itemNo=position;
		MyAddress item = items.get(position);
		// The tag is reset on every bind, so a recycled row reports its current address rather
		// than the one it was first built for; onClick reads it back.
		holder.selectRl.setTag(item);
		holder.selectRl.setOnClickListener(this);
		holder.item = item;
		// A null or empty contact hides the name view, so no blank gap is left.
		if (holder.item.getContact()!=null&&!holder.item.getContact().equals("")) {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(holder.item.getContact());
		} else {
			holder.name.setVisibility(View.GONE);
		}
		
		System.out.println("这是第"+position+"条数据");
		// Sex value 2 and value 1 each map to a fixed title text. Any other value, such as 0,
		// clears the text and hides the view.
		if (holder.item.getSex()==2) {
		   holder.sex.setVisibility(View.VISIBLE);
		   holder.sex.setText("先生");
		} else if (holder.item.getSex()==1) {
		 	holder.sex.setVisibility(View.VISIBLE);
		 	holder.sex.setText("女士");
		} else {
			holder.sex.setText("");
			holder.sex.setVisibility(View.GONE);
		}
		// The phone is wrapped in full-width brackets; a null phone shows as the text null inside
		// them.
		holder.phone.setText("（"+holder.item.getPhone()+"）");
		holder.address.setText(holder.item.getAddrName());
		// A new listener is set on every bind, and it captures itemNo, so a recycled row opens the
		// address now at its position.
		holder.updatebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myAddress=items.get(itemNo);
				clazz=PutAddrActivity_.class;
				fmInfoBean=new Info<MyAddress>(myAddress);
				Utils.openActivity(mContext, clazz, fmInfoBean);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		MyAddress item;
		RelativeLayout selectRl;
		TextView address;
		TextView name;
		TextView sex;
		TextView phone;
		LinearLayout updatebtn;
	}


	/**
	 * Turns a metre string into display text: under 1000 it truncates to whole metres ("850.7"
	 * gives "850m"). Otherwise it converts to kilometres with one decimal ("1534" gives "1.5km").
	 * Above 99 km it gives ">99km", and exactly 99000 gives "99.0km". Null or unparsable input is
	 * caught and returns "".
	 */
	private String getDisStr(String distance) {
		DecimalFormat df = new DecimalFormat("0.0");
		double dis;
		String disStr = "";
		try {
			dis = Float.parseFloat(distance);
			if (dis < 1000) {
				disStr = (int) (dis / 1) + "m";
			} else {
				dis = dis / 1000;
				if (dis > 99) {
					disStr = ">99km";
				} else {
					disStr = df.format(dis) + "km";
				}
			}
		} catch (Exception e) {
		}
		return disStr;
	}

	@Override
	public void onClick(View v) {
		// Only the select area is handled, and taps are dropped while no listener is set.
		switch (v.getId()) {
		case R.id.addr_select_rl:
			if (listener != null) {
				listener.addrSelect((MyAddress) v.getTag());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The listener is read at click time, so it can be set after rows are already bound.
	 */
	public void setAddrSelectListener(AddrSelectListener addrSelectListener) {
		listener = addrSelectListener;
	}
}
