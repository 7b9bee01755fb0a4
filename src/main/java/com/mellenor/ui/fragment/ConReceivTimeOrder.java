/*
 * Shows an overlay list of receipt times for one order and, on confirmation, sends the chosen time
 * to the server. show() stores the order id and fills variationList with the minutes elapsed since
 * acceptance, followed by fixed choices. WaitTimeAdapter renders these as single-select rows, and
 * tapping a row records its minutes in min and enables the confirm button. Confirming builds an
 * OrderConfirmReq from the user info, oId and min, runs it through executeTask, and reports the
 * result code by toast, login dialog or listener callback. clear() has to run between showings,
 * because refreshUI() only appends.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.ReceiveOrderTime;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderConfirmReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.DateUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 确认收货-选择时间 控件
 */
public class ConReceivTimeOrder extends SuperLayout {

	private static final String TAG = "ConReceivTimeOrder";

	private ListView mListView;
	private RelativeLayout cancel, confrim;
	private WaitTimeAdapter timeAdapter; // 时间列表的适配器
	/**
	 * Shared by refreshUI(), the adapter and clear(); index 0 holds the elapsed-time entry and the
	 * rest follow in ascending minutes.
	 */
	private List<ReceiveOrderTime> variationList = new ArrayList<ReceiveOrderTime>();
	private Dialog dialog = new Dialog();
	private String oId; // 获取oId
	/**
	 * Set only when a row is tapped; clear() does not reset it, so the request task still reads
	 * the chosen value after the panel is cleared.
	 */
	private int min; // 选择时间的分钟数

	/** 回调接口 */
	private RefreshOrderDetailsListener mListener;

	public ConReceivTimeOrder(Context context) {
		super(context);
		initView();
	}

	public ConReceivTimeOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ConReceivTimeOrder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setListener(RefreshOrderDetailsListener listener) {
		this.mListener = listener;
	}

	/**
	 * 显示数据
	 * 
	 * @param acceptTime
	 *            接单的时间
	 * @param oIds
	 *            订单id
	 */
	public void show(long acceptTime, String oIds) {

		// Kept in a field because the confirm request reads it later, when the panel may already
		// be cleared and hidden.
		oId = oIds;
		refreshUI(acceptTime);

		setVisibility(View.VISIBLE);

		LogUtil.d(TAG, "acceptTime" + acceptTime);

	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	/**
	 * Inflates the layout into this view itself and routes the cancel, confirm and backdrop clicks
	 * to onClick(); confirm starts disabled until a time is picked.
	 */
	public void initView() {
		View view = View.inflate(mContext,
				R.layout.layout_orderdetails_receive_timegoods, this);
		mListView = (ListView) view.findViewById(R.id.waittime_lv);
		cancel = (RelativeLayout) view.findViewById(R.id.waittime_cancel);
		confrim = (RelativeLayout) view.findViewById(R.id.waittime_ok);
		cancel.setOnClickListener(this);
		confrim.setOnClickListener(this);
		view.findViewById(R.id.conreceive_rl).setOnClickListener(this);

		timeAdapter = new WaitTimeAdapter();
		mListView.setAdapter(timeAdapter);
		confrim.setEnabled(false);
	}

	/**
	 * Appends without clearing first, so entries pile up unless clear() ran since the last show();
	 * cancel, confirm and tapping the backdrop all call it.
	 */
	private void refreshUI(long acceptTime) {
		// 第一项为接单至今的耗时
		int time = Integer.parseInt(DateUtils.StandardFormatStr(acceptTime));
		// Integer.parseInt throws NumberFormatException if the formatted string is not a plain
		// integer; the entry goes to index 0 so getView labels it as the just-received row.
		ReceiveOrderTime timelowa = new ReceiveOrderTime();
		timelowa.setTime(time);
		variationList.add(0, timelowa);

		// 加入10-180分钟的数据
		for (int i = 10; i <= 60; i += 10) {
			// The steps give 10–60 by 10, 75–120 by 15, then 150 and 180: twelve fixed rows,
			// thirteen with the elapsed entry, each matching one label branch in getView.
			ReceiveOrderTime timelow = new ReceiveOrderTime();
			timelow.setTime(i);
			variationList.add(timelow);
		}

		for (int i = 75; i <= 120; i += 15) {
			ReceiveOrderTime timemiddle = new ReceiveOrderTime();
			timemiddle.setTime(i);
			variationList.add(timemiddle);
		}

		for (int i = 150; i <= 180; i += 30) {
			ReceiveOrderTime timehigh = new ReceiveOrderTime();
			timehigh.setTime(i);
			variationList.add(timehigh);
		}

		// The adapter refresh is posted through runOnUI so the ListView is notified on the UI
		// thread.
		runOnUI(new Runnable() {
			public void run() {
				timeAdapter.notifyDataSetChanged();
			}
		});
	}

	// 确认收货时间
	private void confirmOrderReport() {
		// Without a connection only a toast is shown and no request is made; onClick() still
		// clears and hides the panel afterwards.
		if (!NetWorkCenter.isNetworkConnected(getContext())) {
			showToastOnUI("网络根本没连,赶紧检查");
		} else {
			executeTask(new Runnable() {
				@Override
				public void run() {
					// The progress dialog is dismissed on every exit: after a handled result, in
					// each RetrofitError branch, and before any other Throwable is rethrown.
					showProgressDialog();
					try {
						OrderConfirmReq req = new OrderConfirmReq();
						UserInfo userInfo = mUserModel.getUserInfo();
						// With no user info the request goes out without uId and pwd.
						if (userInfo != null) {
							req.setuId(userInfo.getuId());
							req.setPwd(userInfo.getPwd());
						}
						req.setoId(oId);
						req.setMin(min);
						final CodeResult result = mOrderModel
								.orderConfirm(req);

						// Code 1 means success and passes the order id to the listener; -2 shows a
						// server-error toast; -3 opens a login dialog on the UI thread; any other
						// code shows the server's message; a null result shows nothing.
						if (result != null && result.getCode() == 1) {
							showToastOnUI("收货成功!");
							if (null != mListener) {
								mListener.callBack(oId);
							}
						} else if (result != null && result.getCode() == -2) {
							showToastOnUI("很抱歉,服务器又任性了");
						} else if (result != null && result.getCode() == -3) {
							runOnUI(new Runnable() {
								public void run() {
									dialog.LoginToast(getContext(), result
											.getMsg(), OrderDetailActivity.class);
								}
							});
						} else if (result != null) {
							showToastOnUI(result.getMsg());
						}
					} catch (RetrofitError e) {
						showToastOnUI("很抱歉,服务器又任性了");
						// Every kind only dismisses the dialog, so the switch acts the same as one
						// dismiss call.
						switch (e.getKind()) {
						case NETWORK:
							dismissProgressDialog();
							break;
						case CONVERSION:
							dismissProgressDialog();
							break;
						case HTTP:
							dismissProgressDialog();
							break;
						case UNEXPECTED:
							dismissProgressDialog();
							break;
						default:
							dismissProgressDialog();
							break;
						}
						// Returning here skips the trailing dismiss, which would otherwise run a
						// second time.
						return;
					} catch (Throwable e) {
						dismissProgressDialog();
						throw e;
					}
					dismissProgressDialog();
				}
			});
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps from reaching views beneath the overlay while it is
		// shown.
		return true;
	}

	/** 清空数据,并禁用确认按钮 */
	public void clear() {
		// Dropping the entries also discards their selection flags, so the next show() starts with
		// nothing selected.
		variationList.clear();
		timeAdapter.notifyDataSetChanged();
		confrim.setEnabled(false);
		confrim.setBackgroundResource(R.color.F0F0F0);
	}

	class WaitTimeAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return variationList.size();
		}

		@Override
		public Object getItem(int position) {
			return variationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the tags and checkbox image are set again on each call so a
			// reused view reflects its new entry.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.item_order_waittimes_lv, null);
			}
			// 取出布局中的控件
			TextView time = (TextView) convertView
					.findViewById(R.id.waittime_time);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.waittime_checkbox);

