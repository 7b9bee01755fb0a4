/*
 * A thread with a volatile stop flag that other threads set and the running code polls. Nothing
 * here interrupts the thread or ends it.
 */
package com.mironor.ideliver.util;

/**
 * 可被标记停止的线程：run() 中以 isNeedStop() 判断结果是否还需要
 */
public class MyThread extends Thread {

	private volatile boolean needStop = false;

	public boolean isNeedStop() {
		return needStop;
	}

	public void setNeedStop(boolean needStop) {
		this.needStop = needStop;
	}
}
