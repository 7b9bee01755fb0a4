/*
 * Holds the single UserController the same way: getInstance_ builds it once with the application
 * context, and init_ sets the user DAO, context, Retrofit wrapper and address DAO before onInit
 * runs. Unlike the address DAO and wrapper, which come from their own getInstance_ accessors, the
 * user DAO is a new UserDao_ made for this instance.
 */
package com.mellenor.controller;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserController_
    extends UserController
{

    private Context context_;
    private static UserController_ instance_;

    private UserController_(Context context) {
        context_ = context;
    }

    public static UserController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UserController_(context.getApplicationContext());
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
        onInit();
    }

}
