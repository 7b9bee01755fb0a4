/*
 * Fetches advertisement details through an ad service that onInit builds with the shared OkHttp
 * client, returning the service reply to the caller.
 */
package com.mellenor.model;

import com.mellenor.bean.AdDetails;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.model.rpc.AdService;
import com.mellenor.utils.OkHttpUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.client.OkClient;

/**
 *display advertising details
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class AdModel extends SuperModel {

	public static final String TAG = "AdMode";
	private AdService mAdService;

	@AfterInject
	@Override
	protected void onInit() {
		mAdService=mNeWrapper.getNetService(AdService.class,new OkClient(OkHttpUtil.getInstance()));
	}
	/**
	 * Get advertising details
	 * @return
	 */
	public Result<AdDetails> v2_4getADDetails(){
		// The request carries an empty string as its payload, which MD5Req signs like any other.
		MD5Req<String>  md5Req=new MD5Req<String>("");
		Result<AdDetails>  info= mAdService.v2_4queryAD(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		
		
		// The data is looked at only when the code is 1.
		if(info.code == 1){
			AdDetails  adDetails = new AdDetails();
			adDetails = info.getData();
			adDetails.setAdDetailUrl(adDetails.getAdDetailUrl());
			adDetails.setAdImageUrl(adDetails.getAdImageUrl());
			adDetails.setShareADImage(adDetails.getShareADImage());
			adDetails.setShareADTitle(adDetails.getShareADTitle());
			adDetails.setShareADText(adDetails.getShareADText());
			
			
		}
		// The reply is returned whatever its code, so callers check code themselves.
		return info;
	}
}
