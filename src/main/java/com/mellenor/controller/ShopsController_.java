/*
 * Holds the single ShopsController: getInstance_ builds it on first call with the application
 * context, so no activity is retained, then init_ sets the inherited context, Retrofit wrapper and
 * search-key DAO before calling onInit, which needs the wrapper already set. Later calls return
 * the same instance.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopsController_
    extends ShopsController
{

    private Context context_;
    private static ShopsController_ instance_;

    private ShopsController_(Context context) {
        context_ = context;
    }

    public static ShopsController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ShopsController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        onInit();
    }

}
