/*
 * Supplies one shared GoodsController_ per process, created on the first getInstance_ call and
 * bound to the application context. init_ assigns mContext and mNeWrapper before onInit. The
 * view-change notifier is set to null during construction and restored afterwards.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsController_ extends GoodsController {
  private Context context_;
  private static GoodsController_ instance_;

  private GoodsController_(Context context) {
    context_ = context;
  }

  public static GoodsController_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new GoodsController_(context.getApplicationContext());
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
