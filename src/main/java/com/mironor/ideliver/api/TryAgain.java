/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.mironor.ideliver.api;

public interface TryAgain {

	public void tryAgain();

}
