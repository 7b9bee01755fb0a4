/*
 * A Runnable that carries an integer ID fixed at construction, for callers to compare tasks by.
 */
package com.mellenor.utils;

/**
 * 带编号的后台任务，编号用于判断任务是否已被更新的任务取代
 */
public abstract class Task implements Runnable {

	private int ID;

	public Task(int id) {
		this.ID = id;
	}

	public int getID() {
		return ID;
	}
}
