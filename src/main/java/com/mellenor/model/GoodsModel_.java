/*
 * Lazily created singleton of GoodsModel: the first getInstance_ call builds it on the application
 * context and fills the inherited DAO, context and wrapper fields. Later calls return the same
 * instance, so its selection state is shared.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoodsModel_
    extends GoodsModel
{

    private Context context_;
    private static GoodsModel_ instance_;

    private GoodsModel_(Context context) {
        context_ = context;
    }

    public static GoodsModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set to null during construction and then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoodsModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        addressDao = AddressDao_.getInstance_(context_);
        // Called after every field above is set, because onInit may use them.
        onInit();
    }

}
