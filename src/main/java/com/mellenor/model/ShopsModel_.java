/*
 * Supplies the one shared ShopsModel, built on first request with the application context. On
 * creation it fills the inherited DAOs, context and network wrapper, then calls onInit so the shop
 * service exists before any query.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao_;
import com.mellenor.model.dao.SearchKeyDao_;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShopsModel_ extends ShopsModel {

	private Context context_;

	private ShopsModel_(Context context) {
		context_ = context;
	}

	public static ShopsModel_ getInstance_(Context context) {
		if (instance_ == null) {
			// The current view notifier is swapped for null while the instance is built and is put
			// back afterwards.
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new ShopsModel_(context.getApplicationContext());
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
		onInit();
	}

	private static ShopsModel_ instance_;

}
