/*
 * Lazily created singleton of ActivitiesModel: the first getInstance_ call builds it on the
 * application context, fills the inherited DAO, context and network wrapper fields, and then runs
 * onInit so the shop service is ready.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivitiesModel_
    extends ActivitiesModel
{

    private Context context_;
    private static ActivitiesModel_ instance_;

    private ActivitiesModel_(Context context) {
        context_ = context;
    }

    public static ActivitiesModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null while the instance is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ActivitiesModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        addressDao = AddressDao_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        // Runs last because onInit reads mNeWrapper, which is assigned just above.
        onInit();
    }

}
