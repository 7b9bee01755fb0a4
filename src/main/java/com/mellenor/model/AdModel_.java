/*
 * Lazily created singleton of AdModel: the first getInstance_ call builds it on the application
 * context, sets the inherited DAO, context and wrapper fields, then runs onInit to create the ad
 * service.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdModel_
    extends AdModel
{

    private Context context_;
    private static AdModel_ instance_;

    private AdModel_(Context context) {
        context_ = context;
    }

    public static AdModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier while the instance is built, then restores the
            // previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AdModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        addressDao = AddressDao_.getInstance_(context_);
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        // Must come after mNeWrapper is assigned, because onInit builds the ad service from it.
        onInit();
    }

}
