/*
 * Registers, once per process, a broadcast receiver for the push SDK's registration, message,
 * notification, rich-push and connection actions, and unregisters it in destory. The singleton
 * holds the application context, so the receiver lives until destory is called rather than with
 * any one screen. registerMessageReceiver does nothing while a receiver is held, and destory
 * clears the field so a later call registers again.
 */
package com.mellenor.service;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.mellenor.service.receiver.JPushReceiver_;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送服务：注册接收推送消息的广播
 */
public class JPushService {

	private static JPushService instance;

	private final Context mContext;
	private JPushReceiver_ mReceiver;

	private JPushService(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized JPushService getInstance(Context context) {
		if (instance == null) {
			instance = new JPushService(context);
		}
		return instance;
	}

	/** 注册推送消息的接收者，已注册时不重复注册 */
	public void registerMessageReceiver() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = JPushReceiver_.getInstance_(mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		filter.addAction(JPushInterface.ACTION_RICHPUSH_CALLBACK);
		filter.addAction(JPushInterface.ACTION_CONNECTION_CHANGE);
		// The package category limits the filter to intents aimed at this app.
		filter.addCategory(mContext.getPackageName());
		// The three-argument form with RECEIVER_NOT_EXPORTED exists only from API 33, so older
		// devices take the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
	}

	public void destory() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
