/*
 * Shows custom push messages as long toasts on whichever context registered last.
 * registerMessageReceiver unregisters the previous context before registering the new one, and
 * destory unregisters without replacing it. One shared instance holds the receiver and the
 * registered context, and resetToken removes a stored device value from preferences.
 */
package com.mironor.ideliver.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送：当前界面收到自定义消息时提示出来
 */
public class JPushUtils {

	private static JPushUtils instance;

	private Context mRegistered;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}
	};

	private JPushUtils() {
	}

	/**
	 * The context argument is unused. The instance is tied to no context until a receiver is
	 * registered.
	 */
	public static synchronized JPushUtils getInstance(Context context) {
		if (instance == null) {
			instance = new JPushUtils();
		}
		return instance;
	}

	/** 在 context(当前界面)上接收推送消息，先注销之前的 */
	public void registerMessageReceiver(Context context) {
		destory();
		IntentFilter filter = new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The filter matches only broadcasts that carry this app's package name as a category.
		filter.addCategory(context.getPackageName());
		context.registerReceiver(mReceiver, filter);
		// The context is kept so the same one can be unregistered later. It has to be unregistered
		// before that context is destroyed.
		mRegistered = context;
	}

	public void destory() {
		if (mRegistered != null) {
			mRegistered.unregisterReceiver(mReceiver);
			mRegistered = null;
		}
	}

	/** 登录后重置推送用的设备标识，之后按当前用户重新生成 */
	public void resetToken(Context context) {
		SharedPreferences prefe = context.getSharedPreferences(SharedpreferncesUtil.PREFERNCE_FILE_NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the key is gone before the method returns.
		prefe.edit().remove("RandomUUID").commit();
	}
}
