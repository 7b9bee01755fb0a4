/*
 * Abstract base for payment controllers that only forwards its context and UI to SuperController.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.ui.view.SuperUI;

/**
 * 支付逻辑
 */
public abstract class OnlinePayController extends SuperController {

	public OnlinePayController(Context context, SuperUI superUI) {
		super(context, superUI);
	}
	
}
