/*
 * Turns an order detail into the rows of the order timeline. The constructor builds one text row
 * per state-log entry, once. getCount and getLog serve those rows by index. getView hands back
 * footer button views that StateViewFactory builds for the order's current state. Before the rows
 * are built, the constructor fills a map from state codes to lists of other state codes, which
 * getViewBeans reads.
 */
package com.mellenor.ui.activity.orderdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderStateLog;
import com.mellenor.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays") public abstract class OrderDetailAdapter{

	private Context context;
	/**视图UI控制器**/
	private ViewControl viewControl;
	/**订单详情**/
	private OrderDetail detail;
	/**
	 * Keyed by State codes. Each value is a list of State codes, empty for several keys.
	 */
	private HashMap<Integer,ArrayList<Integer>> nomorls;
	/**订单详情列表事件数据**/
	private ArrayList<ViewContentBean> list;
	private int state;//订单状态

	public OrderDetailAdapter(Context context,ViewControl control,OrderDetail detail){
		this.detail = detail;
		viewControl = control;

		// Must be filled before getViewBeans runs below, because getViewBeans looks the current
		// state up in this map.
		nomorls = new HashMap<Integer,ArrayList<Integer>>();
		
		nomorls.put(State.NO_RESPONSE, new ArrayList<Integer>());
		nomorls.put(State.REFUSE, new ArrayList<Integer>());
		nomorls.put(State.CANCELLED, new ArrayList<Integer>());
		nomorls.put(State.PAID, new ArrayList<Integer>());
		
		ArrayList<Integer> al=new ArrayList<Integer>();
		al.add(State.PUSH_SUCCEED);
		nomorls.put(State.CONFIRMED,al );

		ArrayList<Integer> al1=new ArrayList<Integer>();
		al1.add(State.PUSH_SUCCEED);
		nomorls.put(State.SENT_OUT, al1);

		ArrayList<Integer> al2=new ArrayList<Integer>();
		al2.add(State.PUSH_SUCCEED);
		nomorls.put(State.DELICERED, al2);

		ArrayList<Integer> al3=new ArrayList<Integer>();
		al3.add(State.NO_RESPONSE);
		nomorls.put(State.COMMENTED, al3);

		ArrayList<Integer> al4=new ArrayList<Integer>();
		al4.add(State.PUSH_SUCCEED);
		nomorls.put(State.AUTO_COMPLETE, al4);

		ArrayList<Integer> al5=new ArrayList<Integer>();
		al5.add(State.PUSH_SUCCEED);
		nomorls.put(State.CANCELLATION, al5);
		
		ArrayList<Integer> al6=new ArrayList<Integer>();
		al6.add(State.NEW_ORDER);
		nomorls.put(State.NEW_ORDER_ONLINEPAY, al6);
		
		ArrayList<Integer> al7=new ArrayList<Integer>();
		al7.add(State.PUSH_SUCCEED);
		nomorls.put(State.CANCELLED_ONLINEPAY, al7);

		// Rows are captured once here, so later changes to the order's log do not show up in list
		// or getCount.
		this.list = getViewBeans(detail);
		state = detail.getState();

		this.context = context;
	}

	/**
	 * Copies each OrderStateLog, in order, into a TEXT bean holding its name, details and time. A
	 * null detail, or a null or empty log, gives an empty list, and the timeline then shows only
	 * footer views. For example, three log entries give rows 0, 1 and 2.
	 */
	private ArrayList<ViewContentBean> getViewBeans(OrderDetail detail){

		if(detail == null)
			return new ArrayList<ViewContentBean>();

		ArrayList<ViewContentBean> all = new ArrayList<ViewContentBean>();

		//添加状态事件
		ArrayList<Integer> cancels = nomorls.get(detail.getState());	
		ArrayList<OrderStateLog> logs = detail.getOrderStateLog();
		if(logs == null || logs.size()<= 0)
			;
		else{
			for (int i=0;i<logs.size();i++) {
				ViewContentBean ltem = new ViewContentBean();
				ltem.setViewType(ViewContentBean.TEXT);
				ltem.setTEXT_name(detail.getOrderStateLog().get(i).getLogName());
				ltem.setTEXT_detail(detail.getOrderStateLog().get(i).getLogDetails());
				ltem.setTEXT_time(detail.getOrderStateLog().get(i).getLogTime());
				all.add(ltem); 
			}
		}
		return all;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Inflates a new row on every call, with no view reuse. It returns null for non-TEXT rows,
	 * which getViewBeans never creates. position must lie in 0..getCount()-1, or list.get throws.
	 */
	public View getLog(int position){

		View convertView_text = null;

		if(list.get(position).getViewType() == ViewContentBean.TEXT){
			convertView_text =  View.inflate(context, R.layout.orderdetail_item_text, null);

			TextView tx1=(TextView) convertView_text.findViewById(R.id.tx1);
			TextView dengdai=(TextView) convertView_text.findViewById(R.id.dengdai);
			ViewContentBean textViewData = list.get(position);

			// An empty detail string hides the detail line but still sets its text below.
			if(textViewData.getTEXT_detail().equals(""))
				dengdai.setVisibility(View.GONE);
			TextView sendTime=(TextView)convertView_text.findViewById(R.id.orderdetail_acceptorder_sendtime);

			tx1.setText(textViewData.getTEXT_name());
			dengdai.setText(textViewData.getTEXT_detail());


			// If the formatted log date equals yesterday's, the row shows the yesterday prefix
			// plus the time. If it equals today's, the row shows the time only. Otherwise it shows
			// characters 5 through 9 of the formatted date plus the time, so formatDate must
			// return at least ten characters.
			String nowDate=DateUtils.formatDate(textViewData.getTEXT_time());
			String time = null;
			if (DateUtils.getYestoryDate().equals(nowDate)) {
				time = "昨天 " + DateUtils.getTime(textViewData.getTEXT_time());
			}else if (DateUtils.getTodayDate().equals(nowDate)) {
				time = DateUtils.getTime(textViewData.getTEXT_time());
			}else {
				time = nowDate.substring(5, 10) + " " + DateUtils.getTime(textViewData.getTEXT_time());
			}
			sendTime.setText(time);
		}

		return convertView_text;
	}

	/**
	 * Builds new footer views on every call, so callers should call it once per rebuild, as
	 * setAdapter does.
	 */
	public View[] getView(){
		return StateViewFactory.createStateView(context, viewControl, detail);
	}
}
