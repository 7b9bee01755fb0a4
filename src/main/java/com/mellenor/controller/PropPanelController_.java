/*
 * Supplies the single PropPanelController instance, created from the application context on the
 * first getInstance_ call. init_ assigns mContext and mNeWrapper before calling the empty onInit.
 * Later calls return the same object, so panel state is shared by every caller.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PropPanelController_ extends PropPanelController {

    private Context context_;

    private static PropPanelController_ instance_;

    private PropPanelController_(Context context) {
        context_ = context;
    }

    public static PropPanelController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside during construction and restored
            // afterwards, so creating the instance registers nothing with the caller's notifier.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PropPanelController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        onInit();
    }

}
