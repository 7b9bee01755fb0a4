/*
 * Callbacks a view implements to switch between loading, content, empty, timeout, load-failure and
 * location-failure states, handle a Retrofit error, and show or hide a progress dialog.
 */
package com.mellenor.controller;

import retrofit.RetrofitError;

public interface ISceneSwitchView {

	public void loading();
	
	public void outTime(); 	//网络超时
	
	public void showContent(); 
	
	public void reset(); 
	
	public void loadFailure(); //加载失败
	
	public void locationFailure(); //定位失败
	
	public void noData();
	
	public void networkError();
	
	public void handleError(RetrofitError error);
	
	public void showProgressDialog();
	
	public void dismissProgressDialog();
	
}
