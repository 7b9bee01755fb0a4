/*
 * Not a singleton: each getInstance_ call creates a new FileModel_ on the given context and
 * initialises it at once. rebind switches the context and reruns init_, which rebuilds the
 * injected fields.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

public final class FileModel_
    extends FileModel
{

    private Context context_;

    private FileModel_(Context context) {
        context_ = context;
        init_();
    }

    public static FileModel_ getInstance_(Context context) {
        // Uses the caller's context as given, not the application context.
        return new FileModel_(context);
    }

    private void init_() {
        mUserDao = new UserDao_(context_);
        mContext = context_;
        mNeWrapper = RetrofitWrapper_.getInstance_(context_);
        mSearchKeyDao = SearchKeyDao_.getInstance_(context_);
        addressDao = AddressDao_.getInstance_(context_);
        onInit();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
