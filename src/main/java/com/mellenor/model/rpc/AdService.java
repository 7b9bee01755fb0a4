package com.mellenor.model.rpc;

import com.mellenor.bean.AdDetails;
import com.mellenor.bean.Result;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 广告接口。
 * Every call is a synchronous POST to "/<method name>" at Constant.SERVER; failures throw
 * RetrofitError. Wire format: see ShopService.
 */
public interface AdService {

	/** 启动页广告 */
	@FormUrlEncoded
	@POST("/v2_4queryAD")
	Result<AdDetails> v2_4queryAD(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);
}
