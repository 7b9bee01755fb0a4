/*
 * Receives push-service broadcasts and acts on them by action. Registration, custom-message and
 * connection-change broadcasts are only logged. A received notification whose alert carries an
 * order tag sends an order-detail update broadcast. An opened notification is reported back to the
 * push service and routed through processCustomUI, which parses tags from the alert text and
 * starts the order detail, activity or home screen. When Utils.isBackgroundRunning returns true,
 * the home screen is started first, and mHandler polls once a second until the home presenter
 * reports alive before routing with the context and bundle saved by the latest onReceive.
 */
package com.mellenor.service.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.ui.activity.ActivitiesActivity_;
import com.mellenor.ui.activity.HomeActivityPresenter_;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.utils.Utils;
import com.mellenor.utils.eventbus.EventClearShoppingCar;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.EBean;

/**
 * 极光推送广播
 */
@EBean
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	private Intent msgIntent;
	/**
	 * onReceive overwrites this field and bundle on every broadcast, so a poll still pending
	 * routes with whatever the most recent broadcast stored.
	 */
	private Context mContext;
	private String title;
	private String message;
	private Bundle bundle;

	/**
	 * The Message.what value used both to start the poll and to reschedule it.
	 */
	private static final int SEND_BROADCAST = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_BROADCAST:
				// 等待主界面就绪后再处理通知
				HomeActivity_.isShow = false;
				System.out.println("1===" + HomeActivity_.isShow);
				
				if (HomeActivityPresenter_.getInstance_(mContext).isAlive()) {
					processCustomUI(mContext, bundle);
				} else {
					// The poll reschedules itself every 1000 ms and stops only when isAlive
					// returns true and routing runs.
					sendEmptyMessageDelayed(SEND_BROADCAST, 1000);
				}

				break;
			}
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {

		this.mContext = context;
		// This local shadows the field but holds the same extras, so the branches below and a
		// later poll read the same data.
		Bundle bundle = intent.getExtras();
		this.bundle = bundle;
		Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[JPushReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
			// This tag test matches either letter case and is the one processCustomUI uses to pick
			// the order screen, so the update broadcast goes out for the notifications that would
			// open order detail.
			if(msg.contains("[O:") || msg.contains("[o:")){
				Intent brocast = new Intent();
				brocast.setAction("com.mellenor.ORDERDETAIL.UPDATE");
				context.sendBroadcast(brocast);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
			JPushInterface.reportNotificationOpened(context,
					bundle.getString(JPushInterface.EXTRA_MSG_ID));
			// 打开自定义的Activity
			if (Utils.isBackgroundRunning(context)) {
				Log.d(TAG, "[JPushReceiver] 打开Activity");
				Intent i = new Intent(context, HomeActivity_.class);
				i.putExtras(bundle);
				// NEW_TASK is needed to start an activity from a receiver context; SINGLE_TOP
				// reuses the home instance if it is already on top.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);

				context.startActivity(i);
				// The first poll tick runs without delay; only later ticks wait 1000 ms.
				mHandler.sendEmptyMessage(SEND_BROADCAST);
			} else {
				processCustomUI(context, bundle);
			}
			// Both events are posted for every opened notification, whichever screen it routes to.
			EventBus.getDefault().post(new EventClearShoppingCar());//清空购物车
			EventBus.getDefault().post(new EventRestConfirm());

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			// RICH PUSH 回调不做处理

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[JPushReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[JPushReceiver] Unhandled intent - "
					+ intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification ID is read as an int and the connection flag as a boolean because
		// Bundle.getString returns null for values of other types; all other keys are read as
		// strings.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 根据通知内容跳转：[O:订单号] 打开订单详情，[U:地址] 打开活动页，其余打开主界面
	 * 
	 * @param context
	 * @param bundle
	 */
	private void processCustomUI(Context context, Bundle bundle) {
		// Example: "Shipped[O:12345]" gives info "Shipped" and oId "12345"; index1+3 skips the
		// three-character tag. The end is the first "]" after the tag. If parsing throws,
		// info and oId stay empty and the screen still opens.
		String msg = bundle.getString(JPushInterface.EXTRA_ALERT);
		// The order tag is tested first, so an alert with both an order tag and a URL tag opens
		// order detail.
		if(msg.contains("[O:") || msg.contains("[o:")){
			String info = "";
			String oId ="";
			// When both letter cases appear, the upper-case tag is parsed.
			if(msg.contains("[O:")){
				try{
					int index1 = msg.indexOf("[O:");
					int index2 = msg.indexOf("]", index1);
					info = msg.substring(0, index1);
					oId = msg.substring(index1+3, index2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					int index1 = msg.indexOf("[o:");
					int index2 = msg.indexOf("]", index1);
					info = msg.substring(0, index1);
					oId = msg.substring(index1+3, index2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			Log.i(TAG, "oId:=" + oId);
			MyOrderItem order = new MyOrderItem();
			order.setInfo(info);
			order.setoId(oId);
			// Order detail is started through this class's own openActivity, with
			// JPushReceiver_.class passed in the Info next to the order.
			openActivity(context, OrderDetailActivity.class,
					new Info<MyOrderItem>(order, JPushReceiver_.class));
			return;
		}
		// Example: "Sale[U:promo]" gives url "promo"; if the closing bracket is missing, substring
		// throws, url stays empty and the activity screen still opens.
		if(msg.contains("[U:") || msg.contains("[u:")){
			String url="";
			if(msg.contains("[U:")){
				try{
					int index1 = msg.indexOf("[U:");
					int index2 = msg.indexOf("]", index1);
					url = msg.substring(index1+3, index2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					int index1 = msg.indexOf("[u:");
					int index2 = msg.indexOf("]", index1);
					url = msg.substring(index1+3, index2);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			Log.i(TAG, "url:=" + url);
			Utils.openActivity(context, ActivitiesActivity_.class,
					new Info<String>(url, JPushReceiver_.class));
			return;
		}
		
		// Without a recognised tag, the whole alert text goes to the home screen.
		Utils.openActivity(context, HomeActivity_.class,
				new Info<String>(msg, JPushReceiver_.class),
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * NEW_TASK is always added so a receiver context can start the screen; the "info" extra is
	 * added only when info is non-null.
	 */
	public static void openActivity(Context context, Class clazz, Info info) {
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (info != null)
			intent.putExtra("info", info);
		context.startActivity(intent);
	}
}
