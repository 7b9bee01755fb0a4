/*
 * Lazily builds one shared OkHttp client with a 15-second connect timeout and 20-second read and
 * write timeouts, then hands that same client to every caller.
 */
package com.mellenor.utils;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 全局共享的 OkHttpClient。
 */
public class OkHttpUtil {

	private static OkHttpClient instance;

	/**
	 * Synchronized so that two threads asking at once cannot each build their own client.
	 */
	public static synchronized OkHttpClient getInstance() {
		if (instance == null) {
			instance = new OkHttpClient();
			instance.setConnectTimeout(15, TimeUnit.SECONDS);
			instance.setReadTimeout(20, TimeUnit.SECONDS);
			instance.setWriteTimeout(20, TimeUnit.SECONDS);
		}
		return instance;
	}
}
