/*
 * Shows MyOrderItem entries as three kinds of row chosen by item.Type. Type 0 gets a
 * DivisionItemView, and type 1 gets a MultipleStatusItemView with the detail listener. Any other
 * type gets a WaitItemView with the refresh callback. Since the three view types are reported,
 * ListView only recycles rows of the same kind, so a reused convertView is already the right
 * class. Every bind then hands the order to the row's loadData.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellenor.bean.MyOrderItem;
import com.mellenor.ui.activity.orderlist.BaseItemView;
import com.mellenor.ui.activity.orderlist.DivisionItemView;
import com.mellenor.ui.activity.orderlist.MultipleStatusItemView;
import com.mellenor.ui.activity.orderlist.WaitItemView;
import com.mellenor.utils.LogUtil;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	
	private static final String TAG = "MyOrderAdapter";
	
	private static final int TYPE_0 = 0;

	private static final int TYPE_1 = 1;

	private static final int TYPE_2 = 2;

	/**
	 * This must equal the number of values getItemViewType returns (0 to 2), because ListView
	 * needs each type within that range.
	 */
	private static final int VIEW_TYPE = 3;

	private List< MyOrderItem> mList;

	

	private Context mContext;

	private RefreshOrderListImp orderListImp;
	private MultipleStatusItemView.ILoadOrderDetailListener listener;

	public MyOrderAdapter( List< MyOrderItem> mList, Context context, RefreshOrderListImp orderListImp,
			MultipleStatusItemView.ILoadOrderDetailListener listener) {
		this.mList = mList;
		mContext = context;
		this.orderListImp = orderListImp;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Handed to each WaitItemView row so that row can ask for the order list to be refreshed.
	 */
	public interface RefreshOrderListImp {
		public void refreshOrder();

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
	public int getItemViewType(int position) {
		 MyOrderItem item = mList.get(position);
		int intem = item.Type;
		// The TYPE_1 default is always overwritten by the switch. For example, a Type of 5 falls
		// to default and gives TYPE_2.
		int type = TYPE_1;
		switch (intem) {
		case 0:
			type = TYPE_0;
			break;
		case 1:
			type = TYPE_1;
			break;
		default:
			type = TYPE_2;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 MyOrderItem order = mList.get(position);
		int viewType = getItemViewType(position);
		// Logs the incoming view, or null when a new row must be built.
		LogUtil.d(TAG, convertView+"");
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each case stores the holder as the new view's tag so the reuse path can find it. The
			// refresh callback is set only when a WaitItemView is created.
			switch (viewType) {
			case TYPE_0:
				holder.view = new DivisionItemView(mContext);
				convertView = holder.view;
				convertView.setTag(holder);
				break;
			case TYPE_1:
				holder.view = new MultipleStatusItemView(mContext,listener);
				convertView = holder.view;
				convertView.setTag(holder);
				break;
			case TYPE_2:
				holder.view = new WaitItemView(mContext);
				holder.view.setRefreshOrderListImp(orderListImp);
				convertView = holder.view;
				convertView.setTag(holder);
				break;
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// loadData runs for both new and reused rows, so what a row shows comes from the current
		// order alone.
		holder.view.loadData(order);
		return convertView;
	}

	public class ViewHolder {
		BaseItemView view;
	}

}
