/*
 * Callback with one no-argument method, invoked to report a password error.
 */
package com.mironor.ideliver.api;

public interface PwdErrorListener {
	
	 void pwdError();
	
	
}
