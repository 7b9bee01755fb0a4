/*
 * Holds the current screen's retry handler in static state, along with a connectivity receiver. On
 * each broadcast, the receiver calls retry when the network is connected and netError otherwise.
 * The wifi and mobile checks delegate to the service class of the same name.
 */
package com.mironor.ideliver.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellenor.ui.api.RetryNetwork;

/**
 * 网络状态：网络恢复时让当前界面重试，断开时通知当前界面
 */
public class NetWorkCenter {

	private static Activity curActivity;
	private static RetryNetwork retryNetwork;
	/**
	 * A single receiver instance, so whoever registers it can unregister the same object.
	 */
	private static final ConnectionChangeReceiver receiver = new ConnectionChangeReceiver();

	public static ConnectionChangeReceiver getConnectionChangeReceiver() {
		return receiver;
	}

	/** 当前界面 */
	public static void setCurActivity(Activity activity) {
		curActivity = activity;
	}

	/** 设置当前界面的联网重试 */
	public static void setRetryNetwork(RetryNetwork retry) {
		retryNetwork = retry;
	}

	public static void removeRetry() {
		// After this, broadcasts are ignored until a new handler is set.
		retryNetwork = null;
	}

	public static boolean isWifi(Context context) {
		return com.mellenor.service.NetWorkCenter.isWifi(context);
	}

	public static boolean is3G(Context context) {
		return com.mellenor.service.NetWorkCenter.is3G(context);
	}

	public static class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Read once into a local, so a later removeRetry cannot null it between the check and
			// the call.
			RetryNetwork retry = retryNetwork;
			if (retry == null) {
				return;
			}
			if (com.mellenor.service.NetWorkCenter.isNetworkConnected(context)) {
				retry.retry();
			} else {
				retry.netError();
			}
		}
	}
}
