/*
 * Singleton holder for PropPanelModel. getInstance_ creates one instance on first use with the
 * application context, sets the inherited SuperModel fields in init_, then calls onInit, which
 * does nothing for this model. Every later call returns that same instance, so selection state
 * persists across callers.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PropPanelModel_
    extends PropPanelModel
{

    private Context context_;
    private static PropPanelModel_ instance_;

    private PropPanelModel_(Context context) {
        context_ = context;
    }

    public static PropPanelModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared while the bean is constructed and
            // restored once init_ finishes.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PropPanelModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Assigns the inherited SuperModel fields before onInit, so any setup placed in onInit can
     * rely on them.
     */
    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        addressDao = AddressDao_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        onInit();
    }

}
