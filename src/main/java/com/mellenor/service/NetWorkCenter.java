/*
 * Answers connectivity questions from the active network, and passes connectivity-change
 * broadcasts to whichever screen last registered itself through setRetryNetwork. The singleton
 * owns one ConnectionChangeReceiver, which callers fetch and register themselves. On each
 * broadcast the receiver calls retry when a connection is up and netError otherwise, and does
 * nothing while no screen is set.
 */
package com.mellenor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellenor.ui.api.RetryNetwork;

import org.androidannotations.annotations.EBean;

/**
 * 网络连接管理
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetWorkCenter {

	private RetryNetwork mRetryNetwork;
	/**
	 * The receiver is an inner, non-static class so that at broadcast time it reads this
	 * singleton's current mRetryNetwork.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver();

	public ConnectionChangeReceiver getConnectionChangeReceiver() {
		return mReceiver;
	}

	/** 设置当前界面的联网重试 */
	public void setRetryNetwork(RetryNetwork retryNetwork) {
		mRetryNetwork = retryNetwork;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean is3G(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network, so every query returns false
		// instead of throwing.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 网络状态变化：恢复时让当前界面重试，断开时通知当前界面
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mRetryNetwork == null) {
				return;
			}
			if (isNetworkConnected(context)) {
				mRetryNetwork.retry();
			} else {
				mRetryNetwork.netError();
			}
		}
	}
}
