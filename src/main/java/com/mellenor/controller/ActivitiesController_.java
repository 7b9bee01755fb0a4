/*
 * Supplies one shared ActivitiesController_ per process, created on the first getInstance_ call.
 * init_ sets mContext and mNeWrapper before calling onInit, so the service fields are ready by the
 * time callers use the instance.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivitiesController_ extends ActivitiesController {
  private Context context_;
  private static ActivitiesController_ instance_;

  private ActivitiesController_(Context context) {
    context_ = context;
  }

  public static ActivitiesController_ getInstance_(Context context) {
    if (instance_ == null) {
      // The view-change notifier is cleared during construction and restored afterwards.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // The application context is stored, so the singleton holds no reference to the caller's
      // context.
      instance_ = new ActivitiesController_(context.getApplicationContext());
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
