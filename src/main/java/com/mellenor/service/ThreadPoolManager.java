/*
 * Forwards each task to a process-wide thread pool held by a utility class, so all injected
 * callers share one pool.
 */
package com.mellenor.service;

import org.androidannotations.annotations.EBean;

/**
 * 线程池管理，任务交给应用共用的线程池执行
 */
@EBean(scope = EBean.Scope.Singleton)
public class ThreadPoolManager {

	public void executeTask(Runnable runnable) {
		com.mironor.ideliver.util.ThreadPoolManager.getInstance().executeTask(runnable);
	}
}
