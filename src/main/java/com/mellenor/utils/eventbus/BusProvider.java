/*
 * Keeps one lazily created Otto bus for the whole app. Thread checks are turned off so events can
 * be posted from any thread, and subscribers then run on the posting thread.
 */
package com.mellenor.utils.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 界面栈的 Otto 总线：Fragment 通过它发出打开/关闭界面的事件(EventOpenFM/EventCloseFM)，
 * 也会在后台线程中发出，所以不限定线程
 */
public class BusProvider extends Bus {

	private static BusProvider instance;

	/**
	 * Private, so getInstance is the only way to reach the bus.
	 */
	private BusProvider() {
		super(ThreadEnforcer.ANY);
	}

	public static synchronized BusProvider getInstance() {
		if (instance == null) {
			instance = new BusProvider();
		}
		return instance;
	}
}
