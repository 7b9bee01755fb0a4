// Stand-in for the JPush SDK (a push service, not rebuilt): a message is delivered as a broadcast intent with these actions and extras.
package cn.jpush.android.api;

import android.content.Context;

/**
 * No push server is contacted. To deliver a push, send a broadcast with one of the ACTION_*
 * actions (the app's receiver declares them in its intent-filter) and the EXTRA_* extras.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION_CHANGE";

	/** String: the registration id. */
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** String: a custom message's content. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** int: the notification's id. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** String: the notification's text. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** String: the message id. */
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	/** boolean: whether the push connection is up. */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static boolean running;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
	}

	/** Starts the (absent) push service. */
	public static void init(Context context) {
		running = true;
	}

	public static boolean isPushStopped(Context context) {
		return !running;
	}

	public static void resumePush(Context context) {
		running = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Would tell the push server the notification was opened; there is no server. */
	public static void reportNotificationOpened(Context context, String msgId) {
	}
}
