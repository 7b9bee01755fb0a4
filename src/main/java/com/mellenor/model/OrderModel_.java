/*
 * Singleton holder for OrderModel. getInstance_ builds one instance on first use with the
 * application context, fills the inherited SuperModel fields in init_, and only then calls onInit,
 * so orderService can be obtained from mNeWrapper. Later calls return that same instance.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderModel_
    extends OrderModel
{

    private Context context_;
    private static OrderModel_ instance_;

    private OrderModel_(Context context) {
        context_ = context;
    }

    public static OrderModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new OrderModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * mNeWrapper must be assigned before onInit runs, because onInit reads it to create
     * orderService.
     */
    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        addressDao = AddressDao_.getInstance_(context_);
        onInit();
    }

}
