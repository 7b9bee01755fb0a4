/*
 * Supplies the single OrderController instance: getInstance_ creates it from the application
 * context on first use, runs init_, and returns that same object on every later call.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderController_ extends OrderController {
    private Context context_;
    private static OrderController_ instance_;

    private OrderController_(Context context) {
        context_ = context;
    }

    public static OrderController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored because the instance lives for the whole process
            // and would otherwise keep the caller's context alive.
            instance_ = new OrderController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }

        return instance_;
    }

    private void init_() {
        mContext = context_;
        // Must come before onInit, which reads mNeWrapper to obtain the OrderService.
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        onInit();
    }
}
