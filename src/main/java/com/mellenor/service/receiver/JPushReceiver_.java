/*
 * Concrete subclass of JPushReceiver: getInstance_ creates a new instance holding the given
 * context on every call, rebind swaps that context, and init_ does nothing.
 */
package com.mellenor.service.receiver;

import android.content.Context;

public final class JPushReceiver_ extends JPushReceiver {
	private Context context_;

	private JPushReceiver_(Context context) {
		context_ = context;
		init_();
	}

	public static JPushReceiver_ getInstance_(Context context) {
		return new JPushReceiver_(context);
	}

	private void init_() {
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