			ReceiveOrderTime ct = variationList.get(position);
			int minutues = ct.getTime(); // 提取分钟

			// Position 0 is always the elapsed entry; other rows map their minutes to text, e.g.
			// 105 becomes 1小时45分钟.
			if (position == 0) {
				time.setText("刚收到(耗时" + minutues + "分钟)");
			} else if (position > 0 && minutues < 60) {
				time.setText(minutues + "分钟");
			} else if (position > 0 && minutues == 60) {
				time.setText("1小时");
			} else if (position > 0 && minutues == 75) {
				time.setText("1小时15分钟");
			} else if (position > 0 && minutues == 90) {
				time.setText("1小时30分钟");
			} else if (position > 0 && minutues == 105) {
				time.setText("1小时45分钟");
			} else if (position > 0 && minutues == 120) {
				time.setText("2小时");
			} else if (position > 0 && minutues == 150) {
				time.setText("2小时30分钟");
			} else if (position > 0 && minutues == 180) {
				time.setText("3小时");
			}

			RelativeLayout wt = (RelativeLayout) convertView
					.findViewById(R.id.waittime_rl);
			// The row and its checkbox carry the same ReceiveOrderTime as tag, so either tap
			// resolves to the same entry in onClick.
			wt.setOnClickListener(this);
			wt.setTag(ct);

			checkBox.setOnClickListener(this);
			checkBox.setTag(ct);

			// isFlag marks the one selected entry; rediobox1 is drawn for it and rediobox2 for the
			// rest.
			if (ct.isFlag()) {
				checkBox.setBackgroundResource(R.raw.rediobox1);
			} else {
				checkBox.setBackgroundResource(R.raw.rediobox2);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.waittime_rl:
			case R.id.waittime_checkbox:

				// Selection is single: closeAll() clears every flag before the tapped entry is
				// flagged, and min takes its minutes, e.g. tapping the 1小时30分钟 row sets min to 90.
				confrim.setEnabled(true);
				confrim.setBackgroundColor(0xffffffff);
				closeAll();
				ReceiveOrderTime ct = (ReceiveOrderTime) v.getTag();
				ct.setFlag(true);
				min = ct.getTime();

				timeAdapter.notifyDataSetChanged();
				break;
			}
		}

		private void closeAll() {
			for (ReceiveOrderTime ct : variationList) {
				ct.setFlag(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Backdrop and cancel both discard the list and hide; confirm first hands the request to
		// executeTask, then clears and hides at once without waiting for the result.
		switch (v.getId()) {
		case R.id.conreceive_rl:
			clear();
			setVisibility(View.GONE);
			break;

		case R.id.waittime_cancel:
			clear();
			setVisibility(View.GONE);
			break;

		case R.id.waittime_ok:
			confirmOrderReport();
			clear();
			setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}
}
