/*
 * Creates the cart controller as a lazily built process-wide singleton tied to the application
 * context. On first use it injects the context, network wrapper and the two controllers the cart
 * relies on, then runs onInit. The view-change notifier is set to null while the instance is built
 * and then restored.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShoppingCarController_
    extends ShoppingCarController
{

    private Context context_;
    private static ShoppingCarController_ instance_;

    private ShoppingCarController_(Context context) {
        context_ = context;
    }

    public static ShoppingCarController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ShoppingCarController_(context.getApplicationContext());
            // Dependencies are wired before onInit runs, so the controllers are set before any
            // cart method uses them.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        mActivitiesController = ActivitiesController_.getInstance_(context_);
        mGoodsController = GoodsController_.getInstance_(context_);
        onInit();
    }

}
