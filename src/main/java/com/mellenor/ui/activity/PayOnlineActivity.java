/*
 * Pays an order online and counts down the time left to pay. The order arrives through mInfo from
 * the confirm screen or an order list or detail screen. Each onResume reloads the order from the
 * server, resets the remaining time, builds a new payment callback and restarts a one-second
 * timer. Timer ticks become NOTIFY messages handled on the main thread; these refresh the
 * countdown, or leave for the order status or detail screen when time runs out. A successful
 * payment opens the status screen, and flag lets onResume close the progress dialog after a
 * payment was started.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.pay.PayManger;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import retrofit.RetrofitError;

public class PayOnlineActivity extends BaseActivity {
	/**
	 * Message id the timer task sends once per second.
	 */
	public static final int NOTIFY = 256;
	private TextView downTimeText;
	private TextView payMoneyText;
	private TextView shopNameText;
	private TextView orderIdText;
	private ImageView alipayImage;
	private ImageView weixinpayImage;
	/**
	 * Amount to pay; it is shown formatted and passed to the payment call.
	 */
	private float totle;
	private Timer mTimer;
	/**
	 * Milliseconds left to pay. Each tick takes 1000 off, and it is reset from the order's invalid
	 * time whenever the order is loaded.
	 */
	private long mTime;
	/**
	 * Set when a payment is launched; cleared on success, on error, or at the next onResume.
	 */
	private boolean flag = false;
	private PayManger payManger;
	private OrderDetail mOrderDetail;
	private SendOrderReq mOrderReq;
	private PayManger.IPayCallback mPayCallback;
	/** 订单编号,手机号,店铺名 */
	private String mOrderid, mPhone, mName;
	private Class origin;
	/**
	 * 1 selects Alipay and 2 WeChat; the status screen receives this value as type.
	 */
	private int payType = 1;
 
	/**
	 * The GMT zone set in onCreate makes new Date(mTime) read as a duration: for example,
	 * 1,799,000 ms is shown as 29 minutes 59 seconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("mm分ss秒");
	private TimerTask timerTask;
	private static final String TAG = "PayOnlineActivity";
	/**
	 * Created on the main thread, so messages sent from the timer thread are handled there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY:
				// The timer fires first with no delay, so the first message already takes off a
				// second: a fresh 30-minute order first shows 1,799,000 ms.
				mTime -= 1000;
				// No pay time left (the reloaded order has none once paid or lapsed; the tick has
				// already taken a second off it). It opens the status screen with the order data and
				// disables further payment.
				if (mTime <= 0) {
					Info<Map<String, Object>> info = new Info<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderid", mOrderDetail.getoId());
					map.put("phone", mOrderDetail.getsPhone());
					map.put("type", payType);
					map.put("price", totle);
					info.setData(map);
					info.setOrigin(PayOnlineActivity.class);
					openActivity(OrderStatusActivity_.class, info);
					mTimer.cancel();
					downTimeText.setText("已完成支付，不允许重复支付！");
					findViewById(R.id.pay_confirm).setEnabled(false);
					finish();
				} else if (mTime > 0 && mTime <= 1000) {
					Info<String> info = new Info<String>();
					info.setData(mOrderid);
					info.setOrigin(PayOnlineActivity.class);
					openActivity(OrderDetailActivity.class, info);
					mTimer.cancel();
					finish();
				} else {
					downTimeText.setText("请在" + format.format(new Date(mTime))
							+ "之内完成支付");
				}
				break;
			default:
				break;
			}
			return false;
		}
		
	}) ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any formatting, or the countdown would be shifted by the device's
		// time zone.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		setContentView(R.layout.activity_pay_order);
		initView();
		initEvent();
		// Reads the incoming order before onResume runs, so loadOrderDetail there already has
		// mOrderid.
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume");
		// 重新开启了
		if (flag) {
			// A payment was started before the pause, so its dialog is closed now, whatever the
			// outcome.
			dismissProgressDialog();
			flag = false;
		}
		// Payment manager and callback are rebuilt on every resume; onClick uses whichever pair
		// was built last.
		payManger = new PayManger(PayOnlineActivity.this);
		mPayCallback = new PayManger.IPayCallback() {

			@Override
			public void onSucced() {
				dismissProgressDialog();
				flag = false;
				runOnUI(new Runnable() {

					@Override
					public void run() {
						Map<String, Object> map = new HashMap<String, Object>();
						Info<Map<String, Object>> info = new Info<Map<String, Object>>(
								map);
						// Orders from the confirm screen also pass the original request, with the
						// id and phone read in getData; other origins take both from mOrderDetail.
						if (origin != null
								&& origin.getName().equals(
										ConfirmOrderActivity_.class.getName())) {
							map.put("req", mOrderReq);
							map.put("orderid", mOrderid);
							map.put("phone", mPhone);
						} else {
							map.put("orderid", mOrderDetail.getoId());
							map.put("phone", mOrderDetail.getsPhone());
						}
						map.put("type", payType);
						map.put("price", totle);
						openActivity(OrderStatusActivity_.class, info);
						mTimer.cancel();
						downTimeText.setText("已完成支付，不允许重复支付！");
						findViewById(R.id.pay_confirm).setEnabled(false);
						finish();
					}
				});

			}

			@Override
			public void onError(final int error) {
				flag = false;
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						// WeChat client not installed
						if (error == 1026) {
							showToastOnUI("未找到微信客户端，请安装微信客户端后再使用微信支付！");
						} else {
							showToast("支付失败，请尝试重新支付！");
						}
						dismissProgressDialog();
					}
				});
				
			}
		};
		// Restarts the countdown, then refetches the order; a successful fetch overwrites mTime
		// and the shown amount, id and shop name.
		startCountTime();
		loadOrderDetail(mOrderid);
	}

	private void startCountTime() {
		// Cancels any earlier timer first, so resuming twice does not leave two tickers
		// decrementing mTime.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			timerTask.cancel();
			timerTask = null;
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread, so it only posts a message and leaves the UI
				// work to the handler.
				mHandler.sendEmptyMessage(NOTIFY);
			}
		};
		mTimer = new Timer();
		// No initial delay, then one tick per second.
		mTimer.schedule(timerTask, 0, 1000);
	}
	private void getData() {
		// Without info nothing is read or shown; with an unrecognised origin the fields keep their
		// defaults, but the texts are still set.
		if (hasInfo()) {
			origin = mInfo.getOriginClzz();
			if (origin != null
					&& origin.getName().equals(
							ConfirmOrderActivity_.class.getName())) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) mInfo.getData();
				mOrderReq = (SendOrderReq) map.get("req");
				mOrderid = (String) map.get("orderid");
				mPhone = (String) map.get("phone");
				mName = (String) map.get("name");
				/** 订单有效期30分钟 **/
				mTime = 1800 * 1000;
				// For confirm-screen orders the amount comes from the shopping cart, not from the
				// passed map.
				totle = mShoppingCarModel.getTotalCost();
			} else if (origin != null
					&& (origin.getName()
							.equals(OrderDetailActivity.class.getName()) || origin
							.getName().equals(MyOrderActivity.class.getName()))) {
				mOrderDetail = (OrderDetail) mInfo.getData();
				mOrderid = mOrderDetail.getoId();
				mPhone = mOrderDetail.getsPhone();
				mName = mOrderDetail.getsName();
				// The order gives seconds; multiplying by 1000L turns them into milliseconds as a
				// long.
				mTime = mOrderDetail.getInvalidTime() * 1000L;
				totle = Float.parseFloat(mOrderDetail.getTotalPrice());
			}
			LogUtil.d("TAG", "price:"+totle);
			payMoneyText.setText("￥" + ParseUtils.formatPrice(totle));
			orderIdText.setText(mOrderid);
			shopNameText.setText(mName);
		}
	}

	private void initView() {
		TextView mTitle = (TextView) findViewById(R.id.head_title);
		mTitle.setText("支付订单");
		downTimeText = (TextView) findViewById(R.id.pay_time);
		payMoneyText = (TextView) findViewById(R.id.pay_money);
		shopNameText = (TextView) findViewById(R.id.pay_shopname);
		orderIdText = (TextView) findViewById(R.id.pay_orderid);
		alipayImage = (ImageView) findViewById(R.id.alipay_image);
		weixinpayImage = (ImageView) findViewById(R.id.weixinpay_image);
	}

	private void initEvent() {
		findViewById(R.id.myback).setOnClickListener(this);
		findViewById(R.id.alipay).setOnClickListener(this);
		findViewById(R.id.weixinpay).setOnClickListener(this);
		findViewById(R.id.pay_confirm).setOnClickListener(this);
	}

	public void loadOrderDetail(final String oId) {
		// With no network, only a toast is shown and the order is not reloaded, so the values from
		// getData stay.
		if (!NetWorkCenter.isNetworkConnected(getContext())) {
			showToast("请检查您的网络!");
		} else {
			executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						UserInfo info = mUserModel.getUserInfo();
						OrderDefaultReq orderDefaultReq = new OrderDefaultReq();
						orderDefaultReq.setoId(oId);
						orderDefaultReq.setuId(info.getuId());
						orderDefaultReq.setPwd(info.getPwd());
						final Result<OrderDetail> result = mOrderModel
								.v2_3queryOrderDetail(orderDefaultReq);
						runOnUI(new Runnable() {
							@Override
							public void run() {
								// Only code 1 updates anything; a null result or any other code
								// leaves the current values and countdown unchanged.
								if (result != null
										&& result.getCode() == 1) {
									mOrderDetail = result.getData();
									mOrderid = mOrderDetail.getoId();
									mPhone = mOrderDetail.getsPhone();
									mName = mOrderDetail.getsName();
									mTime = mOrderDetail.getInvalidTime() * 1000L;
									totle = Float.parseFloat(mOrderDetail
											.getTotalPrice());
									LogUtil.d(TAG, "mTime:"+mTime +" mPhone:"+mPhone+" totle:"+totle);
									payMoneyText.setText("￥"
											+ ParseUtils.formatPrice(totle));
									orderIdText.setText(mOrderid);
									shopNameText.setText(mName);
								}
							}
						});
					} catch (RetrofitError e) {
						// A network failure is only logged, and the screen keeps its existing
						// data.
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay:
			alipayImage.setImageResource(R.raw.rediobox1);
			weixinpayImage.setImageResource(R.raw.rediobox2);
			payType = 1;
			break;
		case R.id.weixinpay:
			alipayImage.setImageResource(R.raw.rediobox2);
			weixinpayImage.setImageResource(R.raw.rediobox1);
			payType = 2;
			break;
		case R.id.pay_confirm:
				// This dialog is closed by the payment callback or, if the activity resumes first,
				// by onResume.
				showProgressDialog("正在支付，请稍后...",false);
				PayManger.Type type;
				// Any value other than 2 pays with Alipay.
				if (payType == 2) {
					type = PayManger.Type.WEIXIN;
				} else {
					type = PayManger.Type.ALIPAY;
				}
				flag = true;
				// Uses the payManger and callback built in the latest onResume.
				payManger.onlinePay(mPayCallback, mName, totle, mOrderid, type);
			break;
		case R.id.myback:
			backOperate();
			break;
		}
	}
	@Override
	public boolean backOperate() {
		// Back clears the cart, posts EventRestConfirm to subscribers, and always goes to this
		// order's detail screen.
		mShoppingCarModel.clearShopppingCar();
		EventBus.getDefault().post(new EventRestConfirm());
		Info<String> info = new Info<String>(mOrderid);
		info.setOrigin(PayOnlineActivity.class);
		openActivity(OrderDetailActivity.class, info);
		finish();
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Stopping the timer and its task here means no new NOTIFY messages are sent after
		// destruction.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
 
}
