/*
 * Provides the single shared cart instance, created on first request and wired with its data
 * access objects, network wrapper, goods model and activities model before onInit() runs.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShoppingCarModel_
    extends ShoppingCarModel
{

    private static ShoppingCarModel_ instance_;
    private Context context_;

    private ShoppingCarModel_(Context context) {
        context_ = context;
    }

    public static ShoppingCarModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, since the instance lives for the whole
            // process.
            instance_ = new ShoppingCarModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        addressDao = AddressDao_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        mGoodsController = GoodsModel_.getInstance_(context_);
        mActivitiesModel = ActivitiesModel_.getInstance_(context_);
        // Runs last, after every injected field has been set.
        onInit();
    }

}
