/*
 * Builds a fresh FileController_ on every getInstance_ call. init_ wires the context and network
 * wrapper, then calls onInit. rebind swaps the context and repeats the same wiring.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

public final class FileController_ extends FileController {
  private Context context_;

  private FileController_(Context context) {
    context_ = context;
    init_();
  }

  public static FileController_ getInstance_(Context context) {
    return new FileController_(context);
  }

  private void init_() {
    mContext = context_;
    mNeWrapper = RetrofitWrapper_.getInstance_(context_);
    onInit();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }
}
