/*
 * Holds one eagerly created cached thread pool behind a shared instance; executeTask hands each
 * runnable to that pool, which reuses idle threads and starts new ones when none are free.
 */
package com.mironor.ideliver.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	private static final ThreadPoolManager manager = new ThreadPoolManager();
	
	private ExecutorService service;
	private ThreadPoolManager(){
		Runtime.getRuntime().availableProcessors();
		service = Executors.newCachedThreadPool();
	}
	public static ThreadPoolManager getInstance(){
		return manager;
	}
	public void executeTask(Runnable runnable){
		service.execute(runnable);
	}
}
