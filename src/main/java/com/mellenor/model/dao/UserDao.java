/*
 * Declares the cached user fields as a uniquely scoped AndroidAnnotations shared-preferences
 * interface, from which the annotation processor generates the class that stores each value.
 */
package com.mellenor.model.dao;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 用户信息缓存
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface UserDao {

	String id();

	String name();

	String nick();

	String birth();

	String phone();

	String pwd();

	String vCode();

	String token();

	String picUrl();

	String city();

	String cityCode();

	int sex();

	int coupon();

	int integral();

	float wallet();

	int updateNum();
}
