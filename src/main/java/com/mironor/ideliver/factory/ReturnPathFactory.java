/*
 * Maps an activity class to a shared ReturnPath object. OrderDetailActivity and RegiestActivity
 * each get their own static instance, created once and returned on every call. Any other class,
 * including null, gets null, so callers must check the result.
 */
package com.mironor.ideliver.factory;

import com.mironor.ideliver.api.ReturnPath;
import com.mironor.ideliver.api.impl.OrderDetailActivityReturnPath;
import com.mironor.ideliver.api.impl.RegiestActivityReturnPath;
import com.mironor.ideliver.geren.RegiestActivity;
import com.mironor.ideliver.shanghu.OrderDetailActivity;

public class ReturnPathFactory {
	
	private static OrderDetailActivityReturnPath orderDetailReturnPath = new OrderDetailActivityReturnPath();
	private static RegiestActivityReturnPath regiestReturnPath = new RegiestActivityReturnPath();

	private ReturnPathFactory() {
	}

	public static ReturnPath getReturnPath(Class<?> clazz) {
		if (OrderDetailActivity.class.equals(clazz)) {
			return orderDetailReturnPath;
		} else if (RegiestActivity.class.equals(clazz)) {
			return regiestReturnPath;
		}
		return null;
	}
}
