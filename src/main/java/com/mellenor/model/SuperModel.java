/*
 * Base class for the models: declares the user preferences, context, search-key and address DAOs
 * and network wrapper that AndroidAnnotations injects, plus the onInit hook that subclasses use to
 * finish setup once those fields are set.
 */
package com.mellenor.model;

import android.content.Context;

import com.mellenor.model.dao.AddressDao;
import com.mellenor.model.dao.SearchKeyDao;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.service.RetrofitWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 所有Model的父类
 */
@EBean
public abstract class SuperModel {

	@Pref
	UserDao_ mUserDao;
	@RootContext
	Context mContext;
	@Bean
	SearchKeyDao mSearchKeyDao;
	@Bean
	AddressDao addressDao;
	@Bean
	RetrofitWrapper mNeWrapper;

	protected abstract void onInit();
}
