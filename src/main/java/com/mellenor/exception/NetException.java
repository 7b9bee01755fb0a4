/*
 * Checked exception that carries the RetrofitError given to its constructor or setter; getError
 * returns it without wrapping.
 */
package com.mellenor.exception;

import retrofit.RetrofitError;

public class NetException extends Exception {

	private static final long serialVersionUID = 1L;
	private RetrofitError error;

	public RetrofitError getError() {
		return error;
	}

	public void setError(RetrofitError error) {
		this.error = error;
	}

	public NetException(RetrofitError error) {
		super();
		this.error = error;
	}

}
