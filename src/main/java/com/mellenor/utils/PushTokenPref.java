/*
 * Declares an AndroidAnnotations shared-preference store with one string value that holds the
 * cached push token.
 */
package com.mellenor.utils;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 推送 token 缓存
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PushTokenPref {

	String pushToken();
}
